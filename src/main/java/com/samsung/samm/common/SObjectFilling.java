package com.samsung.samm.common;

import android.graphics.Bitmap;
import android.graphics.PointF;

/**
 * A filling: the point the fill starts from and its image, as a bitmap or as the path of the file
 * that holds it.
 */
public class SObjectFilling extends SObject {
    private PointF fillPoint;
    private Bitmap fillBitmap;
    private String fillImagePath;

    public void setFillPoint(PointF point) {
        fillPoint = (point == null) ? null : new PointF(point.x, point.y);
    }

    public PointF getFillPoint() {
        return fillPoint;
    }

    public void setFillBitmap(Bitmap bitmap) {
        fillBitmap = bitmap;
    }

    public Bitmap getFillBitmap() {
        return fillBitmap;
    }

    public void setFillImagePath(String path) {
        fillImagePath = path;
    }

    public String getFillImagePath() {
        return fillImagePath;
    }

    @Override
    public SObject copyObject() {
        SObjectFilling newObject = new SObjectFilling();
        copyObjectGeneral(newObject);
        newObject.takeFill(this);
        return newObject;
    }

    @Override
    public boolean changeObject(SObject object) {
        if (!(object instanceof SObjectFilling))
            return false;
        if (!changeObjectGeneral(object))
            return false;
        takeFill((SObjectFilling) object);
        return true;
    }

    // The bitmap is copied, so recycling it in one object leaves the other intact.
    private void takeFill(SObjectFilling from) {
        setFillPoint(from.fillPoint);
        fillImagePath = from.fillImagePath;
        fillBitmap = (from.fillBitmap == null) ? null
                : from.fillBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    @Override
    public String getObjectInfo() {
        return "Fill Point : " + fillPoint;
    }
}
