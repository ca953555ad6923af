package com.samsung.spen.settings;

import android.graphics.Color;

/**
 * The canvas's filling settings that the hover pointer shows: the colour.
 */
public class SettingFillingInfo {
	private int fillingColor = Color.BLACK;

	public int getFillingColor() {
		return fillingColor;
	}

	public void setFillingColor(int color) {
		fillingColor = color;
	}
}
