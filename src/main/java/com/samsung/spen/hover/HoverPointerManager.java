/*
 * Chooses and shows the stylus hover pointer icon for a drawing canvas, based on the pointer mode,
 * the canvas mode and the current stroke, text or fill settings. The public setters check platform
 * support, store settings and call refreshHoverListener, which installs an inner and outer
 * View.OnHoverListener pair on the canvas controller or removes it. Hover events go from
 * handleMotionEvent to handleHoverMove, then to a per-mode icon setter, then to applyCurrentIcon;
 * hover exit removes the icon through restoreDefaultIcon. The fields currentDrawable,
 * defaultIconId, customIconId and customDrawable decide which icon is shown, while lastArea,
 * boxMargin, scrolling and restoreAfterScroll carry state from one event to the next. initialize
 * must run first, because many paths use canvasInfo, canvasView, settingInfoProvider and
 * hoverDrawableFactory without a null check.
 */
package com.samsung.spen.hover;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.samm.common.SObject;
import com.samsung.spen.engine.canvas.CanvasInfo;
import com.samsung.spen.engine.drawable.HoverDrawableFactory;
import com.samsung.spen.engine.layout.CanvasHoverController;
import com.samsung.spen.internal.sobject.SelectionProvider;
import com.samsung.spen.lib.input.SPenEventLibrary;
import com.samsung.spen.lib.input.core.HoverIconController;
import com.samsung.spen.settings.SettingFillingInfo;
import com.samsung.spen.settings.SettingStrokeInfo;
import com.samsung.spen.settings.SettingTextInfo;
import com.samsung.spensdk.applistener.CustomHoverPointerSettingListener;
import com.samsung.spensdk.applistener.SPenHoverListener;

import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;

public class HoverPointerManager implements HoverPointerControl {
	private static final String TAG = "HoverPointerManager";

	private Context context = null;

	private SettingInfoProvider settingInfoProvider = null;
	private CanvasInfo canvasInfo = null;
	private CanvasHoverController canvasView = null;

	private HoverDrawableFactory hoverDrawableFactory = null;
	private SelectionProvider selectionProvider = null;

	private SPenHoverListener hoverListener = null;
	private CustomHoverPointerSettingListener customSettingListener = null;

	/**
	 * Margin passed to hitTestObject around a selected object's box. It starts at 20 and later
	 * switches between 10 and 20 depending on the last area hit.
	 */
	private int boxMargin = 20;
	/**
	 * Only 0 or 1 is accepted. In canvas mode 10, a value of 1 shows the stroke icon once after
	 * iconPending is set and the eraser icon after that.
	 */
	private int scrollMode = 0;
	/**
	 * Set to true by color changes, listener refreshes, scroll changes and button release. It is
	 * read and cleared only by the canvas mode 10 / scrollMode 1 branch of updatePointerIcon.
	 */
	private boolean iconPending = true;
	/**
	 * Color handed to the picker drawable while the canvas is in color-picker mode.
	 */
	private int defaultColor = Color.BLACK;
	/**
	 * Area code from the last object hit test. Setting it to -1 makes the next result differ, so
	 * the next move always redraws the icon.
	 */
	private int lastArea = -1;
	private boolean scrolling = false;
	private boolean restoreAfterScroll = false;
	/**
	 * The scroll move unit is scrollUnitBase / zoomScale. For example, zoom 2.0 gives a unit of
	 * 5.0.
	 */
	private float scrollUnitBase = 10.0f;
	private float zoomScale = 1.0f;
	/**
	 * Id returned by registerDrawableIcon, passed to removeCustomIcon when the pointer leaves.
	 */
	private int savedIconId = -1;
	/**
	 * customIconId and customDrawable drive the icon only in pointerMode 1. When both are set, the
	 * drawable takes precedence in applyCurrentIcon.
	 */
	private int customIconId = -1;
	/**
	 * defaultIconId and currentDrawable drive the icon in pointerModes 2 and 3. A non-null
	 * currentDrawable takes precedence, so code that wants an id icon also clears currentDrawable.
	 */
	private int defaultIconId = -1;
	private Drawable customDrawable = null;
	private Drawable currentDrawable = null;
	/**
	 * 0 does no icon work, 1 shows the fixed custom icon, and 2 and 3 derive the icon from canvas
	 * state. Mode 3 differs from 2 only in how the stroke drawable is built and in the flag given
	 * to the picker drawable.
	 */
	private int pointerMode = 0;

	/**
	 * Parallel lists indexed together. objectRects holds the screen-space bounds and objectCenters
	 * holds {centerX, centerY, rotation} for each non-null selected object.
	 */
	private LinkedList<RectF> objectRects;
	private LinkedList<SObject> selectedObjects;
	private LinkedList<float[]> objectCenters;

	public HoverPointerManager(Context context) {
		this.context = context;
	}

