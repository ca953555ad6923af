package com.samsung.samm.common;

import android.graphics.RectF;

import java.util.HashMap;

/**
 * Base of the S Pen objects: a style, a rect, a rotation angle and temp data (int or string values
 * under string keys). Each kind copies, changes and describes itself.
 */
public abstract class SObject {
    protected int mStyle;
    private RectF mRect;
    private float mRotateAngle;
    private HashMap<String, Object> mTempData = new HashMap<String, Object>();

    public abstract SObject copyObject();

    public abstract boolean changeObject(SObject object);

    public abstract String getObjectInfo();

    /**
     * Kinds with a fixed list of styles check it; here only a negative style is refused.
     */
    public boolean setStyle(int style) {
        if (style < 0)
            return false;
        mStyle = style;
        return true;
    }

    public int getStyle() {
        return mStyle;
    }

    /**
     * A null rect is refused. The rect is stored as a copy.
     */
    public boolean setRect(RectF rect) {
        if (rect == null)
            return false;
        mRect = new RectF(rect);
        return true;
    }

    public RectF getRect() {
        return mRect;
    }

    public void setRotateAngle(float angle) {
        mRotateAngle = angle;
    }

    public float getRotateAngle() {
        return mRotateAngle;
    }

    /**
     * Returns whether the value was kept: a null key keeps nothing.
     */
    public boolean putTempData(String key, int value) {
        if (key == null)
            return false;
        mTempData.put(key, value);
        return true;
    }

    public boolean putTempData(String key, String value) {
        if (key == null)
            return false;
        mTempData.put(key, value);
        return true;
    }

    /**
     * Answers defaultValue when nothing, or a string, is stored under the key.
     */
    public int getTempIntData(String key, int defaultValue) {
        Object value = mTempData.get(key);
        return (value instanceof Integer) ? (Integer) value : defaultValue;
    }

    public String getTempStringExtra(String key, String defaultValue) {
        Object value = mTempData.get(key);
        return (value instanceof String) ? (String) value : defaultValue;
    }

    /**
     * Gives the new object this one's style, rect, angle and temp data, so a copy keeps the ids
     * the object manager stored.
     */
    protected void copyObjectGeneral(SObject newObject) {
        newObject.mStyle = mStyle;
        newObject.mRect = (mRect == null) ? null : new RectF(mRect);
        newObject.mRotateAngle = mRotateAngle;
        newObject.mTempData = new HashMap<String, Object>(mTempData);
    }

    /**
     * Takes the other object's style (which this kind must accept), rect, angle and temp data.
     */
    protected boolean changeObjectGeneral(SObject object) {
        if (object == null || !setStyle(object.getStyle()))
            return false;
        object.copyObjectGeneral(this);
        return true;
    }
}
