package com.samsung.spen.hover;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RotateDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.samm.common.SObjectStroke;
import com.samsung.spen.canvas.StandInCanvas;
import com.samsung.spen.engine.drawable.HoverDrawableFactory;
import com.samsung.spen.lib.input.core.HoverIconController;
import com.samsung.spensdk.applistener.CustomHoverPointerSettingListener;
import com.samsung.spensdk.applistener.SPenHoverListener;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The S Pen hover pointer of a canvas on a device with hover icons: the icon for each canvas mode,
 * the selection's handles, hover scroll and the pen button. Run by the README's command; not part
 * of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class HoverRun {
	private static final int ENTER = MotionEvent.ACTION_HOVER_ENTER, MOVE = MotionEvent.ACTION_HOVER_MOVE,
			EXIT = MotionEvent.ACTION_HOVER_EXIT;
	private StandInCanvas canvas;
	private int heard;

	private static String icon() {
		HoverIconController icons = HoverIconController.getInstance();
		Drawable d = icons.getCustomHoveringIcon(icons.getHoveringIcon());
		if (d == null)
			return "standard icon " + icons.getHoveringIcon();
		if (d instanceof RotateDrawable)
			return "resize bar at " + ((RotateDrawable) d).getFromDegrees() + " degrees";
		if (d instanceof ShapeDrawable)
			return ((ShapeDrawable) d).getShape().getClass().getSimpleName() + " " + d.getIntrinsicWidth() + "x"
					+ d.getIntrinsicHeight() + String.format(" #%08x", ((ShapeDrawable) d).getPaint().getColor());
		return d.getClass().getSimpleName() + " " + d.getIntrinsicWidth() + "x" + d.getIntrinsicHeight();
	}

	private void hover(int action, float x, float y, int buttons, String what) {
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		e.setButtonState(buttons);
		canvas.dispatchHoverEvent(e);
		System.out.println(what + ": " + icon() + ", tolerance " + canvas.getSelectBoxTolerance() + ", scrolled to "
				+ canvas.getScrollX() + "," + canvas.getScrollY());
	}

	@Test
	public void run() {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf(context.getPackageManager()).setSystemFeature("com.samsung.spen.feature.hover_icon", true);
		canvas = new StandInCanvas(context);
		HoverPointerControl pointer = canvas.getHoverPointer();
		System.out.println("canvas " + canvas.getCanvasWidth() + "x" + canvas.getCanvasHeight() + ", scroll step "
				+ canvas.getHoverScrollMoveUnit());
		pointer.setHoverListener(new SPenHoverListener() {
			public boolean onHover(View v, MotionEvent event) {
				heard++;
				return true;
			}

			public void onHoverButtonDown(View v, MotionEvent event) {
				System.out.println("app: pen button down");
			}

			public void onHoverButtonUp(View v, MotionEvent event) {
				System.out.println("app: pen button up");
			}
		});
		pointer.setPointerMode(2);
		float cx = canvas.getCanvasWidth() / 2f, cy = canvas.getCanvasHeight() / 2f;

		canvas.getStrokeInfo().setStrokeColor(Color.RED);
		canvas.getTextInfo().setTextColor(Color.BLUE);
		canvas.getFillingInfo().setFillingColor(Color.GREEN);
		int[] modes = { 10, 12, 14, 11, 3 };
		for (int mode : modes) {
			canvas.setCanvasMode(mode);
			hover(ENTER, cx, cy, 0, "canvas mode " + mode + ", enter");
			hover(EXIT, cx, cy, 0, "exit");
		}
		canvas.setCanvasMode(10);
		pointer.setScrollMode(1);
		pointer.setIconPending(true);
		hover(ENTER, cx, cy, 0, "scroll mode 1, enter");
		hover(EXIT, cx, cy, 0, "exit");
		hover(ENTER, cx, cy, 0, "enter again");
		pointer.setScrollMode(0);
		canvas.setMoveMode(true);
		hover(ENTER, cx, cy, 0, "move mode, enter");
		canvas.setMoveMode(false);
		canvas.setColorPickerMode(true);
		pointer.setColor(Color.MAGENTA);
		hover(ENTER, cx, cy, 0, "picker, colour set, enter");
		pointer.resetColor();
		hover(ENTER, cx, cy, 0, "picker, colour reset, enter");
		canvas.setColorPickerMode(false);
		hover(EXIT, cx, cy, 0, "exit");

		SObjectStroke stroke = new SObjectStroke();
		stroke.setRect(new RectF(120, 160, 200, 240));
		canvas.getObjectManager().addObject(stroke);
		canvas.getObjectManager().selectObject(stroke);
		canvas.setCanvasMode(1);
		hover(ENTER, cx, cy, 0, "select mode, enter");
		hover(MOVE, 160, 200, 0, "inside");
		hover(MOVE, 121, 161, 0, "top-left corner");
		hover(MOVE, 160, 155, 0, "top edge");
		hover(MOVE, 205, 200, 0, "right edge");
		hover(MOVE, 160, 300, 0, "outside");
		hover(EXIT, 160, 300, 0, "exit");
		stroke.setRotateAngle(90);
		canvas.getObjectManager().updateObject(stroke);
		hover(ENTER, cx, cy, 0, "turned 90 degrees, enter");
		hover(MOVE, 121, 161, 0, "top-left corner");
		hover(EXIT, 121, 161, 0, "exit");
		stroke.setRotateAngle(0);
		canvas.getObjectManager().updateObject(stroke);
		System.out.println("zoom 1.5: " + canvas.setZoomScale(1.5f) + ", scroll step " + canvas.getHoverScrollMoveUnit());
		System.out.println("zoom 0: " + canvas.setZoomScale(0) + ", scroll step " + canvas.getHoverScrollMoveUnit());
		canvas.setZoomScale(1);

		canvas.setCanvasMode(10);
		hover(ENTER, cx, cy, 0, "pen mode, enter");
		hover(MOVE, 10, cy, 0, "left edge");
		hover(MOVE, 310, cy, 0, "right edge");
		hover(MOVE, cx, 10, 0, "top edge");
		hover(MOVE, cx, 460, 0, "bottom edge");
		hover(MOVE, cx, cy, 0, "back in the middle");
		hover(MOVE, 10, cy, 0, "left edge");
		hover(EXIT, 10, cy, 0, "exit");
		hover(ENTER, cx, cy, 0, "enter");
		System.out.println("hover scroll off: " + pointer.setHoverScrollEnabled(false) + ", on? " + pointer.isHoverScrollEnabled());
		hover(MOVE, 10, cy, 0, "left edge");
		pointer.setHoverScrollEnabled(true);
		hover(MOVE, cx, cy, MotionEvent.BUTTON_SECONDARY, "button pressed");
		hover(MOVE, cx, cy, 0, "button released");
		hover(EXIT, cx, cy, 0, "exit");

		System.out.println("custom icon 7: " + pointer.setCustomIcon(7) + ", 20: " + pointer.setCustomIcon(20));
		pointer.setPointerMode(1);
		hover(ENTER, cx, cy, 0, "pointer mode 1, enter");
		hover(EXIT, cx, cy, 0, "exit");
		pointer.setPointerMode(2);
		pointer.setCustomSettingListener((CustomHoverPointerSettingListener) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { CustomHoverPointerSettingListener.class },
				(proxy, method, args) -> {
					System.out.println("app: " + method.getName());
					return method.getName().equals("onHoverPointerForStroke") ? new HoverDrawableFactory().getDefaultDrawable(true)
							: args[args.length - 1];
				}));
		hover(ENTER, cx, cy, 0, "setting listener, pen mode, enter");
		canvas.setCanvasMode(12);
		hover(ENTER, cx, cy, 0, "setting listener, text mode, enter");
		hover(EXIT, cx, cy, 0, "exit");

		shadowOf(context.getPackageManager()).setSystemFeature("com.samsung.spen.feature.hover_icon", false);
		pointer.setPointerMode(0);
		System.out.println("no hover icons: custom icon 7 " + pointer.setCustomIcon(7) + ", drawable "
				+ pointer.setCustomDrawable(new HoverDrawableFactory().getDefaultDrawable(true)));
		hover(ENTER, cx, cy, 0, "no hover icons, enter");
		System.out.println("app: heard " + heard + " hover events");
	}
}