	/**
	 * Sets the initial scroll move unit (10 / 1.0), the scroll end width and the scroll callback
	 * on the canvas controller. Most other methods dereference the collaborators stored here.
	 */
	@Override
	public void initialize(HoverDrawableFactory hoverDrawableFactory, SettingInfoProvider settingInfoProvider, CanvasInfo canvasInfo, CanvasHoverController canvasView,
			SelectionProvider selectionProvider) {
		this.hoverDrawableFactory = hoverDrawableFactory;
		this.settingInfoProvider = settingInfoProvider;
		this.canvasInfo = canvasInfo;
		this.canvasView = canvasView;
		this.selectionProvider = selectionProvider;

		canvasView.onSetCanvasHoverScrollMoveUnit(scrollUnitBase / zoomScale);

		canvasView.onSetCanvasHoverScrollEndWidth(100);

		canvasView.onSetOnSCanvasLayoutHoverScrollListener(scrollListener);
	}

	@Override
	public void setIconPending(boolean pending) {
		setPendingFlag(pending);
	}

	@Override
	public void setColor(int color) {
		setDefaultColor(color);
	}

	/**
	 * Marks the icon as pending and resets the picker color to the color of the current canvas
	 * mode.
	 */
	@Override
	public void resetColor() {
		setPendingFlag(true);
		setDefaultColor(getModeColor());
	}

	/**
	 * Modes 10, 12 and 14 read the stroke, text and fill color respectively, falling back to black
	 * when the setting object is null. Mode 11 and any other mode give transparent.
	 */
	private int getModeColor() {
		int mode = canvasInfo.getCanvasMode();
		int color = Color.TRANSPARENT;
		if (mode == 10) {
			SettingStrokeInfo strokeInfo = settingInfoProvider.getStrokeInfo();
			color = (strokeInfo == null) ? Color.BLACK : strokeInfo.getStrokeColor();
		} else if (mode == 11) {
			color = Color.TRANSPARENT;
		} else if (mode == 12) {
			SettingTextInfo textInfo = settingInfoProvider.getTextInfo();
			color = (textInfo == null) ? Color.BLACK : textInfo.getTextColor();
		} else if (mode == 14) {
			SettingFillingInfo fillInfo = settingInfoProvider.getFillingInfo();
			color = (fillInfo == null) ? Color.BLACK : fillInfo.getFillingColor();
		} else {
			color = Color.TRANSPARENT;
		}
		return color;
	}

	@Override
	public void updateColor(int color) {
		setPendingFlag(true);
		setDefaultColor(color);
	}

	@Override
	public void setHoverListener(SPenHoverListener listener) {
		registerHoverListener(listener);
	}

	@Override
	public void setPointerMode(int mode) {
		applyPointerMode(mode);
	}

	@Override
	public boolean setScrollMode(int mode) {
		return applyScrollMode(mode);
	}

	@Override
	public boolean setCustomIcon(int id) {
		return applyCustomIcon(id);
	}

	@Override
	public boolean setCustomDrawable(Drawable drawable) {
		return applyCustomDrawable(drawable);
	}

	@Override
	public void setCustomSettingListener(CustomHoverPointerSettingListener listener) {
		applySettingListener(listener);
	}

	@Override
	public void setHoverPointerSettings(SPenHoverListener listener, int mode, int id, Drawable drawable,
			CustomHoverPointerSettingListener settingListener) {
		applyHoverSettings(listener, mode, id, drawable, settingListener);
	}

	private void setPendingFlag(boolean flag) {
		iconPending = flag;
	}

	private void setDefaultColor(int color) {
		defaultColor = color;
	}

	/**
	 * Returns false and leaves scrollMode unchanged for any value other than 0 or 1.
	 */
	private boolean applyScrollMode(int mode) {
		boolean res = true;
		switch (mode) {
		case 0:
		case 1:
			scrollMode = mode;
			break;
		default:
			res = false;
		}

		return res;
	}

	/**
	 * Mode 0 falls through both branches, so no icon state changes.
	 */
	private void handleHoverMove(float x, float y, boolean apply) {
		if (pointerMode == 1) {
			updateSelectionIcon(apply);
		} else if (pointerMode == 2 || pointerMode == 3) {
			updatePointerIcon(x, y, apply);
		}
	}

	/**
	 * The condition holds only for modes 2 and 3. force is false, so this reuses the rectangles
	 * cached by the last forced call instead of querying the selection again.
	 */
	private void handleHoverScrollMove(float x, float y, boolean apply) {
		if (pointerMode != 1 && (pointerMode == 2 || pointerMode == 3)) {
			updateObjectHover(x, y, false, apply);
		}
	}

	private void dispatchScroll(boolean start, int direction, boolean apply) {
		if (pointerMode != 1 && (pointerMode == 2 || pointerMode == 3)) {
			updateScrollState(start, direction, apply);
		}
	}

	/**
	 * Mode 1 has no per-position logic; it only re-applies the fixed custom icon.
	 */
	private boolean updateSelectionIcon(boolean apply) {
		boolean res = false;
		if (pointerMode == 1) {
			if (apply) {
				applyCurrentIcon();
			}
			res = true;
		}

		return res;
	}

