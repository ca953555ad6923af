/*
 * The contract of a canvas's hover pointer: one initialize call hands it its collaborators, and
 * the other calls set or read its icon, colour, listeners, hover scroll and zoom.
 */
package com.samsung.spen.hover;

import android.graphics.drawable.Drawable;

import com.samsung.spen.engine.canvas.CanvasInfo;
import com.samsung.spen.engine.drawable.HoverDrawableFactory;
import com.samsung.spen.engine.layout.CanvasHoverController;
import com.samsung.spen.internal.sobject.SelectionProvider;
import com.samsung.spensdk.applistener.CustomHoverPointerSettingListener;
import com.samsung.spensdk.applistener.SPenHoverListener;

/**
 * The S Pen hover pointer of a canvas: its icon, its colour, the hover listeners and hover scroll.
 */
public interface HoverPointerControl {
	/**
	 * The factory gives the icons, the provider the current pen, text and filling settings,
	 * CanvasInfo the mode, zoom and matrix, the controller the hover scroll and hover listener
	 * calls, and SelectionProvider the selected objects.
	 */
	void initialize(HoverDrawableFactory hoverDrawableFactory, SettingInfoProvider settingInfoProvider, CanvasInfo canvasInfo, CanvasHoverController canvasView,
			SelectionProvider selectionProvider);

	void setIconPending(boolean pending);

	void setColor(int color);

	void resetColor();

	void updateColor(int color);

	void setHoverListener(SPenHoverListener listener);

	void setPointerMode(int mode);

	boolean setScrollMode(int mode);

	boolean setCustomIcon(int id);

	boolean setCustomDrawable(Drawable drawable);

	void setCustomSettingListener(CustomHoverPointerSettingListener listener);

	/**
	 * Takes in one call the arguments of setHoverListener, setPointerMode, setCustomIcon,
	 * setCustomDrawable and setCustomSettingListener.
	 */
	void setHoverPointerSettings(SPenHoverListener listener, int mode, int id, Drawable drawable,
			CustomHoverPointerSettingListener settingListener);

	boolean setHoverScrollEnabled(boolean enabled);

	boolean isHoverScrollEnabled();

	boolean setZoomScale(float zoomScale);
}
