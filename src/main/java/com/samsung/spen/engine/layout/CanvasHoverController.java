package com.samsung.spen.engine.layout;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.samsung.spen.hover.CanvasHoverScrollListener;
import com.samsung.spen.settings.SettingStrokeInfo;

/**
 * The canvas calls that the hover pointer hands on: hover scroll, the select-box tolerance, the pen
 * drawn as a pointer, and the hover listeners of the canvas and of its layout.
 */
public interface CanvasHoverController {
	boolean onSetCanvasHoverScrollMoveUnit(float unit);

	boolean onSetCanvasHoverScrollEndWidth(int width);

	void onSetOnSCanvasLayoutHoverScrollListener(CanvasHoverScrollListener listener);

	boolean onSetEnableHoverScroll(boolean enabled);

	boolean onIsEnableHoverScroll();

	boolean onSetSelectBoxTolerance(int tolerance);

	Drawable onGetHoverPointerBitmap(SettingStrokeInfo strokeInfo, int width, int height);

	void onSetOnHoverListener(View.OnHoverListener listener);

	void onSetOnHoverListener(View.OnHoverListener canvasListener, View.OnHoverListener layoutListener);
}