	/**
	 * Move mode and color-picker mode are checked before the canvas mode, so they override it.
	 * Canvas mode 1 passes force=true, which rebuilds the selection cache. Example for mode 10
	 * with scrollMode 1: right after iconPending is set, the first call shows the stroke icon and
	 * clears the flag; the next call shows the eraser icon.
	 */
	private boolean updatePointerIcon(float x, float y, boolean apply) {
		boolean res = false;
		if (pointerMode == 2 || pointerMode == 3) {
			if (canvasInfo == null)
				return false;

			int mode = canvasInfo.getCanvasMode();
			if (canvasInfo.isMoveMode()) {
				setMoveIcon(apply);
			} else if (canvasInfo.isColorPickerMode()) {
				setPickerIcon(apply, defaultColor);
			} else if (mode == 1) {
				updateObjectHover(x, y, true, apply);
			} else if (mode == 12) {
				setTextIcon(apply);
			} else if (mode == 14) {
				setFillingIcon(apply);
			} else if (mode == 11) {
				setStrokeIcon(apply);
			} else if (mode == 10) {
				if (scrollMode == 0) {
					setStrokeIcon(apply);
				} else if (scrollMode == 1) {
					if (iconPending) {
						setStrokeIcon(apply);
						setPendingFlag(false);
					} else {
						setEraserIcon(apply);
					}
				}
			} else {
				setDefaultIcon(apply);
			}
			res = true;
		}

		return res;
	}

	/**
	 * Stopping, or starting with a direction other than 1, 4, 2 or 8, only sets restoreAfterScroll
	 * so the next hover move redraws the normal icon. Directions 1, 4, 2 and 8 select icon ids 17,
	 * 13, 11 and 15, clearing currentDrawable so the id is used.
	 */
	private void updateScrollState(boolean start, int direction, boolean apply) {
		if (pointerMode == 2 || pointerMode == 3) {
			if (canvasInfo == null)
				return;
			if (!start) {
				restoreAfterScroll = true;
			} else {
				if (direction == 1) {
					defaultIconId = 17;
					currentDrawable = null;
				} else if (direction == 4) {
					defaultIconId = 13;
					currentDrawable = null;
				} else if (direction == 2) {
					defaultIconId = 11;
					currentDrawable = null;
				} else if (direction == 8) {
					defaultIconId = 15;
					currentDrawable = null;
				} else {
					restoreAfterScroll = true;
					return;
				}
				if (apply) {
					applyCurrentIcon();
				}
			}
		}
	}

	/**
	 * Mode 3 asks the canvas controller for a 100x100 pointer bitmap, while mode 2 asks the
	 * factory using the canvas zoom. If a setting listener is present, whatever it returns
	 * replaces the drawable. If the result is null, applyCurrentIcon falls back to the last
	 * defaultIconId.
	 */
	private void setStrokeIcon(boolean apply) {
		if (pointerMode == 2 || pointerMode == 3) {
			SettingStrokeInfo stroke = settingInfoProvider.getStrokeInfo();
			boolean custom = pointerMode == 3;
			if (customSettingListener != null) {
				Drawable drawable;
				if (custom) {
					drawable = (canvasView == null) ? null : canvasView.onGetHoverPointerBitmap(stroke, 100, 100);
				} else {
					float canvasScale = canvasInfo.getZoomScale();
					drawable = hoverDrawableFactory.getStrokeDrawable(true, stroke, canvasScale);
				}
				currentDrawable = customSettingListener.onHoverPointerForStroke(stroke, drawable);
			} else {
				if (custom) {
					currentDrawable = (canvasView == null) ? null : canvasView.onGetHoverPointerBitmap(stroke, 100, 100);
				} else {
					float canvasScale = canvasInfo.getZoomScale();
					currentDrawable = hoverDrawableFactory.getStrokeDrawable(true, stroke, canvasScale);
				}
			}
			if (apply) {
				applyCurrentIcon();
			}
		}
	}

	/**
	 * Clearing currentDrawable makes applyCurrentIcon use id 19.
	 */
	private void setEraserIcon(boolean apply) {
		if (pointerMode == 2 || pointerMode == 3) {
			currentDrawable = null;
			defaultIconId = 19;
			if (apply) {
				applyCurrentIcon();
			}
		}
	}

	/**
	 * A setting listener, when present, receives the factory drawable and its return value becomes
	 * the icon.
	 */
	private void setTextIcon(boolean apply) {
		if (pointerMode == 2 || pointerMode == 3) {
			SettingTextInfo text = settingInfoProvider.getTextInfo();
			if (customSettingListener != null) {
				Drawable drawable = hoverDrawableFactory.getTextDrawable(true, text);
				currentDrawable = customSettingListener.onHoverPointerForText(text, drawable);
			} else {
				currentDrawable = hoverDrawableFactory.getTextDrawable(true, text);
			}
			if (apply) {
				applyCurrentIcon();
			}
		}
	}

	private void setFillingIcon(boolean apply) {
		if (pointerMode == 2 || pointerMode == 3) {
			SettingFillingInfo fill = settingInfoProvider.getFillingInfo();
			if (customSettingListener != null) {
				Drawable drawable = hoverDrawableFactory.getFillingDrawable(true, fill);
				currentDrawable = customSettingListener.onHoverPointerForFilling(fill, drawable);
			} else {
				currentDrawable = hoverDrawableFactory.getFillingDrawable(true, fill);
			}
			if (apply) {
				applyCurrentIcon();
			}
		}
	}

