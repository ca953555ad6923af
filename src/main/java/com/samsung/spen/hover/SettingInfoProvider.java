package com.samsung.spen.hover;

import com.samsung.spen.settings.SettingFillingInfo;
import com.samsung.spen.settings.SettingStrokeInfo;
import com.samsung.spen.settings.SettingTextInfo;

/**
 * Gives the canvas's current pen, text and filling settings.
 */
public interface SettingInfoProvider {
	SettingStrokeInfo getStrokeInfo();

	SettingTextInfo getTextInfo();

	SettingFillingInfo getFillingInfo();
}
