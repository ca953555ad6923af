/*
 * Tests NTEmail's return codes and the intents it starts. Each score path is relative to Main's
 * files folder and is first copied into an attachments folder on external storage. The intents
 * carry the URIs of those copies. Email goes through a chooser; viewing a file does not.
 */
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

public class NTEmailTest extends MainRunning {
    // NTEMAIL_* codes
    private static final int SUCCESS = 0, ERROR = 1, EXT_STORAGE_UNAVAILABLE = 2, ATTACHMENT_FILE_EXISTS = 3;

    private final NTEmail email = new NTEmail();
    private File attachments;

    @Before
    public void writeScores() throws IOException {
        // Storage must read as mounted for the copies to be made; the last test switches it to
        // read-only to get EXT_STORAGE_UNAVAILABLE.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        attachments = new File(main.getExternalFilesDir(null), "attachments");
        Files.write(new File(main.getFilesDir(), "a.nas").toPath(), "score A".getBytes());
        Files.write(new File(main.getFilesDir(), "b.xml").toPath(), "score B".getBytes());
    }

    /**
     * The expected URI of a score's copy in the attachments folder, not of the original file.
     */
    private Uri copy(String name) {
        return Uri.fromFile(new File(attachments, name));
    }

    /**
     * Takes the next started activity, checks that it is a chooser, and returns the intent wrapped
     * inside it.
     */
    private Intent chosen() {
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void emailsAScoreWithTwoAttachments() throws IOException {
        assertEquals(SUCCESS, email.NTEmailSendEmail("to@example.com", "Score", "Here it is", "/a.nas", "/b.xml"));
        Intent send = chosen();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("message/rfc822", send.getType());
        assertArrayEquals(new String[] {"to@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // Two files give ACTION_SEND_MULTIPLE, with the stream URIs in the order the paths were
        // passed.
        assertEquals(Arrays.asList(copy("a.nas"), copy("b.xml")), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void sendsAFileToAViewer() throws IOException {
        assertEquals(SUCCESS, email.NTEmailSendFile("/a.nas", "application/pdf"));
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(copy("a.nas"), view.getData());
    }

    @Test
    public void emailsOneFileAndClearsTheLastCopies() throws IOException {
        email.NTEmailSendFile("/a.nas", "application/pdf");
        // Drops the viewer's intent so that chosen() reads the email's chooser.
        shadowOf(main).clearNextStartedActivities();
        assertEquals(SUCCESS, email.NTEmailEmailFile("to@example.com", "", "/b.xml"));
        Intent send = chosen();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // An empty subject adds no subject extra, one file gives ACTION_SEND with a single stream,
        // and the earlier a.nas copy is gone, leaving only b.xml.
        assertFalse(send.hasExtra(Intent.EXTRA_SUBJECT));
        assertEquals(copy("b.xml"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertArrayEquals(new String[] {"b.xml"}, attachments.list());
    }

    @Test
    public void failsWithoutStorageOrFile() throws IOException {
        attachments.getParentFile().mkdirs();
        // An empty file where the attachments folder goes makes the copy fail with
        // ATTACHMENT_FILE_EXISTS.
        Files.write(attachments.toPath(), new byte[0]);
        assertEquals(ATTACHMENT_FILE_EXISTS, email.NTEmailSendFile("/a.nas", "application/pdf"));
        attachments.delete();
        assertEquals(ERROR, email.NTEmailEmailFile("to@example.com", "Score", "/missing.nas"));
        // One missing file out of two fails the whole send.
        assertEquals(ERROR, email.NTEmailSendEmail("", "", "", "/a.nas", "/missing.nas"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertEquals(EXT_STORAGE_UNAVAILABLE, email.NTEmailSendEmail("", "", "", "/a.nas", null));
        // None of the failing calls started an activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
