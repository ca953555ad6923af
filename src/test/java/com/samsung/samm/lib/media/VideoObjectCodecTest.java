/*
 * Round-trips SObjectVideo through VideoObjectCodec: writeTo gives bytes that readFrom restores
 * into a new object, including rect, path or URL, style and the content id temp value.
 * getVideoFormat turns the MIME type from the media retriever into a format number. prepare checks
 * that a video has a rect and a playable source, and readFrom rejects data whose first byte has
 * been changed.
 */
package com.samsung.samm.lib.media;

import static org.junit.Assert.*;

import android.graphics.RectF;
import android.media.MediaMetadataRetriever;

import com.samsung.samm.common.SObjectVideo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoObjectCodecTest {
    /**
     * Temp-data key for the content id; writeTo gives null until it is set.
     */
    private static final String CONTENT_ID = "SAMM___LIBRARY___CONTENT___ID___KEY";

    @Rule public TemporaryFolder dir = new TemporaryFolder();

    private String clip(String name, String mime) throws Exception {
        String path = dir.newFile(name).getPath();
        // Robolectric's retriever reports this MIME type for the path.
        ShadowMediaMetadataRetriever.addMetadata(path,
                MediaMetadataRetriever.METADATA_KEY_MIMETYPE, mime);
        return path;
    }

    @Test
    public void writesAndReadsBackAVideoObject() throws Exception {
        SObjectVideo video = new SObjectVideo();
        // An upper-case extension is accepted.
        video.setVideoPath(clip("clip.MP4", "video/mp4"));
        video.setRect(new RectF(1.5f, 2, 30, 40));
        VideoObjectCodec codec = new VideoObjectCodec(null, video);
        assertNull(codec.writeTo(null, 0, 0));

        video.putTempData(CONTENT_ID, 7);
        byte[] data = codec.writeTo(null, 0, 0);

        SObjectVideo read = new SObjectVideo();
        // readFrom returns the number of bytes it used, here all of them.
        assertEquals(data.length, new VideoObjectCodec(null, read).readFrom(data, 0));
        assertEquals(new RectF(1.5f, 2, 30, 40), read.getRect());
        assertEquals(video.getVideoPath(), read.getVideoPath());
        assertEquals(7, read.getTempIntData(CONTENT_ID, -1));

        SObjectVideo url = new SObjectVideo();
        url.setStyle(SObjectVideo.SAMM_VIDEOSTYLE_URL);
        url.setVideoURL("http://localhost/v");
        url.setRect(new RectF(0, 0, 5, 5));
        url.putTempData(CONTENT_ID, 3);
        SObjectVideo readUrl = new SObjectVideo();
        // URL-style videos round-trip with their style and URL.
        new VideoObjectCodec(null, readUrl).readFrom(new VideoObjectCodec(null, url).writeTo(null, 0, 0), 0);
        assertEquals(1, readUrl.getStyle());
        assertEquals("http://localhost/v", readUrl.getVideoURL());
    }

    @Test
    public void preparesOnlyPlayableSourcesAndRefusesForeignData() throws Exception {
        // 3gpp gives 3, while avi, an audio MIME type, a bare "video/" and a file the retriever
        // throws on all give 0.
        assertEquals(3, VideoObjectCodec.getVideoFormat(clip("a.3gp", "video/3gpp")));
        assertEquals(0, VideoObjectCodec.getVideoFormat(clip("a.avi", "video/avi")));
        assertEquals(0, VideoObjectCodec.getVideoFormat(clip("b.mp4", "audio/mp4")));
        assertEquals(0, VideoObjectCodec.getVideoFormat(clip("c.mp4", "video/")));
        // A file the media framework cannot open, as a device's retriever refuses it
        String broken = dir.newFile("e.mp4").getPath();
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(broken), new RuntimeException("setDataSource failed"));
        assertEquals(0, VideoObjectCodec.getVideoFormat(broken));

        SObjectVideo video = new SObjectVideo();
        VideoObjectCodec codec = new VideoObjectCodec(null, video);
        // prepare needs both a rect and a playable path, and webm passes.
        assertFalse(codec.prepare(1));
        video.setRect(new RectF(0, 0, 5, 5));
        assertFalse(codec.prepare(1));
        video.setVideoPath(clip("d.webm", "video/webm"));
        assertTrue(codec.prepare(1));

        video.putTempData(CONTENT_ID, 1);
        byte[] data = codec.writeTo(null, 0, 0);
        // A first byte of 5 makes readFrom refuse the data with -1.
        data[0] = 5;
        assertEquals(-1, new VideoObjectCodec(null, new SObjectVideo()).readFrom(data, 0));
    }
}
