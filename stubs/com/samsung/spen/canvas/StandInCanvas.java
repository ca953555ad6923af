// Stand-in for the S Pen canvas, a renderer that is not rebuilt here: a plain FrameLayout that
// implements the canvas interfaces the managers are given, keeps what they set and calls back the
// listeners they register. It draws nothing but the pen's hover bitmap.
package com.samsung.spen.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.samsung.samm.common.SObject;
import com.samsung.samm.common.SObjectGroup;
import com.samsung.samm.common.SObjectVideo;
import com.samsung.spen.canvas.layout.SCanvasLayout;
import com.samsung.spen.canvas.settings.ViewSettings;
import com.samsung.spen.engine.drawable.HoverDrawableFactory;
import com.samsung.spen.engine.layout.CanvasHoverController;
import com.samsung.spen.hover.CanvasHoverScrollListener;
import com.samsung.spen.hover.HoverPointerControl;
import com.samsung.spen.hover.HoverPointerManager;
import com.samsung.spen.hover.SettingInfoProvider;
import com.samsung.spen.internal.canvas.SCanvasController;
import com.samsung.spen.internal.sobject.ObjectManager;
import com.samsung.spen.internal.sobject.SObjectManager;
import com.samsung.spen.settings.SettingFillingInfo;
import com.samsung.spen.settings.SettingStrokeInfo;
import com.samsung.spen.settings.SettingTextInfo;
import com.samsung.spensdk.applistener.SObjectDepthChangeListener;
import com.samsung.spensdk.applistener.SObjectSelectListener;
import com.samsung.spensdk.applistener.SObjectUpdateListener;
import com.samsung.spensdk.applistener.SObjectVideoListener;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;

