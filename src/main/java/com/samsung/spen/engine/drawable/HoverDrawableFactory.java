package com.samsung.spen.engine.drawable;

import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RotateDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.PathShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;

import com.samsung.spen.settings.SettingFillingInfo;
import com.samsung.spen.settings.SettingStrokeInfo;
import com.samsung.spen.settings.SettingTextInfo;

/**
 * The hover pointer's icons as plain placeholder drawables, one solid shape each. In the colour of
 * their settings (black without them): the pen a dot that grows with the zoom, text an upright bar,
 * filling a rounded square, the colour picker a diamond in the colour given. Moving a grey cross,
 * resizing a grey bar turned to the angle given, the default a black triangle. Every icon here is
 * the hover pointer's, whatever the first argument.
 */
public class HoverDrawableFactory {
	private static final int SIZE = 24;

	public Drawable getStrokeDrawable(boolean hover, SettingStrokeInfo strokeInfo, float canvasScale) {
		int size = Math.max(1, Math.round(SIZE / 2 * canvasScale));
		return shape(new OvalShape(), size, size, (strokeInfo == null) ? Color.BLACK : strokeInfo.getStrokeColor());
	}

	public Drawable getTextDrawable(boolean hover, SettingTextInfo textInfo) {
		return shape(new RectShape(), SIZE / 4, SIZE, (textInfo == null) ? Color.BLACK : textInfo.getTextColor());
	}

	public Drawable getFillingDrawable(boolean hover, SettingFillingInfo fillingInfo) {
		float r = SIZE / 4;
		return shape(new RoundRectShape(new float[] { r, r, r, r, r, r, r, r }, null, null), SIZE, SIZE,
				(fillingInfo == null) ? Color.BLACK : fillingInfo.getFillingColor());
	}

	public Drawable getPickerDrawable(boolean hover, boolean custom, int color) {
		return polygon(color, SIZE / 2, 0, SIZE, SIZE / 2, SIZE / 2, SIZE, 0, SIZE / 2);
	}

	public Drawable getMoveDrawable(boolean hover) {
		int a = SIZE * 3 / 8, b = SIZE * 5 / 8;
		return polygon(Color.DKGRAY, a, 0, b, 0, b, a, SIZE, a, SIZE, b, b, b, b, SIZE, a, SIZE, a, b, 0, b, 0, a, a, a);
	}

	public Drawable getResizeDrawable(boolean hover, float angle) {
		RotateDrawable drawable = new RotateDrawable();
		drawable.setDrawable(polygon(Color.DKGRAY, 0, SIZE * 3 / 8, SIZE, SIZE * 3 / 8, SIZE, SIZE * 5 / 8, 0, SIZE * 5 / 8));
		drawable.setFromDegrees(angle);
		drawable.setToDegrees(angle);
		return drawable;
	}

	public Drawable getDefaultDrawable(boolean hover) {
		return polygon(Color.BLACK, 0, 0, 0, SIZE, SIZE * 2 / 3, SIZE * 2 / 3);
	}

	// A closed outline through the points (x, y, x, y...) in a SIZE by SIZE box.
	private static Drawable polygon(int color, float... points) {
		Path path = new Path();
		path.moveTo(points[0], points[1]);
		for (int i = 2; i < points.length; i += 2)
			path.lineTo(points[i], points[i + 1]);
		path.close();
		return shape(new PathShape(path, SIZE, SIZE), SIZE, SIZE, color);
	}

	private static Drawable shape(Shape shape, int width, int height, int color) {
		ShapeDrawable drawable = new ShapeDrawable(shape);
		drawable.setIntrinsicWidth(width);
		drawable.setIntrinsicHeight(height);
		drawable.getPaint().setColor(color);
		return drawable;
	}
}
