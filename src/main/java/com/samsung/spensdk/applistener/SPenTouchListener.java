/*
 * Callbacks for touches, split by tool into pen, finger and eraser, and for the pen's side button
 * going down or up.
 */
package com.samsung.spensdk.applistener;

import android.view.MotionEvent;
import android.view.View;

public interface SPenTouchListener {
	boolean onTouchPen(View v, MotionEvent event);

	boolean onTouchFinger(View v, MotionEvent event);

	boolean onTouchPenEraser(View v, MotionEvent event);

	void onTouchButtonDown(View v, MotionEvent event);

	void onTouchButtonUp(View v, MotionEvent event);
}
