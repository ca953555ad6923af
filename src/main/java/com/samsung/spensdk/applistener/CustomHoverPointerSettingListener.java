package com.samsung.spensdk.applistener;

import android.graphics.drawable.Drawable;

import com.samsung.spen.settings.SettingFillingInfo;
import com.samsung.spen.settings.SettingStrokeInfo;
import com.samsung.spen.settings.SettingTextInfo;

/**
 * Lets an app choose the hover pointer's icon: each call gets the icon built for the mode and
 * returns the one to show.
 */
public interface CustomHoverPointerSettingListener {
	Drawable onHoverPointerForStroke(SettingStrokeInfo strokeInfo, Drawable drawable);

	Drawable onHoverPointerForText(SettingTextInfo textInfo, Drawable drawable);

	Drawable onHoverPointerForFilling(SettingFillingInfo fillingInfo, Drawable drawable);

	Drawable onHoverPointerForPicker(Drawable drawable);

	Drawable onHoverPointerForMove(Drawable drawable);

	Drawable onHoverPointerDefault(Drawable drawable);
}
