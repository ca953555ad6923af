package com.samsung.spen.lib.input;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.spensdk.applistener.SPenHoverListener;
import com.samsung.spensdk.applistener.SPenTouchListener;

public class SPenEventLibrary {
	/** The system feature that a device declares when it shows S Pen hover icons. */
	private static final String FEATURE_HOVER_ICON = "com.samsung.spen.feature.hover_icon";

	/**
	 * The pen's side button: BUTTON_SECONDARY for apps that target Android 5 or lower,
	 * BUTTON_STYLUS_PRIMARY for later ones.
	 */
	private static final int SIDE_BUTTON = MotionEvent.BUTTON_SECONDARY | MotionEvent.BUTTON_STYLUS_PRIMARY;

	public static boolean isHoverListenerSupport() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public static boolean isHoverIconSupport(Context context) {
		return context.getPackageManager().hasSystemFeature(FEATURE_HOVER_ICON);
	}

	/**
	 * Sorts touches by the tool of the pointer they concern. A change of the side button is
	 * reported first, then the touch itself.
	 */
	public void setSPenTouchListener(View view, final SPenTouchListener listener) {
		view.setOnTouchListener(new View.OnTouchListener() {
			private boolean buttonDown = false;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean pressed = (event.getButtonState() & SIDE_BUTTON) != 0;
				if (pressed != buttonDown) {
					buttonDown = pressed;
					if (pressed) {
						listener.onTouchButtonDown(v, event);
					} else {
						listener.onTouchButtonUp(v, event);
					}
				}
				switch (event.getToolType(event.getActionIndex())) {
				case MotionEvent.TOOL_TYPE_STYLUS:
					return listener.onTouchPen(v, event);
				case MotionEvent.TOOL_TYPE_ERASER:
					return listener.onTouchPenEraser(v, event);
				default:
					return listener.onTouchFinger(v, event);
				}
			}
		});
	}

	/**
	 * A hover event that changes the side button goes to the button callback in place of onHover.
	 */
	public void setSPenHoverListener(View view, final SPenHoverListener listener) {
		view.setOnHoverListener(new View.OnHoverListener() {
			private boolean buttonDown = false;

			@Override
			public boolean onHover(View v, MotionEvent event) {
				boolean pressed = (event.getButtonState() & SIDE_BUTTON) != 0;
				if (pressed == buttonDown) {
					return listener.onHover(v, event);
				}
				buttonDown = pressed;
				if (pressed) {
					listener.onHoverButtonDown(v, event);
				} else {
					listener.onHoverButtonUp(v, event);
				}
				return true;
			}
		});
	}
}
