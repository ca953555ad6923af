package com.samsung.spen.settings;

import android.graphics.Color;

/**
 * The canvas's pen settings that the hover pointer shows: the colour.
 */
public class SettingStrokeInfo {
	private int strokeColor = Color.BLACK;

	public int getStrokeColor() {
		return strokeColor;
	}

	public void setStrokeColor(int color) {
		strokeColor = color;
	}
}
