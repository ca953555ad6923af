package com.samsung.spen.settings;

import android.graphics.Color;

/**
 * The canvas's text settings that the hover pointer shows: the colour.
 */
public class SettingTextInfo {
	private int textColor = Color.BLACK;

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int color) {
		textColor = color;
	}
}