	/**
	 * The custom flag (pointerMode 3) is passed to the factory together with the color.
	 */
	private void setPickerIcon(boolean apply, int color) {
		if (pointerMode == 2 || pointerMode == 3) {
			boolean custom = pointerMode == 3;
			if (customSettingListener != null) {
				Drawable drawable = hoverDrawableFactory.getPickerDrawable(true, custom, color);
				currentDrawable = customSettingListener.onHoverPointerForPicker(drawable);
			} else {
				currentDrawable = hoverDrawableFactory.getPickerDrawable(true, custom, color);
			}
			if (apply) {
				applyCurrentIcon();
			}
		}
	}

	private void setMoveIcon(boolean apply) {
		if (pointerMode == 2 || pointerMode == 3) {
			if (customSettingListener != null) {
				Drawable drawable = hoverDrawableFactory.getMoveDrawable(true);
				currentDrawable = customSettingListener.onHoverPointerForMove(drawable);
			} else {
				currentDrawable = hoverDrawableFactory.getMoveDrawable(true);
			}
			if (apply) {
				applyCurrentIcon();
			}
		}
	}

	/**
	 * Acts only when the canvas is in mode 1. A forced call only rebuilds the cache of
	 * selected-object bounds; the hit testing happens on later unforced calls from hover moves. An
	 * empty or null selection shows icon 19 with margin 10, but only once until lastArea changes,
	 * which avoids reapplying the icon on every move.
	 */
	private void updateObjectHover(float x, float y, boolean force, boolean apply) {
		if (pointerMode == 2 || pointerMode == 3) {
			if (canvasInfo == null)
				return;
			int mode = canvasInfo.getCanvasMode();
			final float canvasScale = canvasInfo.getZoomScale();
			RectF objectRect;
			SObject obj;

			if (mode == 1) {
				if (force) {
					selectedObjects = selectionProvider.getSelectedObjects(true);
					if (selectedObjects == null || selectedObjects.size() == 0) {
						if (lastArea != 1) {
							lastArea = 1;
							currentDrawable = null;
							defaultIconId = 19;
							setSelectBoxTolerance(10);
							boxMargin = 10;
							if (apply) {
								applyCurrentIcon();
							}
						}
						return;
					}
					// The lists are rebuilt from scratch, so objects deselected since the last
					// forced call are dropped.
					objectRects = new LinkedList<RectF>();
					objectCenters = new LinkedList<float[]>();
					for (int i = 0; i < selectedObjects.size(); i++) {
						obj = selectedObjects.get(i);
						if (obj == null)
							continue;
						objectRect = new RectF(obj.getRect());
						float[] center = new float[3];
						// Only two corner points are mapped, so the box stays axis-aligned. For
						// example, with a matrix that only scales by 2, the bounds (10,10,30,30)
						// become (20,20,60,60).
						if (canvasScale != 1.0F) {
							float[] mappedPoints = { objectRect.left, objectRect.top, objectRect.right, objectRect.bottom };
							Matrix matrix = canvasInfo.getMatrix(false);
							if (matrix != null) {
								matrix.mapPoints(mappedPoints);
							}
							objectRect.left = mappedPoints[0];
							objectRect.top = mappedPoints[1];
							objectRect.right = mappedPoints[2];
							objectRect.bottom = mappedPoints[3];
						}
						center[0] = objectRect.centerX();
						center[1] = objectRect.centerY();
						// The rotation angle is kept with the center so isPointInRect can undo it.
						center[2] = obj.getRotateAngle();

						objectRects.add(objectRect);
						objectCenters.add(center);
					}
				} else {
					if (selectedObjects == null || selectedObjects.size() == 0) {
						if (lastArea != 1) {
							lastArea = 1;
							currentDrawable = null;
							defaultIconId = 19;
							setSelectBoxTolerance(10);
							boxMargin = 10;
							if (apply) {
								applyCurrentIcon();
							}
						}
						return;
					}
					// The first rectangle whose area is not 1 decides the icon and returns. An
					// outside result is committed only for the last rectangle, so the pointer must
					// be outside every box before the outside icon shows. Icon fields may be set
					// while checking an earlier rectangle and are overwritten by a later hit.
					for (int i = 0; i < objectRects.size(); i++) {
						RectF rect = objectRects.get(i);
						float[] center = objectCenters.get(i);

						if (rect == null)
							continue;
						int area = hitTestObject(x, y, boxMargin, rect, center);
						if (area != lastArea) {
							if (area == 0 || area == 1) {
								if (area == 0) {
									defaultIconId = 5;
								} else if (area == 1) {
									defaultIconId = 19;
								}
								currentDrawable = null;
							} else {
								int extra = 0;
								if (area == 3) {
									extra = 0;
								} else if (area == 2) {
									extra = 90;
								} else if (area == 4) {
									extra = 45;
								} else if (area == 5) {
									extra = 135;
								}

								// The resize arrow angle is a base angle per handle plus the
								// object's rotation. For example, corner area 4 on an object
								// rotated by 30 gives 75.
								currentDrawable = hoverDrawableFactory.getResizeDrawable(true, extra + center[2]);
							}
						}
						// This branch always has area 1 here, so the margin returns to 10.
						if (area == 1) {
							if (objectRects.size() == i + 1) {
								if (area != lastArea) {
									if (area == 0 || area == 1) {
										setSelectBoxTolerance(10);
										boxMargin = 10;
									} else {
										setSelectBoxTolerance(20);
										boxMargin = 20;
									}
									lastArea = area;
									if (apply) {
										applyCurrentIcon();
									}
								}
							}
						} else {
							// boxMargin is fed back as the margin for the next hitTestObject
							// call. After a handle hit, the handle and outer zones grow from 10 to
							// 20 around the box; inside the box they drop back to 10.
							if (area != lastArea) {
								if (area == 0) {
									setSelectBoxTolerance(10);
									boxMargin = 10;
								} else {
									setSelectBoxTolerance(20);
									boxMargin = 20;
								}
								lastArea = area;
								if (apply) {
									applyCurrentIcon();
								}
							}
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * Fallback icon for canvas modes not handled above, optionally replaced by the setting
	 * listener.
	 */
	private void setDefaultIcon(boolean apply) {
		if (pointerMode == 2 || pointerMode == 3) {
			if (customSettingListener != null) {
				Drawable drawable = hoverDrawableFactory.getDefaultDrawable(true);
				currentDrawable = customSettingListener.onHoverPointerDefault(drawable);
			} else {
				currentDrawable = hoverDrawableFactory.getDefaultDrawable(true);
			}
			if (apply) {
				applyCurrentIcon();
			}
		}
	}

	/**
	 * On unsupported platforms the listener is logged and dropped, not stored.
	 */
	private void registerHoverListener(SPenHoverListener listener) {
		if (!SPenEventLibrary.isHoverListenerSupport()) {
			Log.e(TAG, "S Pen Hover Listener cannot be supported under android ICS");
		} else {
			hoverListener = listener;
			refreshHoverListener();
		}
	}

	/**
	 * handleHoverMove(0, 0, false) recomputes the icon fields without showing them. Setting mode 0
	 * does not refresh the listener, so an installed listener stays in place.
	 */
	private void applyPointerMode(int mode) {
		if (!SPenEventLibrary.isHoverListenerSupport()) {
			Log.e(TAG, "S Pen Hover Event is not supported under android ICS");
		} else if (!SPenEventLibrary.isHoverIconSupport(context)) {
			Log.e(TAG, "S Pen Hover Icon is not supported in this device");
		} else {
			pointerMode = mode;
			handleHoverMove(0, 0, false);
			if (pointerMode != 0) {
				refreshHoverListener();
			}
		}
	}

	/**
	 * Ids outside 1..19 are rejected. The drawable is cleared because applyCurrentIcon would
	 * otherwise prefer it over the id.
	 */
	private boolean applyCustomIcon(int id) {
		boolean res = true;
		if (!SPenEventLibrary.isHoverListenerSupport()) {
			Log.e(TAG, "S Pen Hover Event is not supported under android ICS");
			res = false;
		} else if (!SPenEventLibrary.isHoverIconSupport(context)) {
			Log.e(TAG, "S Pen Hover Icon is not supported in this device");
			res = false;
		} else if (id < 1 || id > 19) {
			Log.e(TAG, "S Pen Hover Icon is invalid : " + id);
			res = false;
		} else {
			customIconId = id;
			customDrawable = null;
			refreshHoverListener();
		}
		return res;
	}

	/**
	 * The id is cleared so the drawable is the only custom source.
	 */
	private boolean applyCustomDrawable(Drawable drawable) {
		boolean res = true;
		if (!SPenEventLibrary.isHoverListenerSupport()) {
			Log.e(TAG, "S Pen Hover Event is not supported under android ICS");
			res = false;
		} else if (!SPenEventLibrary.isHoverIconSupport(context)) {
			Log.e(TAG, "S Pen Hover Icon is not supported in this device");
			res = false;
		} else {
			customIconId = -1;
			customDrawable = drawable;
			refreshHoverListener();
		}
		return res;
	}

	/**
	 * Clears both fixed custom sources, reinstalls the listeners and recomputes the icon fields
	 * without applying them.
	 */
	private void applySettingListener(CustomHoverPointerSettingListener listener) {
		if (!SPenEventLibrary.isHoverListenerSupport()) {
			Log.e(TAG, "S Pen Hover Listener cannot be supported under android ICS");
		} else if (!SPenEventLibrary.isHoverIconSupport(context)) {
			Log.e(TAG, "S Pen Hover Icon is not supported in this device");
		} else {
			customIconId = -1;
			customDrawable = null;
			customSettingListener = listener;
			refreshHoverListener();
			handleHoverMove(0, 0, false);
		}
	}

	/**
	 * Unlike the single setters, this stores every value without support or range checks before
	 * refreshing.
	 */
	private void applyHoverSettings(SPenHoverListener listener, int mode, int customIcon, Drawable customDrawable, CustomHoverPointerSettingListener settingListener) {
		hoverListener = listener;
		customSettingListener = settingListener;
		customIconId = customIcon;
		this.customDrawable = customDrawable;
		pointerMode = mode;
		refreshHoverListener();
	}

	/**
	 * When icons are supported and no custom drawable is set, the platform icon is first reset
	 * through removeCustomIcon(-1). The listeners are removed only when nothing needs hover
	 * events: mode 0, no hover listener and no setting listener. Otherwise, the inner listener
	 * updates icons, tracks the side button and forwards the event; the outer listener only tracks
	 * the button and consumes the event.
	 */
	private void refreshHoverListener() {
		if (!SPenEventLibrary.isHoverListenerSupport()) {
			return;
		}

		boolean supportIcon = false;
		if (SPenEventLibrary.isHoverIconSupport(context)) {
			supportIcon = true;
			if (customDrawable == null) {
				removeCustomIcon(-1);
			}
		}

		setPendingFlag(true);
		if (pointerMode == 0 && (customIconId == -1 || customDrawable == null) && hoverListener == null && customSettingListener == null) {
			if (canvasView != null) {
				canvasView.onSetOnHoverListener(null);
			}
		} else {
			final boolean useIcon = supportIcon;
			View.OnHoverListener innerListener = new View.OnHoverListener() {
				// Each listener keeps its own previous button state between events, so button
				// transitions are detected per listener.
				public int buttonState = 0;

				@Override
				public boolean onHover(View v, MotionEvent event) {
					if (useIcon) {
						handleMotionEvent(event);
					}
					buttonState = handleHoverButton(v, event, buttonState, true);

					// Without an app listener, the event goes to the view's own hover handling.
					return (hoverListener != null) ? hoverListener.onHover(v, event) : v.onHoverEvent(event);
				}
			};

			View.OnHoverListener outerListener = new View.OnHoverListener() {
				public int buttonState = 0;

				@Override
				public boolean onHover(View v, MotionEvent event) {
					buttonState = handleHoverButton(v, event, buttonState, false);
					return true;
				}
			};

			if (canvasView != null) {
				canvasView.onSetOnHoverListener(innerListener, outerListener);
			}
		}
	}

	/**
	 * Enter shows the mode icon unless a hover scroll is running. Exit removes the icon and resets
	 * lastArea so the next enter redraws. Any other action first redraws once if a scroll has just
	 * finished, then updates resize handles unless the canvas is in move or picker mode. Returns
	 * true for every non-null event, and the caller ignores the value.
	 */
	private boolean handleMotionEvent(MotionEvent event) {
		boolean consumed = false;
		if (event != null) {
			consumed = true;
			int action = event.getAction();
			if (action == MotionEvent.ACTION_HOVER_ENTER) {
				if (!scrolling) {
					handleHoverMove(event.getX(), event.getY(), true);
				}
			} else if (action == MotionEvent.ACTION_HOVER_EXIT) {
				restoreDefaultIcon();
				setPendingFlag(false);
				lastArea = -1;
			} else {
				if (!scrolling && restoreAfterScroll) {
					Log.w(TAG, "HOVER_MOVE with mbRestoreHoverPointerAfterScrollFinish");
					handleHoverMove(event.getX(), event.getY(), true);
					restoreAfterScroll = false;
				}
				if (!canvasInfo.isMoveMode() && !canvasInfo.isColorPickerMode()) {
					handleHoverScrollMove(event.getX(), event.getY(), true);
				}
			}
		}

		return consumed;
	}

	// Returns 1 outside the box, 4/5 on the corner handles, 2/3 on the edge handles and 0 inside.
	private int hitTestObject(float x, float y, int boxMarginTouch, RectF objectRect, float[] center) {
		int res = 1;
		// The expanded box is tested first, then the four corners, then the edge midpoints, so
		// corners win where squares overlap. Example with box (100,100,200,200) and margin 10:
		// (105,95) gives 4, (150,95) gives 2, and (150,150) gives 0.
		if (!isPointInRect(x, y, objectRect.left - boxMarginTouch, objectRect.top - boxMarginTouch, objectRect.right + boxMarginTouch, objectRect.bottom + boxMarginTouch, center)) {
			res = 1;
		} else if (isPointInRect(x, y, objectRect.left - boxMarginTouch, objectRect.top - boxMarginTouch, objectRect.left + boxMarginTouch, objectRect.top + boxMarginTouch, center)) {
			res = 4;
		} else if (isPointInRect(x, y, objectRect.right - boxMarginTouch, objectRect.bottom - boxMarginTouch, objectRect.right + boxMarginTouch, objectRect.bottom + boxMarginTouch, center)) {
			res = 4;
		} else if (isPointInRect(x, y, objectRect.right - boxMarginTouch, objectRect.top - boxMarginTouch, objectRect.right + boxMarginTouch, objectRect.top + boxMarginTouch, center)) {
			res = 5;
		} else if (isPointInRect(x, y, objectRect.left - boxMarginTouch, objectRect.bottom - boxMarginTouch, objectRect.left + boxMarginTouch, objectRect.bottom + boxMarginTouch, center)) {
			res = 5;
		} else if (isPointInRect(x, y, (objectRect.left + objectRect.right) / 2 - boxMarginTouch, objectRect.top - boxMarginTouch, (objectRect.left + objectRect.right) / 2 + boxMarginTouch, objectRect.top
				+ boxMarginTouch, center)) {
			res = 2;
		} else if (isPointInRect(x, y, (objectRect.left + objectRect.right) / 2 - boxMarginTouch, objectRect.bottom - boxMarginTouch, (objectRect.left + objectRect.right) / 2 + boxMarginTouch,
				objectRect.bottom + boxMarginTouch, center)) {
			res = 2;
		} else if (isPointInRect(x, y, objectRect.left - boxMarginTouch, (objectRect.top + objectRect.bottom) / 2 - boxMarginTouch, objectRect.left + boxMarginTouch, (objectRect.top + objectRect.bottom)
				/ 2 + boxMarginTouch, center)) {
			res = 3;
		} else if (isPointInRect(x, y, objectRect.right - boxMarginTouch, (objectRect.top + objectRect.bottom) / 2 - boxMarginTouch, objectRect.right + boxMarginTouch,
				(objectRect.top + objectRect.bottom) / 2 + boxMarginTouch, center)) {
			res = 3;
		} else {
			res = 0;
		}
		return res;
	}

	/**
	 * Returns the new button state for the caller to store. Enter and exit adopt the event's state
	 * without firing callbacks. Only a change from no buttons to the secondary button, or back,
	 * fires onHoverButtonDown or onHoverButtonUp. On release, the inner listener (apply=true) also
	 * redraws the icon with iconPending set.
	 */
	private int handleHoverButton(View view, MotionEvent event, int buttonState, boolean apply) {
		if (event == null)
			return buttonState;
		int state = event.getButtonState();
		int action = event.getAction();

		if (action == MotionEvent.ACTION_HOVER_ENTER || action == MotionEvent.ACTION_HOVER_EXIT)
			return state;

		if (buttonState == 0 && state == MotionEvent.BUTTON_SECONDARY) {
			if (hoverListener != null) {
				hoverListener.onHoverButtonDown(view, event);
			}
		} else if (buttonState == MotionEvent.BUTTON_SECONDARY && state == 0) {
			if (hoverListener != null) {
				hoverListener.onHoverButtonUp(view, event);
			}
			if (apply) {
				setPendingFlag(true);
				handleHoverMove(event.getX(), event.getY(), true);
			}
		}
		return state;
	}

	/**
	 * Drawable icons are registered and their id saved for later removal. Id icons go through
	 * setHoveringIcon and leave savedIconId unchanged. Mode 0 does nothing.
	 */
	private void applyCurrentIcon() {
		if (pointerMode == 1) {
			if (customDrawable != null) {
				savedIconId = registerDrawableIcon(customDrawable);
			} else if (customIconId != -1) {
				setHoveringIcon(customIconId);
			}
		} else if (pointerMode == 2 || pointerMode == 3) {
			if (currentDrawable != null) {
				savedIconId = registerDrawableIcon(currentDrawable);
			} else if (defaultIconId != -1) {
				setHoveringIcon(defaultIconId);
			}
		}
	}

	/**
	 * Every branch removes savedIconId. In mode 1 with a custom drawable, currentDrawable is also
	 * cleared.
	 */
	private void restoreDefaultIcon() {
		if (pointerMode == 1) {
			if (customDrawable != null) {
				removeCustomIcon(savedIconId);
				currentDrawable = null;
			} else if (customIconId != -1) {
				removeCustomIcon(savedIconId);
			}
		} else if (pointerMode == 2 || pointerMode == 3) {
			if (currentDrawable != null) {
				removeCustomIcon(savedIconId);
			} else if (defaultIconId != -1) {
				removeCustomIcon(savedIconId);
			}
		}
	}

	// Icon management

	private int registerDrawableIcon(Drawable drawable) {
		Log.w(TAG, "Set SPen Hover Drawable ");
		int res = -1;
		if (!SPenEventLibrary.isHoverIconSupport(context)) {
			return res;
		}
		try {
			if (drawable != null)
				res = HoverIconController.getInstance().setCustomHoveringIcon(0, drawable);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "setCustomHoveringIcon() IllegalArgumentException");
			e.printStackTrace();
			res = -1;
		} catch (Resources.NotFoundException e) {
			Log.e(TAG, "setCustomHoveringIcon() NotFoundException");
			e.printStackTrace();
			res = -1;
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "setCustomHoveringIcon() ClassNotFoundException");
			e.printStackTrace();
			res = -1;
		} catch (NoSuchMethodException e) {
			Log.e(TAG, "setCustomHoveringIcon() NoSuchMethodException");
			e.printStackTrace();
			res = -1;
		} catch (IllegalAccessException e) {
			Log.e(TAG, "setCustomHoveringIcon() IllegalAccessException");
			e.printStackTrace();
			res = -1;
		} catch (InvocationTargetException e) {
			Log.e(TAG, "setCustomHoveringIcon() InvocationTargetException");
			e.printStackTrace();
			res = -1;
		}

		return res;
	}

	/**
	 * Returns false when icons are unsupported or the controller call throws one of the caught
	 * exceptions.
	 */
	private boolean setHoveringIcon(int iconId) {
		boolean res = true;
		if (!SPenEventLibrary.isHoverIconSupport(context)) {
			return false;
		}
		Log.w(TAG, "Set SPen Hover Icon : " + iconId);
		try {
			HoverIconController.getInstance().setHoveringIcon(iconId);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "setHoveringIcon() IllegalArgumentException");
			e.printStackTrace();
			res = false;
		} catch (Resources.NotFoundException e) {
			Log.e(TAG, "setHoveringIcon() NotFoundException");
			e.printStackTrace();
			res = false;
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "setHoveringIcon() ClassNotFoundException");
			e.printStackTrace();
			res = false;
		} catch (NoSuchMethodException e) {
			Log.e(TAG, "setHoveringIcon() NoSuchMethodException");
			e.printStackTrace();
			res = false;
		} catch (IllegalAccessException e) {
			Log.e(TAG, "setHoveringIcon() IllegalAccessException");
			e.printStackTrace();
			res = false;
		} catch (InvocationTargetException e) {
			Log.e(TAG, "setHoveringIcon() InvocationTargetException");
			e.printStackTrace();
			res = false;
		}
		return res;
	}

	/**
	 * Switches to icon 1 before removing the custom icon. Both calls share one try block, so if
	 * the switch fails, the removal is skipped.
	 */
	private boolean removeCustomIcon(int id) {
		boolean res = true;
		if (!SPenEventLibrary.isHoverIconSupport(context)) {
			return false;
		}
		try {
			HoverIconController.getInstance().setHoveringIcon(1);
			HoverIconController.getInstance().removeCustomHoveringIcon(id);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "removeCustomHoveringIcon() IllegalArgumentException");
			e.printStackTrace();
			res = false;
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "removeCustomHoveringIcon() ClassNotFoundException");
			e.printStackTrace();
			res = false;
		} catch (NoSuchMethodException e) {
			Log.e(TAG, "removeCustomHoveringIcon() NoSuchMethodException");
			e.printStackTrace();
			res = false;
		} catch (IllegalAccessException e) {
			Log.e(TAG, "removeCustomHoveringIcon() IllegalAccessException");
			e.printStackTrace();
			res = false;
		} catch (InvocationTargetException e) {
			Log.e(TAG, "removeCustomHoveringIcon() InvocationTargetException");
			e.printStackTrace();
			res = false;
		}
		return res;
	}

