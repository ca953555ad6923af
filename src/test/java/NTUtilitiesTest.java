/*
 * Checks that NTUtilities reports the screen density and pixels per inch, and that it sets and
 * clears keep-screen-on on the focused view of the main activity that MainRunning provides.
 */
import static org.junit.Assert.*;

import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class NTUtilitiesTest extends MainRunning {
    private final NTUtilities utilities = new NTUtilities();

    @Test
    @Config(qualifiers = "xhdpi")
    public void givesDensityAndPpi() {
        // Under the xhdpi qualifier the density is 320, and both ppi axes report that same value.
        assertEquals(320, utilities.NTUtilitiesScreenDensity());
        assertEquals(320f, utilities.NTUtilitiesPPIx(), 0f);
        assertEquals(320f, utilities.NTUtilitiesPPIy(), 0f);
    }

    @Test
    public void keepsTheScreenOnAndOff() {
        View surface = main.getCurrentFocus();
        utilities.NTUtilitiesPreventSleep();
        assertTrue(surface.getKeepScreenOn());
        utilities.NTUtilitiesAllowSleep();
        assertFalse(surface.getKeepScreenOn());
    }
}