public class StandInCanvas extends FrameLayout
        implements SCanvasController, com.samsung.samm.lib.CanvasInfo, ViewSettings, SCanvasLayout,
        CanvasHoverController, com.samsung.spen.engine.canvas.CanvasInfo, SettingInfoProvider {
    public StandInCanvas(Context context) {
        super(context);
    }

    // ---- SCanvasController and CanvasInfo (ObjectManager) ----
    private SObjectManager objectManager;
    private SObjectUpdateListener updateListener;
    private SObjectSelectListener selectListener;
    private SObjectDepthChangeListener depthChangeListener;

    // The canvas makes its object manager on first use and attaches itself to it.
    public SObjectManager getObjectManager() {
        if (objectManager == null) {
            objectManager = new ObjectManager();
            objectManager.attach(this, this);
        }
        return objectManager;
    }

    // The content files live in a folder among the app's files.
    @Override
    public String getContentPath() {
        File folder = new File(getContext().getFilesDir(), "SAMMContents");
        folder.mkdirs();
        return folder.getPath() + File.separator;
    }

    // The canvas is as large as the screen.
    @Override
    public int getCanvasWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public int getCanvasHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public void onSetSCanvasSObjectUpdateListener(SObjectUpdateListener listener) {
        updateListener = listener;
    }

    @Override
    public void onSetSCanvasSObjectSelectListener(SObjectSelectListener listener) {
        selectListener = listener;
    }

    @Override
    public void onSetSCanvasSObjectDepthChangeListener(SObjectDepthChangeListener listener) {
        depthChangeListener = listener;
    }

    // Each operation below keeps the manager's selection itself, so there is nothing to bring up
    // to date.
    @Override
    public void onUpdateSelectedObjectList() {
    }

    @Override
    public void onUnselectAll() {
        for (SObject sObj : new LinkedList<SObject>(getObjectManager().getSelectedObjects(false)))
            getObjectManager().setSelected(sObj, false);
    }

    @Override
    public boolean onSelectAll() {
        return onSelectObject(getObjectManager().getObjectList(true), false);
    }

    // The topmost shown object whose rect holds the point.
    @Override
    public SObject onSelectSObject(int x, int y) {
        LinkedList<SObject> shown = getObjectManager().getObjectList(true);
        if (shown == null)
            return null;
        for (Iterator<SObject> it = shown.descendingIterator(); it.hasNext();) {
            SObject sObj = it.next();
            if (sObj.getRect() != null && sObj.getRect().contains(x, y)) {
                onUnselectAll();
                select(sObj, true);
                return sObj;
            }
        }
        return null;
    }

    // The shown objects that lie wholly inside the rect.
    @Override
    public boolean onSelectObject(RectF rect, boolean isAdding) {
        LinkedList<SObject> inside = new LinkedList<SObject>();
        LinkedList<SObject> shown = getObjectManager().getObjectList(true);
        if (rect != null && shown != null)
            for (SObject sObj : shown)
                if (sObj.getRect() != null && rect.contains(sObj.getRect()))
                    inside.add(sObj);
        return onSelectObject(inside, isAdding);
    }

    @Override
    public boolean onSelectObject(SObject sObj) {
        LinkedList<SObject> one = new LinkedList<SObject>();
        one.add(sObj);
        return onSelectObject(one, false);
    }

    // Answers whether any of the objects is on the canvas and now selected.
    @Override
    public boolean onSelectObject(LinkedList<SObject> sObjList, boolean isAdding) {
        if (!isAdding)
            onUnselectAll();
        boolean selected = false;
        for (SObject sObj : (sObjList == null) ? new LinkedList<SObject>() : sObjList) {
            SObject onCanvas = onCanvas(sObj);
            if (onCanvas != null) {
                select(onCanvas, false);
                selected = true;
            }
        }
        return selected;
    }

    private void select(SObject sObj, boolean isStartPointer) {
        getObjectManager().setSelected(sObj, true);
        if (selectListener != null)
            selectListener.onSObjectSelected(sObj, isStartPointer);
    }

    // The object on the canvas with the same id, so a copy stands for the object it was made from.
    private SObject onCanvas(SObject sObj) {
        return getObjectManager().getObjectById(getObjectManager().getObjectId(sObj));
    }

    @Override
    public boolean onDeleteObject(SObject sObj) {
        return delete(sObj, false, true);
    }

    @Override
    public boolean onDeleteObjectList(LinkedList<SObject> sObjList, boolean isRemovingForEditing) {
        if (sObjList == null)
            return false;
        boolean deleted = true;
        for (int i = 0; i < sObjList.size(); i++)
            deleted &= delete(sObjList.get(i), isRemovingForEditing, i == sObjList.size() - 1);
        return deleted;
    }

    private boolean delete(SObject sObj, boolean isRemovingForEditing, boolean isLast) {
        SObject onCanvas = onCanvas(sObj);
        if (onCanvas == null)
            return false;
        getObjectManager().setSelected(onCanvas, false);
        if (!getObjectManager().removeObject(onCanvas))
            return false;
        if (updateListener != null)
            updateListener.onSObjectDeleted(onCanvas, isRemovingForEditing, true, false, isLast);
        return true;
    }

    // The object on the canvas takes the given one's data, its rect among them.
    @Override
    public boolean onChangeObject(SObject sObj) {
        SObject onCanvas = onCanvas(sObj);
        if (onCanvas == null
                || (onCanvas != sObj && !getObjectManager().changeObject2(onCanvas, sObj)))
            return false;
        if (updateListener != null)
            updateListener.onSObjectChanged(onCanvas, true, false);
        return true;
    }

    @Override
    public boolean onUpdateSObjectList(LinkedList<SObject> sObjList, boolean isFromEdit) {
        if (sObjList == null)
            return false;
        boolean changed = true;
        for (SObject sObj : sObjList)
            changed &= onChangeObject(sObj);
        return changed;
    }

    @Override
    public boolean onMoveSObjectList(LinkedList<SObject> sObjList, float offsetX, float offsetY,
            boolean isFromEdit) {
        if (sObjList == null)
            return false;
        boolean moved = true;
        for (SObject sObj : sObjList) {
            SObject onCanvas = onCanvas(sObj);
            if (onCanvas == null) {
                moved = false;
                continue;
            }
            offset(onCanvas, offsetX, offsetY);
            if (updateListener != null)
                updateListener.onSObjectChanged(onCanvas, true, false);
        }
        return moved;
    }

    // A group's members move with it.
    private static void offset(SObject sObj, float offsetX, float offsetY) {
        if (sObj.getRect() != null) {
            RectF rect = new RectF(sObj.getRect());
            rect.offset(offsetX, offsetY);
            sObj.setRect(rect);
        }
        if (sObj instanceof SObjectGroup)
            for (SObject member : ((SObjectGroup) sObj).getGroupObjectList())
                offset(member, offsetX, offsetY);
    }

    // The objects on the canvas among the given ones, in their drawing order.
    private LinkedList<SObject> inOrder(LinkedList<SObject> sObjList) {
        LinkedList<SObject> inOrder = new LinkedList<SObject>();
        LinkedList<SObject> all = getObjectManager().getObjectList(false);
        for (SObject sObj : (all == null) ? inOrder : all)
            if (sObjList.contains(sObj))
                inOrder.add(sObj);
        return inOrder;
    }

    private LinkedList<SObject> selectedInOrder() {
        return inOrder(getObjectManager().getSelectedObjects(false));
    }

    // Moves the object to the depth and tells the listener the object it now lies next to.
    private void reorder(SObject sObj, int depth) {
        SObjectManager manager = getObjectManager();
        if (manager.setVisible(sObj, depth) && depthChangeListener != null) {
            int index = manager.indexOf(sObj);
            depthChangeListener.onSObjectDepthChanged(
                    manager.getObjectAt((index > 0) ? index - 1 : index + 1, false), sObj);
        }
    }

    @Override
    public boolean onBringObjectsFront() {
        LinkedList<SObject> selected = selectedInOrder();
        for (SObject sObj : selected)
            reorder(sObj, getObjectManager().getObjectCount(false));
        return !selected.isEmpty();
    }

    // Each selected object passes the next one that is not selected.
    @Override
    public boolean onBringObjectsForward() {
        LinkedList<SObject> selected = selectedInOrder();
        for (Iterator<SObject> it = selected.descendingIterator(); it.hasNext();) {
            SObject sObj = it.next();
            int index = getObjectManager().indexOf(sObj);
            SObject next = getObjectManager().getObjectAt(index + 1, false);
            if (next != null && !selected.contains(next))
                reorder(sObj, index + 2);
        }
        return !selected.isEmpty();
    }

    @Override
    public boolean onSendObjectsBack() {
        LinkedList<SObject> selected = selectedInOrder();
        for (Iterator<SObject> it = selected.descendingIterator(); it.hasNext();)
            reorder(it.next(), 0);
        return !selected.isEmpty();
    }

    @Override
    public boolean onSendObjectsBackward() {
        LinkedList<SObject> selected = selectedInOrder();
        for (SObject sObj : selected) {
            int index = getObjectManager().indexOf(sObj);
            SObject previous = getObjectManager().getObjectAt(index - 1, false);
            if (previous != null && !selected.contains(previous))
                reorder(sObj, index - 1);
        }
        return !selected.isEmpty();
    }

    @Override
    public boolean onGroupSelectedObjects() {
        return onGroupSObjectList(selectedInOrder(), false);
    }

    // The group holds copies of two or more objects on the canvas, in their drawing order
    // (removing the objects recycles their bitmaps), and takes the topmost one's place; it is
    // selected unless the selection is cleared.
    @Override
    public boolean onGroupSObjectList(LinkedList<SObject> sObjList, boolean clearSelectedList) {
        SObjectManager manager = getObjectManager();
        LinkedList<SObject> given = new LinkedList<SObject>();
        for (SObject sObj : (sObjList == null) ? given : sObjList)
            given.add(onCanvas(sObj));
        LinkedList<SObject> members = inOrder(given);
        if (members.size() < 2 || given.contains(null))
            return false;
        SObjectGroup group = new SObjectGroup();
        RectF rect = null;
        for (SObject member : members) {
            if (!group.addSObject(member.copyObject()))
                return false;
            if (member.getRect() != null) {
                if (rect == null)
                    rect = new RectF(member.getRect());
                else
                    rect.union(member.getRect());
            }
        }
        group.setRect(rect);
        int depth = manager.indexOf(members.getLast()) - members.size() + 1;
        for (SObject member : members) {
            manager.setSelected(member, false);
            manager.removeObject(member);
        }
        manager.insertObject(group, depth);
        if (clearSelectedList)
            onUnselectAll();
        else
            manager.setSelected(group, true);
        return true;
    }

    @Override
    public boolean onUngroupSelectedObjects() {
        boolean ungrouped = false;
        for (SObject sObj : selectedInOrder())
            if (sObj instanceof SObjectGroup)
                ungrouped |= onUngroupSObject((SObjectGroup) sObj, false);
        return ungrouped;
    }

    // Copies of the members, with their ids, take the group's place (removing the group recycles
    // their bitmaps); they are selected unless the selection is cleared.
    @Override
    public boolean onUngroupSObject(SObjectGroup groupSObj, boolean clearSelectedList) {
        SObjectManager manager = getObjectManager();
        SObject group = onCanvas(groupSObj);
        if (!(group instanceof SObjectGroup))
            return false;
        int index = manager.indexOf(group);
        LinkedList<SObject> members = new LinkedList<SObject>();
        for (SObject member : ((SObjectGroup) group).getGroupObjectList())
            members.add(member.copyObject());
        manager.setSelected(group, false);
        manager.removeObject(group);
        if (clearSelectedList)
            onUnselectAll();
        for (SObject member : members) {
            manager.insertObject(member, index++);
            if (!clearSelectedList)
                manager.setSelected(member, true);
        }
        return true;
    }
    // ---- end of SCanvasController and CanvasInfo ----

    // ---- ViewSettings and SCanvasLayout (VideoManager) ----
    private boolean inputEnabled = true;
    private boolean gestureEnabled = true;
    private final Matrix canvasMatrix = new Matrix();
    private SObjectVideoListener videoObjectListener;

    @Override
    public boolean isCanvasInputEnabled() {
        return inputEnabled;
    }

    @Override
    public void setCanvasInputEnabled(boolean enabled) {
        inputEnabled = enabled;
    }

    @Override
    public boolean isCanvasGestureEnabled() {
        return gestureEnabled;
    }

    @Override
    public void setCanvasGestureEnabled(boolean enabled) {
        gestureEnabled = enabled;
    }

    // Zoom and pan: the matrix from canvas to view coordinates.
    public void setCanvasMatrix(Matrix matrix) {
        canvasMatrix.set(matrix);
    }

    @Override
    public Matrix getCanvasMatrix(boolean inverse) {
        Matrix matrix = new Matrix();
        if (!inverse) {
            matrix.set(canvasMatrix);
        } else if (!canvasMatrix.invert(matrix)) {
            return null;
        }
        return matrix;
    }

    @Override
    public void onSetOnSCanvasLayoutVideoObjectListener(SObjectVideoListener listener) {
        videoObjectListener = listener;
    }

    // A tap on a video object's play mark: with input on, the canvas asks its listener to play it.
    public boolean tapVideoObject(SObjectVideo video) {
        return inputEnabled && videoObjectListener != null && videoObjectListener.onVideoObjectPlay(video);
    }
    // ---- end of ViewSettings and SCanvasLayout ----

    // ---- CanvasHoverController, engine CanvasInfo and SettingInfoProvider (HoverPointerManager) ----
    private HoverPointerControl hoverPointer;
    private int canvasMode = 10;
    private boolean moveMode;
    private boolean colorPickerMode;
    private final SettingStrokeInfo strokeInfo = new SettingStrokeInfo();
    private final SettingTextInfo textInfo = new SettingTextInfo();
    private final SettingFillingInfo fillingInfo = new SettingFillingInfo();
    private int selectBoxTolerance;
    private float hoverScrollMoveUnit;
    private int hoverScrollEndWidth;
    private boolean hoverScrollEnabled = true;
    private int hoverScrollDirection;
    private CanvasHoverScrollListener hoverScrollListener;
    private View.OnHoverListener canvasHoverListener;
    private View.OnHoverListener layoutHoverListener;

    // The canvas makes its hover pointer on first use and hands it the icons, its settings, itself
    // and its object manager's selection.
    public HoverPointerControl getHoverPointer() {
        if (hoverPointer == null) {
            hoverPointer = new HoverPointerManager(getContext());
            hoverPointer.initialize(new HoverDrawableFactory(), this, this, this, getObjectManager());
        }
        return hoverPointer;
    }

    public void setCanvasMode(int mode) {
        canvasMode = mode;
    }

    @Override
    public int getCanvasMode() {
        return canvasMode;
    }

    public void setMoveMode(boolean enabled) {
        moveMode = enabled;
    }

    @Override
    public boolean isMoveMode() {
        return moveMode;
    }

    public void setColorPickerMode(boolean enabled) {
        colorPickerMode = enabled;
    }

    @Override
    public boolean isColorPickerMode() {
        return colorPickerMode;
    }

    // The canvas zooms and tells its hover pointer, which answers whether its scroll step follows.
    public boolean setZoomScale(float zoomScale) {
        canvasMatrix.setScale(zoomScale, zoomScale);
        return getHoverPointer().setZoomScale(zoomScale);
    }

    @Override
    public float getZoomScale() {
        return canvasMatrix.mapRadius(1);
    }

    // Canvas to view: the one canvas matrix that the video part keeps too.
    @Override
    public Matrix getMatrix(boolean inverse) {
        return getCanvasMatrix(inverse);
    }

    @Override
    public SettingStrokeInfo getStrokeInfo() {
        return strokeInfo;
    }

    @Override
    public SettingTextInfo getTextInfo() {
        return textInfo;
    }

    @Override
    public SettingFillingInfo getFillingInfo() {
        return fillingInfo;
    }

    @Override
    public boolean onSetSelectBoxTolerance(int tolerance) {
        if (tolerance < 0)
            return false;
        selectBoxTolerance = tolerance;
        return true;
    }

    public int getSelectBoxTolerance() {
        return selectBoxTolerance;
    }

    @Override
    public boolean onSetCanvasHoverScrollMoveUnit(float unit) {
        if (unit <= 0)
            return false;
        hoverScrollMoveUnit = unit;
        return true;
    }

    public float getHoverScrollMoveUnit() {
        return hoverScrollMoveUnit;
    }

    @Override
    public boolean onSetCanvasHoverScrollEndWidth(int width) {
        hoverScrollEndWidth = width;
        return true;
    }

    @Override
    public void onSetOnSCanvasLayoutHoverScrollListener(CanvasHoverScrollListener listener) {
        hoverScrollListener = listener;
    }

    @Override
    public boolean onSetEnableHoverScroll(boolean enabled) {
        hoverScrollEnabled = enabled;
        return true;
    }

    @Override
    public boolean onIsEnableHoverScroll() {
        return hoverScrollEnabled;
    }

    // The pen drawn as a pointer: a dot of its colour filling the size asked for.
    @Override
    public Drawable onGetHoverPointerBitmap(SettingStrokeInfo strokeInfo, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor((strokeInfo == null) ? Color.BLACK : strokeInfo.getStrokeColor());
        new Canvas(bitmap).drawOval(new RectF(0, 0, width, height), paint);
        return new BitmapDrawable(getResources(), bitmap);
    }

    @Override
    public void onSetOnHoverListener(View.OnHoverListener listener) {
        onSetOnHoverListener(listener, null);
    }

    @Override
    public void onSetOnHoverListener(View.OnHoverListener canvasListener, View.OnHoverListener layoutListener) {
        canvasHoverListener = canvasListener;
        layoutHoverListener = layoutListener;
    }

    // Hover scroll first; then the event goes to the canvas's hover listener over the canvas and
    // to the layout's beyond it.
    @Override
    public boolean dispatchHoverEvent(MotionEvent event) {
        hoverScroll(event);
        View.OnHoverListener listener = (event.getX() < getCanvasWidth() && event.getY() < getCanvasHeight())
                ? canvasHoverListener : layoutHoverListener;
        return (listener != null) ? listener.onHover(this, event) : super.dispatchHoverEvent(event);
    }

    // With hover scroll on, the pen within the end width of an edge scrolls the canvas one move
    // unit toward it. The scroll listener hears each new direction (1 left, 2 right, 4 up, 8 down),
    // then the end: onHoverScrollMove when the pen leaves the edge, direction 0 when it leaves the
    // canvas.
    private void hoverScroll(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        int direction = 0;
        if (hoverScrollEnabled && event.getAction() != MotionEvent.ACTION_HOVER_EXIT) {
            if (x < hoverScrollEndWidth)
                direction = 1;
            else if (x > getCanvasWidth() - hoverScrollEndWidth)
                direction = 2;
            else if (y < hoverScrollEndWidth)
                direction = 4;
            else if (y > getCanvasHeight() - hoverScrollEndWidth)
                direction = 8;
        }
        int unit = Math.round(hoverScrollMoveUnit);
        if (direction != 0)
            scrollBy((direction == 1) ? -unit : (direction == 2) ? unit : 0,
                    (direction == 4) ? -unit : (direction == 8) ? unit : 0);
        if (hoverScrollListener != null && direction != hoverScrollDirection) {
            if (direction != 0)
                hoverScrollListener.onHoverScroll(direction);
            else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT)
                hoverScrollListener.onHoverScroll(0);
            else
                hoverScrollListener.onHoverScrollMove();
        }
        hoverScrollDirection = direction;
    }
    // ---- end of CanvasHoverController, engine CanvasInfo and SettingInfoProvider ----
}
