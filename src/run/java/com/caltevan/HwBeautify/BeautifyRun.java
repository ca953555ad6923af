package com.caltevan.HwBeautify;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * HwBeautify as a library: beautifies a drawn stroke into a path and a bitmap, and keeps a writing
 * style in the style table. Run by the README's command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class BeautifyRun {
	@Test
	public void run() throws InterruptedException {
		Context context = RuntimeEnvironment.getApplication();
		BeautifyManager.CANVAS_WIDTH = 800;
		BeautifyManager.CANVAS_HEIGHT = 600;
		BeautifyManager manager = new BeautifyManager(context);

		// An arc as the pen gives it: x,y pairs
		Vector<Float> stroke = new Vector<Float>();
		for (int i = 0; i <= 20; i++) {
			stroke.add(100f + 10 * i);
			stroke.add(300f - 80f * (float) Math.sin(i * Math.PI / 20));
		}
		int[] data = manager.getDataFromPointArray(stroke);
		// The engine starts on its own thread: until it is up, the path is empty.
		Path path = manager.createHTHPathFromPointArray(data);
		for (int i = 0; path.isEmpty() && i < 100; i++) {
			Thread.sleep(50);
			path = manager.createHTHPathFromPointArray(data);
		}
		RectF bounds = new RectF();
		path.computeBounds(bounds, true);
		System.out.println("stroke of " + data.length / 2 + " points beautified: outline of "
				+ (manager.mContourNum - 4) / 2 + " points, bounds " + bounds);
		Bitmap bitmap = manager.createBmpFromPath(path, new Paint());
		System.out.println("bitmap: " + bitmap.getWidth() + "x" + bitmap.getHeight());

		MemoStyleDB styles = new MemoStyleDB(context);
		styles.insert("Running hand");
		Cursor cursor = styles.select();
		while (cursor.moveToNext())
			System.out.println("style " + cursor.getInt(MemoStyleDB.DB_COLUMN_ID) + ": "
					+ cursor.getString(MemoStyleDB.DB_COLUMN_NAME));
		cursor.close();
		styles.close();
	}
}
