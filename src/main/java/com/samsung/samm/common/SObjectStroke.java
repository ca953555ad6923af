/*
 * A stroke keeps its own copies of the pen's points, so neither the caller's array nor another
 * stroke can change them; style, rect, angle and temp data come from SObject.
 */
package com.samsung.samm.common;

import android.graphics.PointF;

/**
 * A stroke: the points the pen passed through.
 */
public class SObjectStroke extends SObject {
    private PointF[] points;

    /**
     * The points are stored as copies.
     */
    public void setPoints(PointF[] points) {
        // A null array clears the points, and getPointNum then answers 0.
        if (points == null) {
            this.points = null;
            return;
        }
        this.points = new PointF[points.length];
        for (int i = 0; i < points.length; i++)
            this.points[i] = new PointF(points[i].x, points[i].y);
    }

    public int getPointNum() {
        return points == null ? 0 : points.length;
    }

    @Override
    public SObject copyObject() {
        SObjectStroke newObject = new SObjectStroke();
        copyObjectGeneral(newObject);
        // setPoints makes fresh PointF copies, so the two strokes share no points.
        newObject.setPoints(points);
        return newObject;
    }

    @Override
    public boolean changeObject(SObject object) {
        // A null or non-stroke object fails here, before any field changes; a negative style fails
        // in changeObjectGeneral.
        if (!(object instanceof SObjectStroke))
            return false;
        if (!changeObjectGeneral(object))
            return false;
        setPoints(((SObjectStroke) object).points);
        return true;
    }

    @Override
    public String getObjectInfo() {
        return "Number of Points = " + getPointNum();
    }
}
