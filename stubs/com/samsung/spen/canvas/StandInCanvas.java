// Stand-in for the S Pen canvas, a renderer that is not rebuilt here: a plain FrameLayout that
// implements the canvas interfaces the managers are given, keeps what they set and calls back the
// listeners they register. It draws nothing.
package com.samsung.spen.canvas;

import android.content.Context;
import android.graphics.Matrix;
import android.widget.FrameLayout;

import com.samsung.samm.common.SObjectVideo;
import com.samsung.spen.canvas.layout.SCanvasLayout;
import com.samsung.spen.canvas.settings.ViewSettings;
import com.samsung.spensdk.applistener.SObjectVideoListener;

public class StandInCanvas extends FrameLayout implements ViewSettings, SCanvasLayout {
    public StandInCanvas(Context context) {
        super(context);
    }

    // ---- ViewSettings and SCanvasLayout (VideoManager) ----
    private boolean inputEnabled = true;
    private boolean gestureEnabled = true;
    private final Matrix canvasMatrix = new Matrix();
    private SObjectVideoListener videoObjectListener;

    @Override
    public boolean isCanvasInputEnabled() {
        return inputEnabled;
    }

    @Override
    public void setCanvasInputEnabled(boolean enabled) {
        inputEnabled = enabled;
    }

    @Override
    public boolean isCanvasGestureEnabled() {
        return gestureEnabled;
    }

    @Override
    public void setCanvasGestureEnabled(boolean enabled) {
        gestureEnabled = enabled;
    }

    // Zoom and pan: the matrix from canvas to view coordinates.
    public void setCanvasMatrix(Matrix matrix) {
        canvasMatrix.set(matrix);
    }

    @Override
    public Matrix getCanvasMatrix(boolean inverse) {
        Matrix matrix = new Matrix();
        if (!inverse) {
            matrix.set(canvasMatrix);
        } else if (!canvasMatrix.invert(matrix)) {
            return null;
        }
        return matrix;
    }

    @Override
    public void onSetOnSCanvasLayoutVideoObjectListener(SObjectVideoListener listener) {
        videoObjectListener = listener;
    }

    // A tap on a video object's play mark: with input on, the canvas asks its listener to play it.
    public boolean tapVideoObject(SObjectVideo video) {
        return inputEnabled && videoObjectListener != null && videoObjectListener.onVideoObjectPlay(video);
    }
    // ---- end of ViewSettings and SCanvasLayout ----
}
