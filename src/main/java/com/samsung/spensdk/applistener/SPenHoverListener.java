/*
 * Callbacks for S Pen hover movement and for side-button presses while hovering.
 */
package com.samsung.spensdk.applistener;

import android.view.MotionEvent;
import android.view.View;

public interface SPenHoverListener {
	boolean onHover(View v, MotionEvent event);

	void onHoverButtonDown(View v, MotionEvent event);

	void onHoverButtonUp(View v, MotionEvent event);
}
