package com.samsung.samm.common;

import android.graphics.Bitmap;

import com.samsung.samm.lib.media.BitmapFiles;

/**
 * An image given as a bitmap or as a file path; each setter clears the other. Style 2 is the
 * bitmap image that the object manager stores as a content file.
 */
public class SObjectImage extends SObject {
    private Bitmap imageBitmap;
    private String imagePath;

    public boolean setImageBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0)
            return false;
        imageBitmap = bitmap;
        imagePath = null;
        return true;
    }

    /**
     * The path is kept only when it names a decodable image.
     */
    public boolean setImagePath(String path) {
        if (!BitmapFiles.isImage(path))
            return false;
        imagePath = path;
        imageBitmap = null;
        return true;
    }

    public String getImagePath() {
        return imagePath;
    }

    /**
     * An image given by path is decoded (with its EXIF rotation) on each call.
     */
    public Bitmap getImageBitmap() {
        if (imageBitmap != null)
            return imageBitmap;
        if (imagePath != null)
            return BitmapFiles.decodeWithOrientation(imagePath, null, true);
        return null;
    }

    /**
     * The image fitted into width x height, keeping its aspect ratio.
     */
    public Bitmap getImageBitmap(int width, int height) {
        if (imageBitmap != null)
            return BitmapFiles.scaleToFit(imageBitmap, width, height);
        if (imagePath != null)
            return BitmapFiles.scaleToFit(
                    BitmapFiles.loadScaledBitmap(imagePath, width, height, true), width, height);
        return null;
    }

    public boolean isValidImage() {
        if (imageBitmap != null)
            return !imageBitmap.isRecycled();
        return imagePath != null;
    }

    @Override
    public SObject copyObject() {
        SObjectImage newObject = new SObjectImage();
        copyObjectGeneral(newObject);
        newObject.takeImage(this);
        return newObject;
    }

    @Override
    public boolean changeObject(SObject object) {
        if (!(object instanceof SObjectImage))
            return false;
        if (!changeObjectGeneral(object))
            return false;
        takeImage((SObjectImage) object);
        return true;
    }

    // The bitmap is copied, so recycling it in one object leaves the other intact.
    private void takeImage(SObjectImage from) {
        imagePath = from.imagePath;
        imageBitmap = (from.imageBitmap == null) ? null
                : from.imageBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    @Override
    public String getObjectInfo() {
        return "Path : " + imagePath;
    }
}
