/*
 * Tests NTDropboxSync's calls by their return codes against two app folders: a local scores
 * folder, and a folder whose files the sync calls treat as the Dropbox's. Each test starts linked
 * and synced. A file is opened or created, copied, then closed, and only one file is open at a
 * time.
 */
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dropbox.sync.android.DbxLinkActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class NTDropboxSyncTest extends MainRunning {
    // NTDROPBOXSYNC_* codes
    private static final int SUCCESS = 0, NOFILESYSTEM = 2, UNCHANGED = 3, CHANGED = 5, LOCALFILENOTFOUND = 6,
            FILENOTOPEN = 7, WRONGFILEOPEN = 8, FILEOUTOFDATE = 10, FILEALREADYEXISTS = 11, FILENOTFOUND = 12,
            NOTFILE = 13, NOTSYNCED = 14, IOEXCEPTION = 16;

    private final NTDropboxSync sync = new NTDropboxSync();
    private File local;
    /**
     * The folder the tests write to and read from as the Dropbox's contents, where uploads, moves
     * and deletes are checked.
     */
    private File dropbox;

    @Before
    public void link() {
        // The sync is given /scores/, and the test keeps its scores under files/scores, where
        // copies to and from the Dropbox are read and written.
        sync.NTDropboxSyncInitialise("/scores/");
        local = new File(main.getFilesDir(), "scores");
        local.mkdirs();
        dropbox = main.getDir("dropbox", 0);
        relink();
        // Idling the main looper lets the first sync finish, so each test begins with calls
        // answering SUCCESS rather than NOTSYNCED.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Links the way a user would. The link request starts an activity for result on Main, the link
     * screen is built from that intent, and its result code is handed back to Main. The request
     * must be read after NTDropboxSyncRequestLink, or there is no started activity to take.
     */
    private void relink() {
        sync.NTDropboxSyncRequestLink();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity screen = Robolectric.buildActivity(DbxLinkActivity.class, request).setup().get();
        shadowOf(main).receiveResult(request, shadowOf(screen).getResultCode(), null);
    }

    private static void write(File dir, String name, String text) throws IOException {
        Files.write(new File(dir, name).toPath(), text.getBytes());
    }

    private static String read(File dir, String name) throws IOException {
        return new String(Files.readAllBytes(new File(dir, name).toPath()));
    }

    @Test
    public void linksAndUnlinks() {
        assertTrue(sync.NTDropboxSyncHasLinkedAccount());
        assertEquals(SUCCESS, sync.NTDropboxSyncListFiles());
        sync.NTDropboxSyncUnlink();
        assertFalse(sync.NTDropboxSyncHasLinkedAccount());
        assertEquals(NOFILESYSTEM, sync.NTDropboxSyncListFiles());
        relink();
        assertTrue(sync.NTDropboxSyncHasLinkedAccount());
        // Once relinked, calls answer NOTSYNCED until the looper runs the sync.
        assertEquals(NOTSYNCED, sync.NTDropboxSyncHasSynced());
        assertEquals(NOTSYNCED, sync.NTDropboxSyncListFiles());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SUCCESS, sync.NTDropboxSyncHasSynced());
        assertEquals(SUCCESS, sync.NTDropboxSyncListFiles());
    }

    @Test
    public void uploadsAScore() throws IOException {
        write(local, "a.nas", "score A");
        assertEquals(SUCCESS, sync.NTDropboxSyncCreateFile("a.nas"));
        assertEquals(SUCCESS, sync.NTDropboxSyncCopyFileToDropbox("a.nas"));
        assertEquals(SUCCESS, sync.NTDropboxSyncCloseFile("a.nas"));
        assertEquals("score A", read(dropbox, "a.nas"));
        // Creating the file again fails even after it was closed, since the name now exists in the
        // Dropbox folder.
        assertEquals(FILEALREADYEXISTS, sync.NTDropboxSyncCreateFile("a.nas"));
    }

    @Test
    public void refusesWhatTheOpenFileDoesNotAllow() throws IOException {
        write(local, "a.nas", "score A");
        // No file is open, so copying gives FILENOTOPEN; opening looks in the Dropbox folder,
        // which holds no a.nas, and a folder found there gives NOTFILE.
        assertEquals(FILENOTOPEN, sync.NTDropboxSyncCopyFileToDropbox("a.nas"));
        assertEquals(FILENOTFOUND, sync.NTDropboxSyncOpenFile("a.nas"));
        new File(dropbox, "folder").mkdir();
        assertEquals(NOTFILE, sync.NTDropboxSyncOpenFile("folder"));

        assertEquals(SUCCESS, sync.NTDropboxSyncCreateFile("b.nas"));
        // b.nas was just created and is the open file, so calls naming a.nas are refused, and
        // b.nas itself has no local copy to upload.
        assertEquals(WRONGFILEOPEN, sync.NTDropboxSyncCopyFileToDropbox("a.nas"));
        assertEquals(WRONGFILEOPEN, sync.NTDropboxSyncOpenFile("a.nas"));
        assertEquals(LOCALFILENOTFOUND, sync.NTDropboxSyncCopyFileToDropbox("b.nas"));
    }

    @Test
    public void downloadsAScore() throws IOException {
        write(dropbox, "b.nas", "score B");
        assertEquals(SUCCESS, sync.NTDropboxSyncOpenFile("b.nas"));
        assertEquals(SUCCESS, sync.NTDropboxSyncCopyFileFromDropbox("b.nas"));
        assertEquals(SUCCESS, sync.NTDropboxSyncCloseFile("b.nas"));
        assertEquals("score B", read(local, "b.nas"));
    }

    @Test
    public void retriesADownloadThatFailedLocally() throws IOException {
        write(dropbox, "b.nas", "score B");
        assertEquals(SUCCESS, sync.NTDropboxSyncOpenFile("b.nas"));
        // Deleting the empty local folder makes the download's write fail with IOEXCEPTION; the
        // file stays open, so after mkdirs the same copy call succeeds without reopening.
        local.delete(); // no local folder to write into
        assertEquals(IOEXCEPTION, sync.NTDropboxSyncCopyFileFromDropbox("b.nas"));
        local.mkdirs();
        assertEquals(SUCCESS, sync.NTDropboxSyncCopyFileFromDropbox("b.nas"));
        assertEquals("score B", read(local, "b.nas"));
    }

    @Test
    public void listsTheDropbox() throws IOException {
        assertEquals(0, sync.NTDropboxSyncFileCount());
        write(dropbox, "b.nas", "score B");
        write(dropbox, "a.nas", "score A");
        // The count stays 0 until a listing is taken; the listing is sorted by name, so a.nas
        // comes first although b.nas was written first.
        assertEquals(SUCCESS, sync.NTDropboxSyncListFiles());
        assertEquals(2, sync.NTDropboxSyncFileCount());
        assertEquals("a.nas", sync.NTDropboxSyncFilenameAtIndex(0));
        assertEquals("b.nas", sync.NTDropboxSyncFilenameAtIndex(1));
    }

    @Test
    public void deletesAFile() throws IOException {
        write(dropbox, "a.nas", "score A");
        assertEquals(SUCCESS, sync.NTDropboxSyncDeleteFile("a.nas"));
        assertFalse(new File(dropbox, "a.nas").exists());
        assertEquals(FILENOTFOUND, sync.NTDropboxSyncDeleteFile("a.nas"));
        // An empty name gives NOTFILE, not FILENOTFOUND.
        assertEquals(NOTFILE, sync.NTDropboxSyncDeleteFile(""));
    }

    @Test
    public void movesAFile() throws IOException {
        write(dropbox, "a.nas", "score A");
        write(dropbox, "b.nas", "score B");
        assertEquals(SUCCESS, sync.NTDropboxSyncMoveFile("a.nas", "c.nas"));
        assertEquals("score A", read(dropbox, "c.nas"));
        // a.nas is gone after the move, and moving onto the existing c.nas is refused.
        assertEquals(FILENOTFOUND, sync.NTDropboxSyncMoveFile("a.nas", "d.nas"));
        assertEquals(FILEALREADYEXISTS, sync.NTDropboxSyncMoveFile("b.nas", "c.nas"));
    }

    @Test
    public void tracksChangesMadeElsewhere() throws IOException {
        write(dropbox, "a.nas", "score A");
        assertEquals(SUCCESS, sync.NTDropboxSyncOpenFile("a.nas"));
        assertEquals(UNCHANGED, sync.NTDropboxSyncFileChanged("a.nas"));
        // "score A" is 7 bytes, the total for the opened version.
        assertEquals(7, sync.NTDropboxSyncBytesTotal());
        assertEquals("a.nas", sync.NTDropboxSyncCurrentFilename());

        write(dropbox, "a.nas", "score A, edited");
        assertEquals(CHANGED, sync.NTDropboxSyncFileChanged("a.nas"));
        // "score A, edited" is 15 bytes. Progress reads 100, and downloading is refused as out of
        // date until NTDropboxSyncUpdate brings the open file to the newer version.
        assertEquals(15, sync.NTDropboxSyncBytesTransferred());
        assertEquals(100, sync.NTDropboxSyncProgress());
        assertEquals(FILEOUTOFDATE, sync.NTDropboxSyncCopyFileFromDropbox("a.nas"));

        assertEquals(SUCCESS, sync.NTDropboxSyncUpdate("a.nas"));
        assertEquals(UNCHANGED, sync.NTDropboxSyncFileChanged("a.nas"));
        assertEquals(SUCCESS, sync.NTDropboxSyncCopyFileFromDropbox("a.nas"));
        assertEquals("score A, edited", read(local, "a.nas"));

        assertEquals(SUCCESS, sync.NTDropboxSyncCloseFile("a.nas"));
        // Closing clears the current name and the progress, and change checks then need an open
        // file again.
        assertEquals("", sync.NTDropboxSyncCurrentFilename());
        assertEquals(FILENOTOPEN, sync.NTDropboxSyncFileChanged("a.nas"));
        assertEquals(0, sync.NTDropboxSyncProgress());
    }

    @Test
    public void licenceCheckIsRefused() {
        sync.NTLVLCheckLicense("public key");
        assertEquals(0, sync.NTLVLLicenseResult()); // NTLVL_NOTREADY until the answer comes
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, sync.NTLVLLicenseResult()); // NTLVL_DONTALLOW
    }
}
