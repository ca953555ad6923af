/*
 * Drives the handwriting beautify engine through BeautifyManager on a 100 by 150 canvas. Point
 * arrays go in as x,y pairs. Each call leaves its outline in mContourResult, with the count of
 * ints used in mContourNum, and returns a Path built from that data. In contour data, END,0 closes
 * each contour and END,END ends the data. Text goes in as a code point array, laid out by
 * setBeautifyTextLayout.
 */
package com.caltevan.HwBeautify;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BeautifyManagerTest {
	/**
	 * Value used in contour data to mark contour breaks and the end of the data.
	 */
	private static final int END = 65535;
	private BeautifyManager manager;

	// The engine starts on its own thread and stays up between tests; every test sets the same canvas.
	@Before
	public void startEngine() throws InterruptedException {
		// Static fields, so they must be set before the constructor reads them.
		BeautifyManager.CANVAS_WIDTH = 100;
		BeautifyManager.CANVAS_HEIGHT = 150;
		manager = new BeautifyManager(RuntimeEnvironment.getApplication());
		int[] dot = { 1, 1, 2, 2 };
		// Polls up to 200 times, 50 ms apart (10 seconds in all), until a tiny stroke yields a
		// non-empty path, which shows the engine is ready.
		for (int i = 0; manager.createHTHPathFromPointArray(dot).isEmpty() && i < 200; i++)
			Thread.sleep(50);
	}

	private static RectF bounds(Path path) {
		RectF bounds = new RectF();
		path.computeBounds(bounds, true);
		return bounds;
	}

	private int[] contour() {
		// The result buffer can be longer than the data, so only the first mContourNum ints are
		// compared.
		return Arrays.copyOf(manager.mContourResult, manager.mContourNum);
	}

	@Test
	public void startUpSetsCanvasFromCanvasSizeAndDotsPerCm() {
		// 160 dpi is 62 dots per cm: the outline is 6 either side; the canvas clips it to 100 x 150
		manager.createHTHPathFromPointArray(new int[] { 10, 145, 200, 145 });
		// The rectangle runs from (10,149) right to the canvas edge at 99 and back along 139,
		// because 145+6 is clipped to 149, the last row.
		assertArrayEquals(new int[] { 10, 149, 99, 149, 99, 139, 10, 139, END, 0, END, END }, contour());
	}

	@Test
	public void beautifiesStrokesIntoAPath() {
		Path path = manager.createHTHPathFromPointArray(new int[] { 20, 20, 60, 20, 60, 80 });
		RectF bounds = bounds(path);
		assertTrue(bounds.toString(), bounds.contains(new RectF(20, 20, 60, 80)));
		assertEquals(16, manager.mContourNum);

		int[] kept = manager.mContourResult;
		// An empty stroke yields an empty path and leaves the earlier result array in place.
		assertTrue(manager.createHTHPathFromPointArray(new int[0]).isEmpty());
		assertSame(kept, manager.mContourResult);
	}

	@Test
	public void realTimePathKeepsTheLastSuccess() {
		Path path = manager.createRealTimePathFromPointArray(new int[] { 10, 50, 90, 50 });
		assertFalse(path.isEmpty());
		// The real-time outline lies 3 either side of y 50, giving 53 and 47.
		assertArrayEquals(new int[] { 10, 53, 90, 53, 90, 47, 10, 47, END, 0, END, END }, contour());

		// the engine refuses no points; the last result stays
		assertTrue(manager.createRealTimePathFromPointArray(new int[0]).isEmpty());
		assertEquals(53, manager.mContourResult[1]);
	}

	@Test
	public void beautifiesTextFromAString() {
		int[] unicodes = manager.readUnicodeArrayFromString("AB");
		assertArrayEquals(new int[] { 0x41, 0x42 }, unicodes);

		// cells of 56: the canvas is 100 wide, so B goes to the next line
		manager.setBeautifyTextLayout(80, 64);
		RectF bounds = bounds(manager.createTTHPathFromUnicodeArray(unicodes));
		// The union must reach from inside the first cell down into the second row, yet stay
		// within two cells that are 56 wide and 112 high in all.
		assertTrue(bounds.toString(), bounds.contains(new RectF(7, 7, 49, 105)));
		assertTrue(bounds.toString(), new RectF(0, 0, 56, 112).contains(bounds));

		assertTrue(manager.createTTHPathFromUnicodeArray(null).isEmpty());
	}

	@Test
	public void emptyTextGivesNoCodes() {
		assertEquals(0, manager.readUnicodeArrayFromString("").length);
		// Java's UTF-16 gives an empty string no byte order mark: zero bytes
		assertEquals(0, manager.unicodeByteArrayToIntArray("".getBytes(StandardCharsets.UTF_16)).length);
	}

	@Test
	public void getsDataFromPointArray() {
		Vector<Float> points = new Vector<Float>(Arrays.asList(1.9f, 2.5f, -3.7f, 4f));
		// Float coordinates are cast to int, which rounds toward zero, so 1.9 becomes 1 and -3.7
		// becomes -3.
		assertArrayEquals(new int[] { 1, 2, -3, 4 }, manager.getDataFromPointArray(points));
	}

	@Test
	public void readsContourDataUpToTheEndMarkOrTheCount() {
		int[] data = { 0, 0, 10, 0, 10, 10, END, 0, 20, 20, 30, 20, 30, 30, END, 0, END, END, 90, 90 };
		RectF both = bounds(manager.getPathFromContourData(data, data.length));
		// The trailing 90,90 lies past END,END, so it is not read and the right edge stays below
		// 90.
		assertTrue(both.toString(), both.contains(new RectF(0, 0, 30, 30)) && both.right < 90);

		// A count of 8 stops after the first contour and its END,0.
		RectF first = bounds(manager.getPathFromContourData(data, 8));
		assertTrue(first.toString(), first.right < 20);
	}

	@Test
	public void drawsPathIntoABitmapOfItsSize() {
		Path path = manager.createHTHPathFromPointArray(new int[] { 20, 20, 60, 20, 60, 80 });
		RectF bounds = bounds(path);
		Bitmap bitmap = manager.createBmpFromPath(path, new Paint());
		// The bitmap matches the path bounds, truncated to whole pixels.
		assertEquals((int) bounds.width(), bitmap.getWidth());
		assertEquals((int) bounds.height(), bitmap.getHeight());
	}
}
