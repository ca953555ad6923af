package com.samsung.spen.engine.canvas;

import android.graphics.Matrix;

/**
 * What the hover pointer reads from its canvas: the canvas mode, whether it moves the canvas or
 * picks a colour, its zoom and its matrix (canvas to view, or the inverse).
 */
public interface CanvasInfo {
	int getCanvasMode();

	boolean isMoveMode();

	boolean isColorPickerMode();

	float getZoomScale();

	Matrix getMatrix(boolean inverse);
}
