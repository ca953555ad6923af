/*
 * Wraps a GestureEngine that recognizes, registers, stores and loads pen gestures given as arrays
 * of strokes, each stroke an array of points. openSPenGestureEngine must run first: it creates the
 * engine on a per-app gesture directory and sets its point, stroke and image-size limits. Every
 * other method forwards to that shared engine. tempMakeBitmapFromPoint alone uses no engine and
 * renders strokes into a small preview image.
 */
package com.samsung.spen.lib.gesture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.Log;

import com.samsung.spen.engine.gesture.GestureEngine;

import java.io.File;
import java.util.ArrayList;

public class SPenGestureLibrary {
    /**
     * Cap on stored templates: registerSPenGesture refuses a new gesture once the engine's
     * templateCount reaches this value.
     */
    public static final int GESTURE_MAX_GESTURE = 50;
    public static final int GESTURE_MAX_GESTURE_POINT = 1000;
    public static final int GESTURE_MAX_GESTURE_STROKE = 10;
    public static final int GESTURE_MIN_GESTURE_POINT = 2;
    /**
     * Side length in pixels of the square that the engine normalizes gestures into; it is also the
     * size of the canvas in tempMakeBitmapFromPoint.
     */
    public static final int GESTURE_NORMALIZE_WIDTH_HEIGHT = 220;
    /**
     * Null until openSPenGestureEngine runs. The getter methods below call it without a null
     * check, so they require the engine to be opened first.
     */
    private GestureEngine engine;
    private Context context = null;

    public SPenGestureLibrary(Context context) {
        this.context = context;
    }

    /**
     * Builds the path from the parent of the app's files directory plus "SPenGesture/", creating
     * the directory if it is absent. Returns the absolute path with a trailing slash, or null when
     * the directory neither exists nor can be created.
     */
    private static String getGestureDirectory(Context context) {
        String dataDir = context.getFilesDir().getParent();
        File gestureDir = new File(dataDir + "/SPenGesture/");
        if (!gestureDir.isDirectory() && !gestureDir.mkdirs()) {
            return null;
        }
        return gestureDir.getAbsolutePath() + "/";
    }

    public boolean openSPenGestureEngine() {
        String rootDirectory = getGestureDirectory(this.context);
        this.engine = new GestureEngine();
        // rootDirectory may be null here and is passed to the engine as is.
        if (!this.engine.openEngine(rootDirectory)) {
            return false;
        }
        // These limits are applied only after openEngine succeeds; on failure the new engine stays
        // in the field without them.
        this.engine.maxPointCount = GESTURE_MAX_GESTURE_POINT;
        this.engine.minPointCount = GESTURE_MIN_GESTURE_POINT;
        this.engine.maxStrokeCount = GESTURE_MAX_GESTURE_STROKE;
        this.engine.imageSize = GESTURE_NORMALIZE_WIDTH_HEIGHT;
        return true;
    }

    public boolean closeSPenGestureEngine() {
        if (this.engine != null) {
            return this.engine.closeEngine();
        }
        Log.e("SPenSDK", "Gesture Engine is not Opened!");
        return false;
    }

    public ArrayList<SPenGestureInfo> recognizeSPenGesture(PointF[][] point) {
        if (this.engine != null) {
            return this.engine.recognize(point);
        }
        Log.e("SPenSDK", "Gesture( Engine is not Opened!");
        return null;
    }

    public int getRegisteredSPenGestureID(int index) {
        return this.engine.getGestureId(index);
    }

    public String getRegisteredSPenGestureName(int index) {
        return this.engine.getGestureName(index);
    }

    public PointF[][] getRegisteredSPenGesturePosition(int index) {
        return this.engine.getGesturePoints(index);
    }

    public PointF[][] normalizePosition(PointF[][] point) {
        return this.engine.normalizePoints(point);
    }

    public int getRegisteredSPenGestureNumber() {
        return this.engine.getGestureCount();
    }

    public boolean registerSPenGesture(String name, PointF[][] point) {
        // A missing engine, a null or empty name, and null points all return false and log the
        // same message.
        if (this.engine == null || name == null || name.compareTo("") == 0 || point == null) {
            Log.e("SPenSDK", "Gesture( Engine is not Opened!");
            return false;
        } else if (GESTURE_MAX_GESTURE <= this.engine.templateCount) {
            return false;
        } else {
            return this.engine.registerGesture(name, point);
        }
    }

    public boolean deleteSPenGesture(int index) {
        if (this.engine != null) {
            return this.engine.removeGesture(index);
        }
        Log.e("SPenSDK", "Gesture( Engine is not Opened!");
        return false;
    }

    public boolean deleteAllSPenGesture() {
        if (this.engine != null) {
            return this.engine.removeAllGestures();
        }
        Log.e("SPenSDK", "Gesture( Engine is not Opened!");
        return false;
    }

    public boolean loadUserSPenGestureData(String filePath) {
        if (this.engine == null) {
            Log.e("SPenSDK", "Gesture( Engine is not Opened!");
            return false;
        } else if (filePath.length() < 260) {
            return this.engine.loadUserData(filePath);
        } else {
            return false;
        }
    }

    public boolean saveUserSPenGestureData(String filePath) {
        if (this.engine == null) {
            Log.e("SPenSDK", "Gesture( Engine is not Opened!");
            return false;
        } else if (filePath.length() < 260) {
            return this.engine.saveUserData(filePath);
        } else {
            return false;
        }
    }

    public boolean loadDefaultSPenGestureData() {
        if (this.engine != null) {
            return this.engine.loadDefaultData();
        }
        Log.e("SPenSDK", "Gesture( Engine is not Opened!");
        return false;
    }

    /**
     * Draws each stroke as line segments of width 4 on a white 220 by 220 canvas and marks the
     * start of the first stroke with a radius-6 circle. The result is scaled to 100 by 100 with
     * filtering. The first stroke must contain at least one point.
     */
    public Bitmap tempMakeBitmapFromPoint(PointF[][] point) {
        if (point == null) {
            return null;
        }
        Bitmap mBitmap = Bitmap.createBitmap(GESTURE_NORMALIZE_WIDTH_HEIGHT, GESTURE_NORMALIZE_WIDTH_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(mBitmap);
        mCanvas.drawColor(Color.WHITE);
        Paint mPaint = new Paint();
        mPaint.setColor(-9903558);
        mPaint.setStrokeWidth(4.0f);
        mCanvas.drawCircle(point[0][0].x, point[0][0].y, 6.0f, mPaint);
        int i = 0;
        while (i < point.length) {
            // k starts at 1 because each segment joins a point to the one before it, so a
            // single-point stroke draws nothing.
            for (int k = 1; k < point[i].length; k++) {
                mCanvas.drawLine(point[i][k - 1].x, point[i][k - 1].y, point[i][k].x, point[i][k].y, mPaint);
            }
            i++;
        }
        mCanvas.drawBitmap(mBitmap, 0.0f, 0.0f, null);
        return Bitmap.createScaledBitmap(mBitmap, 100, 100, true);
    }

    public ArrayList<SPenGestureInfo> getRegisteredSPenGesture() {
        return this.engine.getAllGestures();
    }
}
