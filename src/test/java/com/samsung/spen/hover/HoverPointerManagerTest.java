/*
 * Checks which hover icon a canvas shows for each canvas mode, pointer mode, selection handle,
 * scroll edge and pen-button state, running under Robolectric. Each test feeds hover events
 * through the canvas's dispatchHoverEvent and reads the result back from the shared
 * HoverIconController: the current icon id, and the drawable registered under that id. Setup turns
 * on the hover-icon system feature in the shadow package manager, then builds the canvas and puts
 * its pointer in mode 2. The helpers wrap event building, icon lookup and one enter/exit round
 * trip so that the tests only state positions and expected results.
 */
package com.samsung.spen.hover;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RotateDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.samm.common.SObjectStroke;
import com.samsung.spen.canvas.StandInCanvas;
import com.samsung.spen.engine.drawable.HoverDrawableFactory;
import com.samsung.spen.lib.input.core.HoverIconController;
import com.samsung.spensdk.applistener.CustomHoverPointerSettingListener;
import com.samsung.spensdk.applistener.SPenHoverListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HoverPointerManagerTest {
	/**
	 * System feature that setup switches on; refusedWithoutHoverIcons switches it off and expects
	 * every custom-icon call to be refused.
	 */
	private static final String HOVER_ICON = "com.samsung.spen.feature.hover_icon";
	private static final int ENTER = MotionEvent.ACTION_HOVER_ENTER, MOVE = MotionEvent.ACTION_HOVER_MOVE,
			EXIT = MotionEvent.ACTION_HOVER_EXIT;
	/**
	 * Every helper below reads the icon through this controller: first the current id, then the
	 * drawable stored for that id.
	 */
	private final HoverIconController icons = HoverIconController.getInstance();
	/**
	 * Listener method names in call order; two tests compare its toString, and
	 * refusedWithoutHoverIcons expects it to stay empty.
	 */
	private final List<String> calls = new ArrayList<String>();
	private StandInCanvas canvas;
	private HoverPointerControl pointer;

	/**
	 * The feature flag is set before the canvas is built, and pointer mode 2 is the starting state
	 * that every test assumes unless it changes it.
	 */
	@Before
	public void pointerMode2() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(HOVER_ICON, true);
		canvas = new StandInCanvas(RuntimeEnvironment.getApplication());
		pointer = canvas.getHoverPointer();
		pointer.setPointerMode(2);
	}

	private void hover(int action, float x, float y, int buttons) {
		// Down time, event time and meta state are all 0; the button state is set on the next line
		// because this obtain overload takes no buttons.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		event.setButtonState(buttons);
		canvas.dispatchHoverEvent(event);
	}

	private Drawable shown() {
		// Takes the id the controller currently shows and asks for the drawable registered under
		// it.
		return icons.getCustomHoveringIcon(icons.getHoveringIcon());
	}

	private int color() {
		// Throws ClassCastException if the current icon is not a ShapeDrawable, so callers use it
		// only where a shape icon is expected.
		return ((ShapeDrawable) shown()).getPaint().getColor();
	}

	private float resizeAngle() {
		// The starting angle of the rotated drawable gives the direction of the resize arrow shown
		// over a selection handle.
		return ((RotateDrawable) shown()).getFromDegrees();
	}

	// Each enter then exit gives the mode's icon, then the standard icon again.
	private Drawable enterExit() {
		// (160, 235) lies away from every scroll edge: hoverScrollInEachDirectionAndItsEnd starts
		// scrolling at x 99 or 230 and at y 99 or 371.
		hover(ENTER, 160, 235, 0);
		Drawable drawable = shown();
		hover(EXIT, 160, 235, 0);
		// Id 1 is the icon left after every exit, and it is also the id expected when hover icons
		// are refused.
		assertEquals(1, icons.getHoveringIcon());
		return drawable;
	}

	@Test
	public void iconForEachCanvasModeOnHoverEnter() {
		// Each info gets its own colour so the icon shows which one it came from: the default mode
		// draws in red, mode 14 in green, and mode 3 ignores all three and draws in black.
		canvas.getStrokeInfo().setStrokeColor(Color.RED);
		canvas.getTextInfo().setTextColor(Color.BLUE);
		canvas.getFillingInfo().setFillingColor(Color.GREEN);
		Drawable stroke = enterExit();
		assertTrue(((ShapeDrawable) stroke).getShape() instanceof OvalShape);
		assertEquals(Color.RED, ((ShapeDrawable) stroke).getPaint().getColor());
		canvas.setCanvasMode(11);
		assertTrue(((ShapeDrawable) enterExit()).getShape() instanceof OvalShape);
		canvas.setCanvasMode(12);
		assertTrue(((ShapeDrawable) enterExit()).getShape() instanceof RectShape);
		canvas.setCanvasMode(14);
		Drawable filling = enterExit();
		assertTrue(((ShapeDrawable) filling).getShape() instanceof RoundRectShape);
		assertEquals(Color.GREEN, ((ShapeDrawable) filling).getPaint().getColor());
		canvas.setCanvasMode(3);
		Drawable standard = enterExit();
		assertEquals(Color.BLACK, ((ShapeDrawable) standard).getPaint().getColor());
		// Move and picker modes come before the canvas mode.
		canvas.setMoveMode(true);
		assertEquals(Color.DKGRAY, ((ShapeDrawable) enterExit()).getPaint().getColor());

		// Scroll mode 1: the pen's icon once the icon is pending, the eraser's after.
		canvas.setMoveMode(false);
		canvas.setCanvasMode(10);
		// Scroll mode 2 is refused while 1 is accepted; the pending flag set next is consumed by
		// the first enter.
		assertFalse(pointer.setScrollMode(2));
		assertTrue(pointer.setScrollMode(1));
		pointer.setIconPending(true);
		assertTrue(enterExit() instanceof ShapeDrawable);
		hover(ENTER, 160, 235, 0);
		// The pending icon was used up by the enter/exit just above, so this second enter shows id
		// 19 instead of a shape.
		assertEquals(19, icons.getHoveringIcon());
		// Pointer mode 3 asks the canvas to draw the pen.
		pointer.setPointerMode(3);
		pointer.setScrollMode(0);
		// In pointer mode 3 the icon is a 100-pixel-wide bitmap rather than a shape.
		assertEquals(100, ((BitmapDrawable) enterExit()).getBitmap().getWidth());
	}

	@Test
	public void settingListenerChoosesTheIcon() {
		Drawable mine = new HoverDrawableFactory().getMoveDrawable(true);
		// The proxy stands in for the app's listener: it logs each hook and returns its own
		// drawable only from the text hook.
		pointer.setCustomSettingListener((CustomHoverPointerSettingListener) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { CustomHoverPointerSettingListener.class },
				(proxy, method, args) -> {
					calls.add(method.getName());
					// Every other hook returns its last argument unchanged, so the pointer keeps
					// the icon it offered.
					return method.getName().equals("onHoverPointerForText") ? mine : args[args.length - 1];
				}));
		canvas.setCanvasMode(12);
		// Canvas mode 12 goes through the text hook, so the listener's drawable is shown itself,
		// not a copy.
		assertSame(mine, enterExit());
		canvas.setColorPickerMode(true);
		// Picker mode takes precedence over the canvas mode; the picker hook hands back the
		// offered shape.
		assertTrue(enterExit() instanceof ShapeDrawable);
		// Exactly three hook calls are expected, one each for stroke, text and picker, in this
		// order.
		assertEquals("[onHoverPointerForStroke, onHoverPointerForText, onHoverPointerForPicker]", calls.toString());
	}

	@Test
	public void customIconAndDrawableInPointerMode1() {
		// Ids 0 and 20 are refused and 19 is accepted; pointer mode 1 then shows the accepted id
		// on enter.
		assertFalse(pointer.setCustomIcon(0));
		assertFalse(pointer.setCustomIcon(20));
		assertTrue(pointer.setCustomIcon(19));
		pointer.setPointerMode(1);
		hover(ENTER, 160, 235, 0);
		assertEquals(19, icons.getHoveringIcon());
		hover(EXIT, 160, 235, 0);
		Drawable mine = new HoverDrawableFactory().getDefaultDrawable(true);
		assertTrue(pointer.setCustomDrawable(mine));
		hover(ENTER, 160, 235, 0);
		// The custom drawable is registered under whatever id is current here; the test keeps that
		// id to check that exit removes the registration.
		int id = icons.getHoveringIcon();
		assertSame(mine, shown());
		hover(EXIT, 160, 235, 0);
		assertNull(icons.getCustomHoveringIcon(id));
		assertEquals(1, icons.getHoveringIcon());
	}

	@Test
	public void selectionHandlesChangeTheIconAndTolerance() {
		// With nothing selected, canvas mode 1 shows icon 19 even over the place where the stroke
		// will later sit.
		canvas.setCanvasMode(1);
		hover(ENTER, 160, 235, 0);
		hover(MOVE, 160, 200, 0);
		assertEquals(19, icons.getHoveringIcon());
		hover(EXIT, 160, 200, 0);

		SObjectStroke stroke = new SObjectStroke();
		// The box runs from x 120 to 200 and y 160 to 240, so its centre is (160, 200) and its
		// handles sit at the corners and edge midpoints.
		stroke.setRect(new RectF(120, 160, 200, 240));
		canvas.getObjectManager().addObject(stroke);
		canvas.getObjectManager().selectObject(stroke);
		hover(ENTER, 160, 235, 0);
		hover(MOVE, 160, 200, 0);
		// Over the body of the selected box the icon is 5 and the tolerance stays 10.
		assertEquals(5, icons.getHoveringIcon());
		assertEquals(10, canvas.getSelectBoxTolerance());
		// (198, 242) is within reach of the bottom-right corner (200, 240): a 45-degree arrow, and
		// the tolerance widens to 20.
		hover(MOVE, 198, 242, 0);
		assertEquals(45, resizeAngle(), 0);
		assertEquals(20, canvas.getSelectBoxTolerance());
		hover(MOVE, 160, 155, 0);
		assertEquals(90, resizeAngle(), 0);
		hover(MOVE, 215, 200, 0);
		assertEquals(0, resizeAngle(), 0);
		hover(MOVE, 120, 245, 0);
		assertEquals(135, resizeAngle(), 0);
		// Within 20 of the edge after a handle, beyond 10 once back outside.
		hover(MOVE, 160, 258, 0);
		assertEquals(90, resizeAngle(), 0);
		// y 300 is 60 below the edge, which drops the handle and resets the tolerance to 10.
		hover(MOVE, 160, 300, 0);
		assertEquals(19, icons.getHoveringIcon());
		assertEquals(10, canvas.getSelectBoxTolerance());
		// y 255 is 15 below the edge: more than the restored 10, so no handle is shown even though
		// a moment ago 18 was close enough.
		hover(MOVE, 160, 255, 0);
		assertEquals(19, icons.getHoveringIcon());
		hover(EXIT, 160, 255, 0);

		// Turned 30 degrees clockwise, the handles turn with it; zoomed, the box follows the zoom.
		stroke.setRotateAngle(30);
		canvas.getObjectManager().updateObject(stroke);
		hover(ENTER, 160, 235, 0);
		// Turning the top-mid handle (160, 160) 30 degrees clockwise about the centre (160, 200)
		// puts it at about (180, 165.4), and its arrow becomes 90 + 30 = 120.
		hover(MOVE, 180, 165, 0);
		assertEquals(120, resizeAngle(), 0.01);
		// The top-left corner (120, 160) turns to about (145.4, 145.4); the diagonal arrow becomes
		// 45 + 30 = 75.
		hover(MOVE, 145, 145, 0);
		assertEquals(75, resizeAngle(), 0.01);
		hover(EXIT, 145, 145, 0);
		stroke.setRotateAngle(0);
		canvas.getObjectManager().updateObject(stroke);
		canvas.setZoomScale(1.25f);
		hover(ENTER, 160, 235, 0);
		// (121, 161) is the unzoomed top-left corner and (200, 270) lies below the unzoomed box;
		// at zoom 1.25 their icons are the other way round.
		hover(MOVE, 121, 161, 0);
		assertEquals(19, icons.getHoveringIcon());
		hover(MOVE, 200, 270, 0);
		assertEquals(5, icons.getHoveringIcon());

		// The tolerance setter is reached through the concrete HoverPointerManager type.
		assertTrue(((HoverPointerManager) pointer).setSelectBoxTolerance(15));
		assertEquals(15, canvas.getSelectBoxTolerance());
	}

	@Test
	public void hoverScrollInEachDirectionAndItsEnd() {
		assertEquals(10, canvas.getHoverScrollMoveUnit(), 0);
		hover(ENTER, 160, 235, 0);
		// x 99 is at the left edge: icon 17, and one move scrolls by one step of 10, so scrollX
		// becomes -10.
		hover(MOVE, 99, 235, 0);
		assertEquals(17, icons.getHoveringIcon());
		assertEquals(-10, canvas.getScrollX());
		// The other edges give their own ids: right 11, top 13, bottom 15.
		hover(MOVE, 230, 235, 0);
		assertEquals(11, icons.getHoveringIcon());
		hover(MOVE, 160, 99, 0);
		assertEquals(13, icons.getHoveringIcon());
		hover(MOVE, 160, 371, 0);
		assertEquals(15, icons.getHoveringIcon());
		// Leaving the edge ends it: the next move brings the pen's icon back.
		hover(MOVE, 160, 235, 0);
		assertTrue(shown() instanceof ShapeDrawable);
		// So does leaving the canvas while scrolling: enter builds the icon again.
		hover(MOVE, 99, 235, 0);
		hover(EXIT, 99, 235, 0);
		hover(ENTER, 160, 235, 0);
		assertTrue(shown() instanceof ShapeDrawable);

		assertTrue(pointer.setHoverScrollEnabled(false));
		assertFalse(pointer.isHoverScrollEnabled());
		// With hover scroll off, the left edge neither scrolls (scrollX stays -10) nor changes the
		// icon.
		hover(MOVE, 99, 235, 0);
		assertEquals(-10, canvas.getScrollX());
		assertTrue(shown() instanceof ShapeDrawable);

		// Zoom 2 halves the step; a zoom too small is refused and the step stays.
		assertTrue(canvas.setZoomScale(2));
		// The step is the base of 10 divided by the zoom: 10 / 2 = 5.
		assertEquals(5, canvas.getHoverScrollMoveUnit(), 0);
		assertFalse(canvas.setZoomScale(0.0005f));
		assertEquals(5, canvas.getHoverScrollMoveUnit(), 0);
	}

	@Test
	public void hoverListenerHearsHoverAndThePenButton() {
		// Each hook appends a tag, so the trace below shows the order of hover, button-down and
		// button-up calls.
		pointer.setHoverListener(new SPenHoverListener() {
			public boolean onHover(View v, MotionEvent event) {
				calls.add("hover");
				return true;
			}

			public void onHoverButtonDown(View v, MotionEvent event) {
				calls.add("down");
			}

			public void onHoverButtonUp(View v, MotionEvent event) {
				calls.add("up");
			}
		});
		pointer.setScrollMode(1);
		hover(ENTER, 160, 235, 0);
		// The first move with the secondary button held gives "down" and then "hover"; the second
		// held move adds only "hover".
		hover(MOVE, 160, 235, MotionEvent.BUTTON_SECONDARY);
		hover(MOVE, 160, 235, MotionEvent.BUTTON_SECONDARY);
		// Leaving the canvas with the button still held produces no "up".
		hover(EXIT, 160, 235, 0);
		hover(ENTER, 160, 235, 0);
		// Scroll mode 1 with no pending icon shows id 19 on enter.
		assertEquals(19, icons.getHoveringIcon());
		hover(MOVE, 160, 235, MotionEvent.BUTTON_SECONDARY);
		// Releasing the button makes the icon pending: the pen's again, not the eraser's.
		hover(MOVE, 160, 235, 0);
		assertTrue(shown() instanceof ShapeDrawable);
		// Trace: enter, held move (down), held move, exit and enter give hover, down, hover,
		// hover, hover, hover; then held move gives down, hover, and the release gives up, hover.
		assertEquals("[hover, down, hover, hover, hover, hover, down, hover, up, hover]", calls.toString());
	}

	@Test
	public void colourSetResetAndUpdatedForThePicker() {
		canvas.setColorPickerMode(true);
		// A colour set on the pointer replaces the picker icon's colour until it is reset.
		pointer.setColor(Color.MAGENTA);
		hover(ENTER, 160, 235, 0);
		assertEquals(Color.MAGENTA, color());
		canvas.getStrokeInfo().setStrokeColor(Color.RED);
		// After the reset the picker icon follows the stroke colour again, here red.
		pointer.resetColor();
		hover(ENTER, 160, 235, 0);
		assertEquals(Color.RED, color());
		pointer.updateColor(Color.CYAN);
		hover(ENTER, 160, 235, 0);
		assertEquals(Color.CYAN, color());
	}

	@Test
	public void refusedWithoutHoverIcons() {
		// The feature is switched off after setup has already built the canvas; the checks below
		// show that the pointer still reads the flag at call time.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(HOVER_ICON, false);
		pointer.setPointerMode(3);
		assertFalse(pointer.setCustomIcon(7));
		assertFalse(pointer.setCustomDrawable(new HoverDrawableFactory().getDefaultDrawable(true)));
		pointer.setCustomSettingListener((CustomHoverPointerSettingListener) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { CustomHoverPointerSettingListener.class },
				(proxy, method, args) -> calls.add(method.getName())));
		hover(ENTER, 160, 235, 0);
		// Even in pointer mode 3 the icon stays at the standard id 1 and no listener hook runs.
		assertEquals(1, icons.getHoveringIcon());
		assertTrue(calls.isEmpty());
	}
}
