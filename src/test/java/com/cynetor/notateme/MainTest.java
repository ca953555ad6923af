/*
 * Checks that the launcher resolves to Main and that a new Main registers itself as
 * LoaderActivity.m_Activity and NTDropboxSyncActivity.singleton, with no linked account at start.
 * A second Main is refused while one exists, and a recreated Main takes over the singleton.
 */
package com.cynetor.notateme;

import static org.junit.Assert.*;

import android.content.Intent;

import com.ideaworks3d.marmalade.LoaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    @Test
    public void launcherStartsMainOnce() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.cynetor.notateme");
        String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0).activityInfo.name;
        assertEquals(Main.class.getName(), name);

        // The static singleton outlives a test, so it is cleared first.
        NTDropboxSyncActivity.singleton = null;
        Main main = Robolectric.buildActivity(Main.class, launch).setup().get();
        assertSame(main, LoaderActivity.m_Activity);
        assertSame(main, NTDropboxSyncActivity.singleton);
        assertNotNull(main.getCurrentFocus());
        assertFalse(main.hasLinkedAccount());

        // Creating another Main while the singleton is set throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> Robolectric.buildActivity(Main.class).create());
    }

    @Test
    public void mainIsMadeAgainAfterARotation() {
        NTDropboxSyncActivity.singleton = null;
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
        main.recreate(); // as Android does when the screen turns
        // After a recreate, the singleton is the new instance rather than the old one.
        assertSame(main.get(), NTDropboxSyncActivity.singleton);
    }
}
