/*
 * Exercises VideoManager against a StandInCanvas, which is both the layout the manager adds its
 * PlayableVideoView to and the canvas whose matrix and input and gesture flags it reads and sets.
 * Taps go through the canvas to the manager, which asks the app's listener, then plays a file in
 * place, opens a URL in a viewer, or declines. Each test starts from a fresh activity, canvas and
 * bound manager made in bind().
 */
package com.samsung.spen.video;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.samsung.samm.common.SObjectVideo;
import com.samsung.spen.canvas.StandInCanvas;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoManagerTest {
    private Activity activity;
    private StandInCanvas canvas;
    private VideoManager manager;

    @Before
    public void bind() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        canvas = new StandInCanvas(activity);
        manager = new VideoManager(activity, canvas);
        // The one canvas is passed as both arguments of bindLayout.
        manager.bindLayout(canvas, canvas);
    }

    /**
     * A video object whose rect is 200 by 100 at (10, 20); the matrix test's numbers start from
     * this rect.
     */
    private static SObjectVideo clip(String path) {
        SObjectVideo video = new SObjectVideo();
        video.setVideoPath(path);
        video.setRect(new RectF(10, 20, 210, 120));
        return video;
    }

    /**
     * The shown video is the canvas's first child; each test expects at most one.
     */
    private PlayableVideoView shown() {
        return (PlayableVideoView) canvas.getChildAt(0);
    }

    @Test
    public void aTapOnAVideoPlaysItInPlaceUnlessTheAppVetoes() {
        ArrayList<SObjectVideo> asked = new ArrayList<SObjectVideo>();
        // The listener returns false on its first call (one entry after add) and true afterwards,
        // so only the second tap plays.
        manager.setVideoListener(video -> asked.add(video) && asked.size() > 1);
        SObjectVideo video = clip("/clips/a.mp4");
        // The tap still reports true when the listener's false answer keeps the video from
        // playing.
        assertTrue(canvas.tapVideoObject(video));
        assertSame(video, asked.get(0));
        assertFalse(manager.hasVideo());
        assertTrue(canvas.isCanvasInputEnabled());

        // Now the listener allows it: the video plays in place, and canvas input and gestures are
        // switched off while it shows.
        assertTrue(canvas.tapVideoObject(video));
        assertFalse(canvas.isCanvasInputEnabled());
        assertFalse(canvas.isCanvasGestureEnabled());
        assertEquals(1, canvas.getChildCount());
        // Shadow.extract yields a ShadowVideoView for the shown view, and the path is read back
        // through it.
        assertEquals("/clips/a.mp4", ((ShadowVideoView) Shadow.extract(shown())).getVideoPath());
        assertTrue(manager.isVideoPlaying());
    }

    @Test
    public void urlsOpenInAViewerAndCustomStylesAreLeftToTheApp() {
        SObjectVideo url = new SObjectVideo();
        url.setStyle(SObjectVideo.SAMM_VIDEOSTYLE_URL);
        url.setVideoURL("http://localhost/v.mp4");
        assertTrue(manager.playVideoObject(url));
        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://localhost/v.mp4", opened.getDataString());
        // From here Robolectric starts an activity only if one resolves the intent; nothing
        // handles this URL in the test, so playVideoObject answers false while the tap still
        // reports true.
        Shadows.shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(canvas.tapVideoObject(url));
        assertFalse(manager.playVideoObject(url));
        url.setVideoURL(null);
        // A URL-style object with no URL is refused as well.
        assertFalse(manager.playVideoObject(url));

        SObjectVideo custom = new SObjectVideo();
        custom.setStyle(SObjectVideo.SAMM_VIDEOSTYLE_CUSTOM);
        assertFalse(manager.playVideoObject(custom));
        assertFalse(manager.playVideoObject(null));
        // None of the refused calls added a view to the canvas.
        assertEquals(0, canvas.getChildCount());
    }

    @Test
    public void playVideoFileRefusesWithoutContainerPathOrRect() {
        // A manager given null in place of the canvas and never bound refuses, as do a null path
        // and a null rect.
        assertFalse(new VideoManager(activity, null).playVideoFile("/clips/a.mp4", new RectF(0, 0, 9, 9)));
        assertFalse(manager.playVideoFile(null, new RectF(0, 0, 9, 9)));
        assertFalse(manager.playVideoFile("/clips/a.mp4", null));
        assertFalse(manager.hasVideo());
        // With no video shown there is no rect to update.
        assertFalse(manager.updateVideoRect());
    }

    @Test
    public void theRectIsMappedThroughTheCanvasMatrix() {
        // Maps x to 2x + 5 and y to 2y + 7. The left edge 10 maps to 25 and the top edge 20 maps
        // to 47, giving the translations. The width is 200 * 2 + 1 = 401 and the height is 100 * 2
        // + 1 = 201.
        Matrix zoom = new Matrix();
        zoom.setScale(2, 2);
        zoom.postTranslate(5, 7);
        canvas.setCanvasMatrix(zoom);
        manager.playVideoObject(clip("/clips/a.mp4"));
        assertEquals(401, shown().videoWidth);
        assertEquals(201, shown().videoHeight);
        assertEquals(25, shown().getTranslationX(), 0);
        assertEquals(47, shown().getTranslationY(), 0);

        // setScale resets the matrix, dropping the translation: 200 * 0.5 + 1 = 101 and 100 * 0.5
        // + 1 = 51.
        zoom.setScale(0.5f, 0.5f);
        canvas.setCanvasMatrix(zoom);
        // The matrix is handed over again and the shown video's rect is remapped through it.
        assertTrue(manager.updateVideoRect());
        assertEquals(101, shown().videoWidth);
        assertEquals(51, shown().videoHeight);
    }

    @Test
    public void pauseResumeAndStopPutTheCanvasBack() {
        // Both return false while no video is shown.
        assertFalse(manager.pauseVideo());
        assertFalse(manager.resumeVideo());
        // Gestures are off before playing, so the check below shows that stopping restores the
        // earlier state rather than switching gestures on.
        canvas.setCanvasGestureEnabled(false);
        manager.playVideoObject(clip("/clips/a.mp4"));
        manager.playVideoObject(clip("/clips/b.mp4"));
        assertTrue(manager.pauseVideo());
        assertFalse(manager.isVideoPlaying());
        // Pausing an already paused video returns false, and resuming a playing one (below) does
        // too.
        assertFalse(manager.pauseVideo());
        assertTrue(manager.resumeVideo());
        assertTrue(manager.isVideoPlaying());
        assertFalse(manager.resumeVideo());

        // Stopping removes the view, turns canvas input back on and leaves gestures as they were
        // before playing; a second stop finds nothing and returns false.
        assertTrue(manager.restoreAndStop());
        assertTrue(canvas.isCanvasInputEnabled());
        assertFalse(canvas.isCanvasGestureEnabled());
        assertEquals(0, canvas.getChildCount());
        assertFalse(manager.hasVideo());
        assertFalse(manager.restoreAndStop());
    }
}
