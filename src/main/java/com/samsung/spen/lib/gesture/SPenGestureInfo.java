/*
 * A plain holder of four public fields: index, score, name and bitmap.
 */
package com.samsung.spen.lib.gesture;

import android.graphics.Bitmap;

public class SPenGestureInfo {
	public int mIndex;
	public int mScore;
	public String mName;
	public Bitmap mImage;
}
