// Stand-in for the native beautify engine (a JNI library, not rebuilt here). It keeps the
// engine's state and draws plain outlines: a stroke comes back as an outline around its points,
// each character of a text as one box in its cell, advancing along the line. Output is x,y pairs
// on the engine's canvas; 65535,0 closes a contour, 65535,65535 ends the data. Until the engine is
// initialised, its data loaded and its canvas set, every call answers resultValue -1. Its calls are
// synchronized, as the engine starts on a thread of its own.
package com.caltevan.HwBeautify;

public class BeautifyNative {
	private static boolean initialized = false;
	private static byte[] pdbData = null;
	private static int canvasWidth, canvasHeight, dotsPerCm;
	private static int layoutLeft, layoutTop, layoutRight;

	public static synchronized boolean cbIsEngineinitialized() {
		return initialized;
	}

	public static synchronized int cbInitEngine() {
		initialized = true;
		pdbData = null;
		canvasWidth = canvasHeight = dotsPerCm = 0;
		return 0;
	}

	public static synchronized int cbLoadPDB(int size, byte[] data) {
		if (data == null || size <= 0 || size > data.length)
			return -1;
		pdbData = data.clone();
		return 0;
	}

	public static synchronized int cbSetRect(int width, int height, int dpcm) {
		canvasWidth = width;
		canvasHeight = height;
		dotsPerCm = dpcm;
		return 0;
	}

	// Text starts at left, top and goes to the next line past right.
	public static synchronized int cbSetLayout(int charHeight, int charWidth, int charGap, int lineHeight,
			int lineGap, int indent, int minCharWidth, int minCharHeight, int maxCharWidth,
			int maxCharHeight, int left, int top, int right, int bottom, int reserved1, int reserved2) {
		layoutLeft = left;
		layoutTop = top;
		layoutRight = right;
		return 0;
	}

	// Real-time ink is 1 mm wide: half width is the dots per cm / 20.
	public static synchronized ReturnInfo cbRealtimeDraw(int[] points, int pointNum, int[] out, int capacity) {
		return outline(points, pointNum, Math.max(1, dotsPerCm / 20), out, capacity);
	}

	// Beautified strokes are 2 mm wide.
	public static synchronized ReturnInfo cbBeautifyStrokes(int[] points, int pointNum, int[] out, int capacity) {
		return outline(points, pointNum, Math.max(1, dotsPerCm / 10), out, capacity);
	}

	public static synchronized ReturnInfo cbBeautifyText(int[] unicodes, int unicodeNum, int style,
			int charWidth, int charHeight, int[] out, int capacity) {
		ReturnInfo info = new ReturnInfo();
		if (!ready()) {
			info.resultValue = -1;
			return info;
		}
		int x = layoutLeft, y = layoutTop, n = 0, inset = charWidth / 8, count = 0;
		for (; count < unicodeNum && n + 12 <= capacity; count++) {
			if (layoutRight > layoutLeft && x > layoutLeft && x + charWidth > layoutRight) {
				x = layoutLeft;
				y += charHeight;
			}
			n = put(out, n, x + inset, y + inset);
			n = put(out, n, x + charWidth - inset, y + inset);
			n = put(out, n, x + charWidth - inset, y + charHeight - inset);
			n = put(out, n, x + inset, y + charHeight - inset);
			out[n++] = 65535;
			out[n++] = 0;
			x += charWidth;
		}
		info.contourNum = end(out, n);
		info.retUnicodeNum = (short) count;
		info.retOffsetX = (short) x;
		info.retOffsetY = (short) y;
		return info;
	}

	private static boolean ready() {
		return initialized && pdbData != null && canvasWidth > 0 && canvasHeight > 0;
	}

	// One closed contour: forward along the left side of the points, back along the right side.
	private static ReturnInfo outline(int[] points, int pointNum, int half, int[] out, int capacity) {
		ReturnInfo info = new ReturnInfo();
		if (!ready() || pointNum <= 0 || pointNum * 4 + 4 > capacity) {
			info.resultValue = -1;
			return info;
		}
		int n = 0;
		for (int side = 1; side >= -1; side -= 2) {
			for (int k = 0; k < pointNum; k++) {
				int i = side > 0 ? k : pointNum - 1 - k;
				int a = Math.max(i - 1, 0), b = Math.min(i + 1, pointNum - 1);
				double dx = points[2 * b] - points[2 * a], dy = points[2 * b + 1] - points[2 * a + 1];
				double len = Math.hypot(dx, dy);
				if (len == 0) {
					dx = len = 1;
				}
				n = put(out, n, points[2 * i] - side * half * dy / len, points[2 * i + 1] + side * half * dx / len);
			}
		}
		out[n++] = 65535;
		out[n++] = 0;
		info.contourNum = end(out, n);
		return info;
	}

	// Points are kept on the canvas.
	private static int put(int[] out, int n, double x, double y) {
		out[n] = (int) Math.round(Math.max(0, Math.min(canvasWidth - 1, x)));
		out[n + 1] = (int) Math.round(Math.max(0, Math.min(canvasHeight - 1, y)));
		return n + 2;
	}

	private static int end(int[] out, int n) {
		out[n] = 65535;
		out[n + 1] = 65535;
		return n + 2;
	}
}
