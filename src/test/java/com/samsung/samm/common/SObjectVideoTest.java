/*
 * Checks SObjectVideo. A file path with a video MIME type, plus a rect and a thumbnail, make valid
 * data. Thumbnails come from a bitmap or an image file. copyObject keeps both paths, and
 * changeObject takes another video's style, URL and a copy of its thumbnail. Styles and sources
 * that do not fit are refused.
 */
package com.samsung.samm.common;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;

import com.samsung.samm.lib.media.BitmapFiles;
import com.samsung.samm.lib.media.ShadowImageBitmapFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowImageBitmapFactory.class)
public class SObjectVideoTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void holdsASourceAndThumbnailAndCopiesAndChanges() throws Exception {
        String clip = dir.newFile("clip.mp4").getPath();
        // Robolectric's retriever reports video/mp4 for this path, which setVideoPath needs.
        ShadowMediaMetadataRetriever.addMetadata(clip,
                MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/mp4");
        SObjectVideo video = new SObjectVideo();
        assertTrue(video.setVideoPath(clip));
        video.setRect(new RectF(10, 20, 110, 220));
        Bitmap thumb = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // A path and a rect alone are not valid; the thumbnail completes the data.
        assertFalse(video.isValidVideoData());
        assertTrue(video.setThumbnailImageBitmap(thumb));
        assertTrue(video.isValidVideoData());
        // quality 1: half the size asked for
        assertEquals(200, video.getThumbnailImageBitmap(400, 300).getWidth());

        String png = dir.getRoot() + "/thumb.png";
        BitmapFiles.saveAsPng(png, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        // Loading a thumbnail from a file recycles the bitmap it replaces.
        assertTrue(video.setThumbnailImagePath(png));
        assertTrue(thumb.isRecycled());
        assertEquals(40, video.getThumbnailImageBitmap().getWidth());

        SObjectVideo copy = (SObjectVideo) video.copyObject();
        assertEquals(video.getVideoPath(), copy.getVideoPath());
        assertEquals(png, copy.getThumbnailImagePath());

        SObjectVideo url = new SObjectVideo();
        assertTrue(url.setStyle(SObjectVideo.SAMM_VIDEOSTYLE_URL));
        assertTrue(url.setVideoURL("http://localhost/v"));
        url.setThumbnailImageBitmap(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        // The URL style reads back as 1, the path is cleared, and the thumbnail bitmap is copied
        // rather than shared.
        assertTrue(video.changeObject(url));
        assertEquals(1, video.getStyle());
        assertEquals("http://localhost/v", video.getVideoURL());
        assertNull(video.getVideoPath());
        assertNotSame(url.getThumbnailImageBitmap(), video.getThumbnailImageBitmap());
    }

    @Test
    public void refusesWrongStylesAndSources() throws Exception {
        SObjectVideo video = new SObjectVideo();
        assertFalse(video.setStyle(7));
        // The default style refuses a URL, and a text file is refused as a thumbnail.
        assertFalse(video.setVideoURL("http://localhost/v"));
        assertFalse(video.setThumbnailImagePath(dir.newFile("note.txt").getPath()));
        assertTrue(video.setStyle(SObjectVideo.SAMM_VIDEOSTYLE_CUSTOM));
        // Custom style is valid with no source, but it takes no thumbnail bitmap.
        assertTrue(video.isValidVideoData());
        assertFalse(video.setThumbnailImageBitmap(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)));
        // Only another video can be copied in.
        assertFalse(video.changeObject(new SObjectText()));
    }
}