	// Canvas managements
	@Override
	public boolean setHoverScrollEnabled(boolean enabled) {
		return canvasView.onSetEnableHoverScroll(enabled);
	}

	@Override
	public boolean isHoverScrollEnabled() {
		return canvasView.onIsEnableHoverScroll();
	}

	/**
	 * Keeps the canvas selection box tolerance in step with boxMargin.
	 */
	public boolean setSelectBoxTolerance(int tolerance) {
		return canvasView.onSetSelectBoxTolerance(tolerance);
	}

	/**
	 * The zoom value is stored even when updateScrollMoveUnit rejects it. For example, zoom 0.5
	 * gives a move unit of 20.
	 */
	@Override
	public boolean setZoomScale(float zoomScale) {
		this.zoomScale = zoomScale;
		return updateScrollMoveUnit();
	}

	private boolean updateScrollMoveUnit() {
		// Zoom values at or below 0.001 are refused, which avoids dividing by zero or getting a
		// huge unit.
		if (zoomScale > 0.001) {
			return canvasView.onSetCanvasHoverScrollMoveUnit(scrollUnitBase / zoomScale);
		}
		Log.e(TAG, "[HoverScrollMoveUnit] Too small zoom scale : " + zoomScale);
		return false;
	}

	// Helper methods

	// Rotates the point back around the object centre before testing it against the bounds.
	private boolean isPointInRect(float x, float y, float rectLeft, float rectTop, float rectRight, float rectBottom, float[] centerAngleValues) {
		if (centerAngleValues[2] == 0) {
			return x >= rectLeft && x <= rectRight && y >= rectTop && y <= rectBottom;
		}
		float px = x - centerAngleValues[0];
		float py = y - centerAngleValues[1];

		float angle = (float) (-1 * centerAngleValues[2] * Math.PI / 180);

		float cx = (float) (px * Math.cos(angle) - py * Math.sin(angle));

		float cy = (float) (py * Math.cos(angle) + px * Math.sin(angle));
		cx += centerAngleValues[0];
		cy += centerAngleValues[1];
		return cx >= rectLeft && cx <= rectRight && cy >= rectTop && cy <= rectBottom;
	}

