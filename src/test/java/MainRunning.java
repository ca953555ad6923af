import com.cynetor.notateme.Main;
import com.cynetor.notateme.NTDropboxSyncActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The bridges' tests start here: a fresh Main, as the engine's native side finds it. */
@RunWith(RobolectricTestRunner.class)
public abstract class MainRunning {
    protected Main main;

    @Before
    public void startMain() {
        NTDropboxSyncActivity.singleton = null;
        main = Robolectric.buildActivity(Main.class).setup().get();
    }
}
