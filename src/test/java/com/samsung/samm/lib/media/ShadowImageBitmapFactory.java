/*
 * Replaces BitmapFactory.decodeFile in tests that name this shadow in @Config. Robolectric's
 * shadow does the decoding; when it reports a width, ImageIO's first reader for the file supplies
 * the MIME type. The bitmap and the other options are left as the shadow set them.
 */
package com.samsung.samm.lib.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * A device's decoder names an image file's MIME type; Robolectric's legacy one leaves it out, so
 * this asks ImageIO.
 */
@Implements(BitmapFactory.class)
public class ShadowImageBitmapFactory extends ShadowBitmapFactory {
    @Implementation
    protected static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        Bitmap bitmap = ShadowBitmapFactory.decodeFile(path, options);
        // No reported width means no image was read, so no type is looked up.
        if (options != null && options.outWidth > 0) {
            try (ImageInputStream in = ImageIO.createImageInputStream(new File(path))) {
                Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
                // The first matching reader's first MIME type becomes outMimeType.
                if (readers.hasNext())
                    options.outMimeType = readers.next().getOriginatingProvider().getMIMETypes()[0];
            } catch (Exception e) {
                // Any failure leaves the type null, as for a file that is not an image.
                options.outMimeType = null;
            }
        }
        return bitmap;
    }
}
