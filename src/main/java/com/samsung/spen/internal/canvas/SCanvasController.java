package com.samsung.spen.internal.canvas;

import android.graphics.RectF;

import com.samsung.samm.common.SObject;
import com.samsung.samm.common.SObjectGroup;
import com.samsung.spensdk.applistener.SObjectDepthChangeListener;
import com.samsung.spensdk.applistener.SObjectSelectListener;
import com.samsung.spensdk.applistener.SObjectUpdateListener;

import java.util.LinkedList;

/**
 * The canvas operations that the object manager hands on: the canvas selects, deletes, changes,
 * moves, reorders and groups its objects, and tells the listeners it was given.
 */
public interface SCanvasController {
    void onSetSCanvasSObjectUpdateListener(SObjectUpdateListener listener);

    void onSetSCanvasSObjectSelectListener(SObjectSelectListener listener);

    void onSetSCanvasSObjectDepthChangeListener(SObjectDepthChangeListener listener);

    /**
     * Brings the manager's selection up to date before it is read.
     */
    void onUpdateSelectedObjectList();

    void onUnselectAll();

    boolean onSelectAll();

    SObject onSelectSObject(int x, int y);

    boolean onSelectObject(RectF rect, boolean isAdding);

    boolean onSelectObject(SObject sObj);

    boolean onSelectObject(LinkedList<SObject> sObjList, boolean isAdding);

    boolean onDeleteObject(SObject sObj);

    boolean onDeleteObjectList(LinkedList<SObject> sObjList, boolean isRemovingForEditing);

    boolean onChangeObject(SObject sObj);

    boolean onUpdateSObjectList(LinkedList<SObject> sObjList, boolean isFromEdit);

    boolean onMoveSObjectList(LinkedList<SObject> sObjList, float offsetX, float offsetY,
            boolean isFromEdit);

    boolean onBringObjectsFront();

    boolean onBringObjectsForward();

    boolean onSendObjectsBack();

    boolean onSendObjectsBackward();

    boolean onGroupSelectedObjects();

    boolean onGroupSObjectList(LinkedList<SObject> sObjList, boolean clearSelectedList);

    boolean onUngroupSelectedObjects();

    boolean onUngroupSObject(SObjectGroup groupSObj, boolean clearSelectedList);
}
