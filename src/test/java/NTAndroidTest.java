/*
 * Checks NTAndroid against Main: moving the task back, setting music as the volume stream, and a
 * store check based on the installer name.
 */
import static org.junit.Assert.*;

import android.content.pm.PackageManager;
import android.media.AudioManager;

import org.junit.Test;

public class NTAndroidTest extends MainRunning {
    private final NTAndroid android = new NTAndroid();

    @Test
    public void movesTaskToBackAndSetsTheVolumeStream() {
        assertTrue(android.NTAndroidMoveTaskToBack(true));
        android.NTAndroidSetVolumeControlStreamMusic();
        assertEquals(AudioManager.STREAM_MUSIC, main.getVolumeControlStream());
    }

    @Test
    public void tellsWhichStoreInstalledTheApp() {
        PackageManager packages = main.getPackageManager();
        assertTrue(android.NTAndroidIsAmazonApp());
        // Before this line no installer is set and the check answers true; naming
        // com.android.vending as the installer makes it answer false.
        packages.setInstallerPackageName("com.cynetor.notateme", "com.android.vending");
        assertFalse(android.NTAndroidIsAmazonApp());
    }
}
