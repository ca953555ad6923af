package com.samsung.spen.canvas.settings;

import android.graphics.Matrix;

/** The canvas view's settings: whether it takes input and gestures, and its matrix. */
public interface ViewSettings {
	public boolean isCanvasInputEnabled();

	public void setCanvasInputEnabled(boolean enabled);

	public boolean isCanvasGestureEnabled();

	public void setCanvasGestureEnabled(boolean enabled);

	/**
	 * The matrix from canvas to view coordinates, or with inverse true from view to canvas
	 * coordinates; null when there is none.
	 */
	public Matrix getCanvasMatrix(boolean inverse);
}
