/*
 * Checks BitmapFiles: saving as PNG and JPEG, probing whether a file is an image, reading bounds,
 * and loading with or without the EXIF orientation applied. It also checks the size helpers for
 * sample size, fitting and rotation. The shadow decoder gives isImage a MIME type to check.
 */
package com.samsung.samm.lib.media;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowImageBitmapFactory.class)
public class BitmapFilesTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void savesProbesAndLoadsWithExifRotation() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        String png = dir.getRoot() + "/a.png", jpg = dir.getRoot() + "/a.jpg";
        assertTrue(BitmapFiles.saveAsPng(png, bitmap));
        assertTrue(BitmapFiles.isImage(png));
        // JPEG quality is accepted from 0 to 100; -1 and 101 are refused below.
        assertTrue(BitmapFiles.saveAsJpeg(jpg, bitmap, 5));
        ExifInterface exif = new ExifInterface(jpg);
        // EXIF orientation 6 is a quarter turn, so the oriented bounds swap width and height.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();

        BitmapFactory.Options bounds = BitmapFiles.readOrientedBounds(jpg, true);
        assertEquals(200, bounds.outWidth);
        assertEquals(400, bounds.outHeight);
        // shown 200x400, sampled by 2 to fit 100x200
        Bitmap loaded = BitmapFiles.loadScaledBitmap(jpg, 100, 200, true);
        assertEquals(100, loaded.getWidth());
        assertEquals(200, loaded.getHeight());
        // Without the orientation applied, the 400 by 200 image also ends up 100 wide.
        assertEquals(100, BitmapFiles.loadScaledBitmap(jpg, 100, 200, false).getWidth());
    }

    @Test
    public void refusesBadQualityAndNonImages() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        String jpg = dir.getRoot() + "/b.jpg";
        assertFalse(BitmapFiles.saveAsJpeg(jpg, bitmap, -1));
        assertFalse(BitmapFiles.saveAsJpeg(jpg, bitmap, 101));
        assertFalse(BitmapFiles.isImage(dir.newFile("clip.txt").getPath()));
    }

    @Test
    public void sizesFitsAndRotates() {
        // The three results match the larger of the two ratios, rounded down: 4000/1000 is 4,
        // 3000/1000 is 3, and 1500/1000 gives 1.
        assertEquals(4, BitmapFiles.calculateSampleSize(4000, 3000, 1000, 1000));
        assertEquals(3, BitmapFiles.calculateSampleSize(1000, 3000, 1000, 1000));
        assertEquals(1, BitmapFiles.calculateSampleSize(1500, 500, 1000, 1000));

        Bitmap wide = Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888);
        // Aspect ratio is kept: 2000 by 1000 into a 500 square gives 500 by 250, and into 1000 by
        // 250 the height is the limit.
        Bitmap fitted = BitmapFiles.scaleToFit(wide, 500, 500);
        assertEquals(500, fitted.getWidth());
        assertEquals(250, fitted.getHeight());
        assertEquals(250, BitmapFiles.scaleToFit(wide, 1000, 250).getHeight());
        // A bitmap that already fits comes back as the same object.
        assertSame(fitted, BitmapFiles.scaleToFit(fitted, 500, 500));

        // A 90-degree turn swaps the sides and recycles the source; a turn of 0 returns the bitmap
        // itself.
        Bitmap turned = BitmapFiles.rotate(fitted, 90);
        assertEquals(250, turned.getWidth());
        assertEquals(500, turned.getHeight());
        assertTrue(fitted.isRecycled());
        assertSame(turned, BitmapFiles.rotate(turned, 0));
    }
}