	/***** Canvas callbacks *****/

    CanvasHoverScrollListener scrollListener = new CanvasHoverScrollListener(){
        // Directions 1, 4, 2 and 8 start a scroll, 0 stops it, and any other value is ignored.
        @Override
        public void onHoverScroll(int direction){
            if(direction == 1){
                scrollStateChanged(true, direction, true);
            }else if(direction == 4){
                scrollStateChanged(true, direction, true);
            }else if(direction == 2){
                scrollStateChanged(true, direction, true);
            }else if(direction == 8){
                scrollStateChanged(true, direction, true);
            }else if(direction == 0){
                scrollStateChanged(false, direction, true);
            }
        }

        // Ends the scroll state in the same way as direction 0.
        @Override
        public void onHoverScrollMove(){
        	Log.w(TAG, "Hover Scroll Finished");
        	scrollStateChanged(false, 0, true);
        }

        // The scrolling flag suppresses the icon redraw on hover enter and delays the post-scroll
        // restore in handleMotionEvent until scrolling is false.
        void scrollStateChanged(boolean scroll, int direction, boolean apply){
    		Log.w(TAG, "Hover Scrolling... " + scroll);
    		scrolling = scroll;
    		setPendingFlag(true);
    		dispatchScroll(scroll, direction, apply);
    	}
    };

}
