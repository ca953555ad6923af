/*
 * Checks two behaviours of PlayableVideoView under Robolectric. One test checks that a touch
 * pauses a started view and a second touch resumes it. The other checks that the view measures to
 * its own video size until a rect is set and applied, after which both the measured size and the
 * surface holder's fixed size follow that rect.
 */
package com.samsung.spen.video;

import static org.junit.Assert.*;

import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class PlayableVideoViewTest {
    @Test
    public void aTapTogglesPlayback() {
        PlayableVideoView view = new PlayableVideoView(RuntimeEnvironment.getApplication());
        view.start();
        // The first ACTION_DOWN is consumed (true) and pauses the playback that start() began.
        assertTrue(view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
        assertFalse(view.isPlaying());
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(view.isPlaying());
    }

    @Test
    public void itMeasuresToTheVideoSizeAndTheRectResizesViewAndSurface() {
        // Two slots, width then height, written by the fake holder; an array is used because the
        // anonymous class can only capture an effectively final local.
        int[] surface = new int[2];
        // Robolectric's holder keeps no size: this one records it.
        PlayableVideoView view = new PlayableVideoView(RuntimeEnvironment.getApplication()) {
            @Override
            public SurfaceHolder getHolder() {
                // A new holder is made on each getHolder call, so the size is kept in the shared
                // array rather than in the holder.
                return new ShadowSurfaceView.FakeSurfaceHolder() {
                    @Override
                    public void setFixedSize(int width, int height) {
                        surface[0] = width;
                        surface[1] = height;
                    }
                };
            }
        };
        int spec = MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY);
        view.measure(spec, spec);
        // Even with an EXACTLY 1000 by 1000 spec, the view measures to 480 by 360, so the spec's
        // size does not set it.
        assertEquals(480, view.getMeasuredWidth());
        assertEquals(360, view.getMeasuredHeight());

        // The rect is 199 by 99, yet 200 by 100 is expected: its edges count as inclusive, so 199
        // - 0 + 1 = 200 and 99 - 0 + 1 = 100.
        view.setPrimaryRect(new RectF(0, 0, 199, 99));
        assertTrue(view.applyCurrentRect());
        // Measured sizes change only on a new measure pass, so the applied rect shows only after
        // this call.
        view.measure(spec, spec);
        assertEquals(200, view.getMeasuredWidth());
        assertEquals(100, view.getMeasuredHeight());
        // The same 200 by 100 reached the surface through the overridden setFixedSize.
        assertArrayEquals(new int[] {200, 100}, surface);
    }
}
