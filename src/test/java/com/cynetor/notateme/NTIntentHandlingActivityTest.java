/*
 * Opens files through NTIntentHandlingActivity the way a VIEW intent would, from file URIs or from
 * content URIs faked on Robolectric's content resolver, and checks what lands in the app's OpenIn
 * folder. A recognised file is copied there under its name, with an extension taken from its type
 * or contents. The activity then finishes with RESULT_OK and starts Main with CLEAR_TOP. Anything
 * else finishes with RESULT_CANCELED and copies nothing.
 */
package com.cynetor.notateme;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class NTIntentHandlingActivityTest {
    /**
     * The XML, ZIP and NAS samples each map to their own extension: .xml, .mxl and .nas.
     */
    private static final byte[] XML = "<?xml version=\"1.0\"?><score-partwise/>".getBytes();
    private static final byte[] ZIP = {0x50, 0x4B, 0x03, 0x04, 0x14, 0x00};
    private static final byte[] NAS = "NASProject\0 score".getBytes();
    /**
     * This type says nothing about the format, so the contents decide.
     */
    private static final String ANY = "application/octet-stream";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Folder the handler copies imported files into.
     */
    private final File openIn = new File(app.getFilesDir(), "OpenIn");

    private Activity openIn(Uri uri, String type) {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type);
        // Resolves through the manifest first, so a wrong intent filter fails here rather than
        // inside the handler.
        String handler = app.getPackageManager().resolveActivity(view, 0).activityInfo.name;
        assertEquals(NTIntentHandlingActivity.class.getName(), handler);
        return Robolectric.buildActivity(NTIntentHandlingActivity.class, view).setup().get();
    }

    private Activity openFile(String name, byte[] data, String type) throws IOException {
        File file = temp.newFile(name);
        Files.write(file.toPath(), data);
        return openIn(Uri.fromFile(file), type);
    }

    private Activity openContent(String name, byte[] data, String type) {
        // Each URI is keyed by the type's hash, and the bytes and cursor are registered for that
        // URI.
        Uri uri = Uri.parse("content://com.example.files/" + type.hashCode());
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        resolver.registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(data));
        // Stands in for the display-name query: a single row whose only column, DISPLAY_NAME,
        // holds name, which may be null.
        resolver.setCursor(uri, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                return column.equals(OpenableColumns.DISPLAY_NAME) ? 0 : -1;
            }

            @Override
            public String getString(int column) {
                return name;
            }

            @Override
            public void close() {
            }
        });
        return openIn(uri, type);
    }

    private byte[] imported(String name) throws IOException {
        return Files.readAllBytes(new File(openIn, name).toPath());
    }

    @Test
    public void importsAFileAndBringsMainForward() throws IOException {
        Activity handler = openFile("Song.xml", XML, "text/xml");
        assertArrayEquals(XML, imported("Song.xml"));
        assertEquals(Activity.RESULT_OK, shadowOf(handler).getResultCode());
        assertTrue(handler.isFinishing());

        Intent next = shadowOf(handler).getNextStartedActivity();
        // Exactly CLEAR_TOP, with no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
        // The intent resolves to an activity alias whose target is Main.
        assertEquals(Main.class.getName(), app.getPackageManager().resolveActivity(next, 0).activityInfo.targetActivity);
    }

    @Test
    public void findsTheTypeFromTheContent() throws IOException {
        // The names have no extension and ANY gives no hint, so each extension comes from the
        // bytes.
        openFile("Project", NAS, ANY);
        openFile("Archive", ZIP, ANY);
        openFile("Document", XML, ANY);
        assertArrayEquals(NAS, imported("Project.nas"));
        assertArrayEquals(ZIP, imported("Archive.mxl"));
        assertArrayEquals(XML, imported("Document.xml"));
    }

    @Test
    public void importsContentByTypeNameOrContent() throws IOException {
        // Tune gets .mxl and Song.xml keeps its name. With a null display name, the file is called
        // NT_NO_FILE_NAME and the NAS contents give it .nas.
        openContent("Tune", ZIP, "application/vnd.recordare.musicxml");
        openContent("Song.xml", XML, "application/vnd.recordare.musicxml+xml");
        openContent(null, NAS, ANY);
        assertArrayEquals(ZIP, imported("Tune.mxl"));
        assertArrayEquals(XML, imported("Song.xml"));
        assertArrayEquals(NAS, imported("NT_NO_FILE_NAME.nas"));
    }

    @Test
    public void cancelsAnUnrecognisedOrUnreadableFile() throws IOException {
        // Plain text matches none of the known formats.
        Activity handler = openFile("notes.txt", "plain text".getBytes(), ANY);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(handler).getResultCode());
        assertTrue(handler.isFinishing());
        assertNull(shadowOf(handler).getNextStartedActivity());
        // A file URI that does not exist cannot be read, and that also cancels.
        handler = openIn(Uri.fromFile(new File(temp.getRoot(), "Gone.xml")), "text/xml");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(handler).getResultCode());
        assertNull(shadowOf(handler).getNextStartedActivity());
        // Neither cancelled import leaves a file behind.
        assertEquals(0, openIn.list().length);
    }
}
