/*
 * Static helpers that write bitmaps to PNG or JPEG files, check whether a file is a decodable
 * image, and load images downsampled and turned upright. Loading first reads only the header
 * through readBounds, then reads the EXIF orientation when asked. It then picks an integer sample
 * size from the dimensions as they will appear after turning, decodes, and passes the result to
 * rotate. readOrientedBounds and decodeWithOrientation give the same orientation handling to
 * callers that set their own BitmapFactory options, and scaleToFit shrinks an already decoded
 * bitmap to a bounding box.
 */
package com.samsung.samm.lib.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapFiles {
    /**
     * Replaces any file at path and returns true only when the file was newly created, compress
     * reported success and the stream flushed and closed. A false from one step does not stop the
     * later steps, so a file can be left on disk even when false is returned. PNG is lossless, so
     * the quality of 100 has no effect on the output.
     */
    public static boolean saveAsPng(String path, Bitmap btmp) {
        if (path == null || btmp == null) {
            return false;
        }

        // An existing file that cannot be deleted makes the method return false before anything is
        // written.
        File file = new File(path);
        if (file.exists()) {
            if (!file.delete()) {
                return false;
            }
        }

        boolean is_file_saved = false;
        try {
            is_file_saved = file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        OutputStream os = null;
        boolean is_bmp_saved = false;
        try {
            os = new FileOutputStream(file);
            is_bmp_saved = btmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean is_stream_closed = false;
        if (os != null) {
            try {
                os.flush();
                os.close();
                is_stream_closed = true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (is_file_saved && is_bmp_saved && is_stream_closed) {
            return true;
        }
        return false;
    }

    /**
     * Follows the same sequence as saveAsPng but writes JPEG. Quality outside 0 to 100 is
     * rejected, and values below 10 are raised to 10, so a quality of 5 is encoded as 10.
     */
    public static boolean saveAsJpeg(String path, Bitmap btmp, int quality) {
        if (path == null || btmp == null) {
            return false;
        }

        if (quality < 0 || quality > 100) {
            return false;
        }

        File file = new File(path);
        if (file.exists()) {
            if (!file.delete()) {
                return false;
            }
        }

        final int min_quality = 10;
        final int max_quality = 100;
        if (quality < min_quality) {
            quality = min_quality;
        } else if (quality > max_quality) {
            quality = max_quality;
        }

        boolean is_file_saved = false;
        try {
            is_file_saved = file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        OutputStream os = null;
        boolean is_bmp_saved = false;
        try {
            os = new FileOutputStream(file);
            is_bmp_saved = btmp.compress(Bitmap.CompressFormat.JPEG, quality, os);
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean is_stream_closed = false;
        if (os != null) {
            try {
                os.flush();
                os.close();
                is_stream_closed = true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (is_file_saved && is_bmp_saved && is_stream_closed) {
            return true;
        }
        return false;
    }

    /**
     * A null path returns false; no pixel memory is allocated, so the check stays cheap even for
     * large files.
     */
    public static boolean isImage(String file_path) {
        if (file_path == null) {
            return false;
        }

        // decode the bounds only; a known MIME type means the file is a decodable image
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file_path, op);
        if (op.outMimeType == null) {
            return false;
        }
        return true;
    }

    /**
     * Decodes fullpath at a reduced size for a target of sx by sy as seen after turning, then
     * rotates the result when isOriented is set. If decoding fails, decodeFile yields null and
     * rotate passes the null through.
     */
    public static Bitmap loadScaledBitmap(final String fullpath, int sx, int sy, boolean isOriented) {
        Bitmap btmp = null;

        BitmapFactory.Options op = readBounds(fullpath);
        if (op == null) {
            return null;
        }
        int picWidth = op.outWidth;
        int picHeight = op.outHeight;
        int orientation = 0;

        if (isOriented) {
            orientation = getExifRotation(fullpath);
        }
        // a quarter turn swaps the picture's width and height
        int sample_size = (orientation != 90 && orientation != 270)
                ? calculateSampleSize(picWidth, picHeight, sx, sy)
                : calculateSampleSize(picHeight, picWidth, sx, sy);

        // Reuses the bounds options for the real decode; inJustDecodeBounds must be cleared or the
        // decoder returns no pixels.
        op.inJustDecodeBounds = false;
        op.inSampleSize = sample_size;
        op.inDither = false;
        op.inPreferredConfig = Bitmap.Config.ARGB_8888;
        op.inPurgeable = true;

        btmp = BitmapFactory.decodeFile(fullpath, op);
        if (isOriented) {
            return rotate(btmp, orientation);
        }
        return btmp;
    }

    public static Bitmap decodeWithOrientation(final String fullpath,
            BitmapFactory.Options op, boolean isOriented) {
        if (!isOriented) {
            return BitmapFactory.decodeFile(fullpath, op);
        } else {
            return rotate(BitmapFactory.decodeFile(fullpath, op),
                    getExifRotation(fullpath));
        }
    }

    /**
     * Reads only the header, and the returned options object is never null.
     */
    public static BitmapFactory.Options readBounds(final String fileName) {
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, op);
        return op;
    }

    /**
     * Reports the dimensions as displayed: for an EXIF rotation of 90 or 270 the width and height
     * are swapped, so a 4000x3000 file tagged 90 reports 3000x4000.
     */
    public static BitmapFactory.Options readOrientedBounds(String fileName, boolean isOriented) {
        BitmapFactory.Options op = new BitmapFactory.Options();
        int temp = 0;
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, op);

        if (isOriented) {
            int rotation = getExifRotation(fileName);
            if ((rotation == 90) || (rotation == 270)) {
                temp = op.outWidth;
                op.outWidth = op.outHeight;
                op.outHeight = temp;
            }
        }
        return op;
    }

    /**
     * Takes the larger of the width and height ratios over the request and truncates it; an axis
     * that already fits counts as 0. For example, 4000x3000 into 1000x1000 gives ratios 4.0 and
     * 3.0, so the result is 4, while 1500x800 into 1000x1000 gives 1.5, truncated to 1, so there
     * is no downsampling.
     */
    public static int calculateSampleSize(int orgWidth, int orgHeight,
            int reqWidth, int reqHeight) {
        int sample_size = 1;
        if (orgWidth > reqWidth || orgHeight > reqHeight) {
            float x = 0;
            float y = 0;
            if (orgWidth > reqWidth) {
                x = ((float) orgWidth / reqWidth);
            }
            if (orgHeight > reqHeight) {
                y = (float) orgHeight / reqHeight;
            }
            sample_size = (int) (x >= y ? x : y);
        }
        return sample_size;
    }

    /**
     * Returns the input unchanged when it already fits; otherwise it scales by the smaller ratio
     * so the aspect ratio is kept and one side lands exactly on its limit.
     */
    public static Bitmap scaleToFit(Bitmap bmp, int wMax, int hMax) {
        if (bmp == null) {
            return null;
        }
        int wBmp = bmp.getWidth();
        int hBmp = bmp.getHeight();
        if ((wBmp < 0) || (hBmp < 0)) {
            return null;
        }

        if (wBmp <= wMax && hBmp <= hMax) {
            return bmp;
        }

        float sx = (float) wMax / wBmp;
        float sy = (float) hMax / hBmp;

        // sx and sy are reused here as target pixel sizes. For example, 400x200 into 100x100 gives
        // 0.25 and 0.5, so the width becomes 100 and the height becomes (int)(200*0.25) = 50.
        if (sx <= sy) {
            sy = (int) (hBmp * sx);
            sx = wMax;
        } else {
            sx = (int) (wBmp * sy);
            sy = hMax;
        }

        return Bitmap.createScaledBitmap(bmp, (int) sx, (int) sy, true);
    }

    /**
     * Maps the EXIF orientation tag to degrees. A missing tag, a normal orientation, any mirrored
     * value, or a file that ExifInterface cannot open all give 0.
     */
    public static int getExifRotation(final String fullpath) {
        int rotation = 0;

        ExifInterface exif = null;
        try {
            exif = new ExifInterface(fullpath);
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }

        if (exif != null) {
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotation = 270;
                        break;
                }
            }
        }

        return rotation;
    }

    /**
     * Rotates about the bitmap's centre, and the filtered createBitmap yields the turned
     * dimensions. The source is recycled only when a distinct bitmap comes back, so callers must
     * use the returned bitmap and not the one they passed in. On OutOfMemoryError, with zero
     * degrees, or with null input, the input is returned as it was.
     */
    public static Bitmap rotate(Bitmap bmp, int degrees) {
        Bitmap bitmap = bmp;
        if (degrees != 0 && bitmap != null) {
            Matrix m = new Matrix();
            m.setRotate(degrees, (float) bitmap.getWidth() / 2,
                    (float) bitmap.getHeight() / 2);
            try {
                Bitmap converted = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), m, true);
                if (!bitmap.equals(converted)) {
                    bitmap.recycle();
                    bitmap = converted;
                }
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
            }
        }
        return bitmap;
    }
}
