/*
 * Gives native code three calls on the running activity: move its task to the back, route the
 * volume keys to music, and report the installing store. Each call goes through the static
 * LoaderActivity.m_Activity, which must be set first.
 */
import android.media.AudioManager;
import android.util.Log;

import com.ideaworks3d.marmalade.LoaderActivity;

class NTAndroid {
    private static final String TAG = "NTAndroid";

    public boolean NTAndroidMoveTaskToBack(boolean nonRoot) {
        return LoaderActivity.m_Activity.moveTaskToBack(nonRoot);
    }

    // Ensures that the volume buttons control the volume of the media stream.
    public void NTAndroidSetVolumeControlStreamMusic() {
        LoaderActivity.m_Activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    public boolean NTAndroidIsAmazonApp() {
        // The installer is looked up for the fixed package name written here, not for whichever
        // package is running.
        String installerPackageName = LoaderActivity.m_Activity.getApplicationContext().getPackageManager().getInstallerPackageName("com.cynetor.notateme");
        if (installerPackageName != null) {
            if (installerPackageName.equals("com.android.vending")) {
                Log.v(TAG, "NTAndroidIsAmazonApp: InstallerPackageName: " + installerPackageName);
                return false;
            }
            else if (installerPackageName.equals("com.amazon.venezia")) {
                Log.v(TAG, "NTAndroidIsAmazonApp: InstallerPackageName: " + installerPackageName);
                return true;
            }
        }
        // Any installer other than the two checked above, including none at all (null), is
        // reported as true.
        return true;
    }
}
