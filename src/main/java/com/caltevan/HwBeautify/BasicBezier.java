package com.caltevan.HwBeautify;

import android.graphics.Path;
import android.graphics.Point;

/*
 * 把轮廓点连成平滑的闭合Bezier曲线
 */
public class BasicBezier {
	private Path mPath = new Path();

	public void clearPath() {
		mPath.reset();
	}

	/*
	 * A closed curve through points[0..count-1]: each segment is a cubic whose control points
	 * follow the neighbouring points (Catmull-Rom), so the curve passes every point smoothly.
	 */
	public void setBezierContour(Point[] points, int count) {
		if (count <= 0)
			return;
		mPath.moveTo(points[0].x, points[0].y);
		for (int i = 0; i < count; i++) {
			Point p0 = points[(i + count - 1) % count];
			Point p1 = points[i];
			Point p2 = points[(i + 1) % count];
			Point p3 = points[(i + 2) % count];
			mPath.cubicTo(p1.x + (p2.x - p0.x) / 6f, p1.y + (p2.y - p0.y) / 6f,
					p2.x - (p3.x - p1.x) / 6f, p2.y - (p3.y - p1.y) / 6f, p2.x, p2.y);
		}
		mPath.close();
	}

	public Path getPath() {
		return mPath;
	}
}
