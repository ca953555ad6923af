import static android.view.MotionEvent.ACTION_CANCEL;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_HOVER_ENTER;
import static android.view.MotionEvent.ACTION_HOVER_EXIT;
import static android.view.MotionEvent.ACTION_HOVER_MOVE;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_UP;
import static android.view.MotionEvent.ACTION_UP;
import static android.view.MotionEvent.BUTTON_STYLUS_PRIMARY;
import static android.view.MotionEvent.TOOL_TYPE_ERASER;
import static android.view.MotionEvent.TOOL_TYPE_FINGER;
import static android.view.MotionEvent.TOOL_TYPE_STYLUS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;

import com.ideaworks3d.marmalade.LoaderActivity;
import com.samsung.spen.lib.input.SPenEventLibrary;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NTStylusTest {
	private static final int SECOND = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	private View surface;

	@Before
	public void start() {
		LoaderActivity.m_Activity = null;
		surface = Robolectric.buildActivity(LoaderActivity.class).setup().get().getCurrentFocus();
		new NTStylus().NTStylusInitialise();
		ShadowNTStylus.received.clear();
	}

	/** Pointers get the ids 0, 1, ... in the order of their x, y pairs. */
	private static MotionEvent event(int action, int tool, int buttons, float... xy) {
		int n = xy.length / 2;
		PointerProperties[] props = new PointerProperties[n];
		PointerCoords[] coords = new PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new PointerProperties();
			props[i].id = i;
			props[i].toolType = tool;
			coords[i] = new PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		int source = tool == TOOL_TYPE_FINGER ? InputDevice.SOURCE_TOUCHSCREEN : InputDevice.SOURCE_STYLUS;
		return MotionEvent.obtain(0, 0, action, n, props, coords, 0, buttons, 1, 1, 0, 0, source, 0);
	}

	private void touch(int action, int tool, int buttons, float... xy) {
		surface.dispatchTouchEvent(event(action, tool, buttons, xy));
	}

	private void hover(int action, int buttons, float x, float y) {
		surface.dispatchGenericMotionEvent(event(action, TOOL_TYPE_STYLUS, buttons, x, y));
	}

	private static void assertReceived(String... events) {
		assertEquals(Arrays.asList(events), ShadowNTStylus.received);
	}

	@Test
	public void fingerTouchesReachTheNativeSide() {
		touch(ACTION_DOWN, TOOL_TYPE_FINGER, 0, 10, 20);
		touch(ACTION_POINTER_DOWN | SECOND, TOOL_TYPE_FINGER, 0, 10, 20, 30, 40);
		touch(ACTION_MOVE, TOOL_TYPE_FINGER, 0, 11, 21, 31, 41);
		touch(ACTION_POINTER_UP | SECOND, TOOL_TYPE_FINGER, 0, 11, 21, 32, 42);
		touch(ACTION_UP, TOOL_TYPE_FINGER, 0, 12, 22);
		touch(ACTION_DOWN, TOOL_TYPE_FINGER, 0, 50, 60);
		touch(ACTION_CANCEL, TOOL_TYPE_FINGER, 0, 51, 61);
		assertReceived("0 0 1 10.0 20.0", "1 0 1 30.0 40.0", "0 0 2 11.0 21.0", "1 0 2 31.0 41.0",
				"1 0 0 32.0 42.0", "0 0 0 12.0 22.0", "0 0 1 50.0 60.0", "0 0 3 51.0 61.0");
	}

	@Test
	public void penAndEraserTouchesReachTheNativeSide() {
		touch(ACTION_DOWN, TOOL_TYPE_STYLUS, 0, 10, 20);
		touch(ACTION_MOVE, TOOL_TYPE_STYLUS, 0, 11, 21);
		touch(ACTION_UP, TOOL_TYPE_STYLUS, 0, 12, 22);
		touch(ACTION_DOWN, TOOL_TYPE_ERASER, 0, 30, 40);
		touch(ACTION_UP, TOOL_TYPE_ERASER, 0, 31, 41);
		assertReceived("0 1 1 10.0 20.0", "0 1 2 11.0 21.0", "0 1 0 12.0 22.0", "0 2 1 30.0 40.0", "0 2 0 31.0 41.0");
	}

	@Test
	public void sideButtonWhileTouchingReachesTheNativeSide() {
		touch(ACTION_DOWN, TOOL_TYPE_STYLUS, BUTTON_STYLUS_PRIMARY, 10, 20);
		touch(ACTION_MOVE, TOOL_TYPE_STYLUS, BUTTON_STYLUS_PRIMARY, 11, 21);
		touch(ACTION_MOVE, TOOL_TYPE_STYLUS, 0, 12, 22);
		assertReceived("0 3 1 0.0 0.0", "0 1 1 10.0 20.0", "0 1 2 11.0 21.0", "0 3 0 0.0 0.0", "0 1 2 12.0 22.0");
	}

	@Test
	public void hoverReachesTheNativeSide() {
		hover(ACTION_HOVER_ENTER, 0, 10, 20);
		hover(ACTION_HOVER_MOVE, 0, 11, 21);
		hover(ACTION_HOVER_EXIT, 0, 12, 22);
		assertReceived("0 4 4 10.0 20.0", "0 4 6 11.0 21.0", "0 4 5 12.0 22.0");
	}

	@Test
	public void hoverWithTheSideButtonReachesTheNativeSideOnce() {
		hover(ACTION_HOVER_MOVE, BUTTON_STYLUS_PRIMARY, 11, 21);
		hover(ACTION_HOVER_MOVE, BUTTON_STYLUS_PRIMARY, 12, 22);
		hover(ACTION_HOVER_MOVE, 0, 13, 23);
		assertReceived("0 4 6 11.0 21.0", "0 4 6 12.0 22.0", "0 4 6 13.0 23.0");
	}

	@Test
	public void hoverIconsOnlyWhereTheDeviceShowsThem() {
		assertTrue(SPenEventLibrary.isHoverListenerSupport());
		assertFalse(SPenEventLibrary.isHoverIconSupport(surface.getContext()));
		shadowOf(surface.getContext().getPackageManager()).setSystemFeature("com.samsung.spen.feature.hover_icon", true);
		assertTrue(SPenEventLibrary.isHoverIconSupport(surface.getContext()));
	}
}
