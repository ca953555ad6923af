/*
 * The object manager's contract: it holds the canvas's objects, their selection and clipboard, and
 * offers the operations that the SCanvasController calls hand on. As a SelectionProvider it also
 * answers getSelectedObjects, so it can be passed to the hover pointer's initialize. attach gives
 * it a canvas and a controller, and many of its methods take the same arguments as the controller
 * calls of like name.
 */
package com.samsung.spen.internal.sobject;

import android.graphics.RectF;

import com.samsung.samm.common.SObject;
import com.samsung.samm.common.SObjectGroup;
import com.samsung.samm.lib.CanvasInfo;
import com.samsung.spen.internal.canvas.SCanvasController;
import com.samsung.spensdk.applistener.SObjectDepthChangeListener;
import com.samsung.spensdk.applistener.SObjectSelectListener;
import com.samsung.spensdk.applistener.SObjectUpdateListener;

import java.util.LinkedList;

/**
 * The canvas's objects: their list, content files, visibility, selection and clipboard, and the
 * operations that the canvas carries out on them.
 */
public interface SObjectManager extends SelectionProvider {
    void setUpdateListener(SObjectUpdateListener updateListener);

    void setSelectListener(SObjectSelectListener selectListener);

    void setDepthChangeListener(SObjectDepthChangeListener depthChangeListener);

    /**
     * This CanvasInfo is the samm.lib one, giving the content folder and canvas size, not the
     * hover pointer's interface of the same name.
     */
    void attach(CanvasInfo canvasInfo, SCanvasController controller);

    int getObjectCount(boolean isOnSAMMCanvas);

    SObject getObjectAt(int index, boolean isOnSAMMCanvas);

    SObject getObjectAt(int index, boolean isOnSAMMCanvas, boolean isWantCopy);

    SObject getObjectById(int objectId);

    LinkedList<SObject> getObjectList(boolean isOnSAMMCanvas);

    int addObject(SObject object);

    int insertObject(SObject object, int index);

    /**
     * One of two setVisible overloads: this one takes a depth and answers success, the other takes
     * a flag and answers nothing.
     */
    boolean setVisible(SObject object, int depth);

    boolean removeObject(SObject object);

    int getObjectId(SObject sObj);

    boolean changeObject2(SObject oldObj, SObject newSObj);

    void clearAll();

    void removeLastObject();

    boolean setObjectList(LinkedList<SObject> newSObjList);

    void hideAll();

    int indexOf(SObject oneSObj);

    SObject setSelected(SObject sObj, boolean isSelect);

    boolean hasSelection();

    SObject getSelectedObject(boolean isWantCopy);

    int getSelectionType();

    void setVisible(SObject sObj, boolean isVisible);

    void unselectAll();

    boolean selectAll();

    SObject selectObjectAt(int x, int y);

    /**
     * Same arguments as SCanvasController.onSelectObject(RectF, boolean); selectObjectAt matches
     * onSelectSObject(int, int).
     */
    boolean selectObjectsInRect(RectF rf, boolean isAdding);

    boolean selectObject(SObject sobj);

    boolean selectObjects(LinkedList<SObject> sobjList, boolean isAdding);

    boolean deleteObject(SObject sobj);

    /**
     * Matches onDeleteObjectList; updateObjects, moveObjects, groupObjects and ungroupObject match
     * onUpdateSObjectList, onMoveSObjectList, onGroupSObjectList and onUngroupSObject argument for
     * argument.
     */
    boolean deleteObjects(LinkedList<SObject> removingList, boolean isRemovingForEditing);

    boolean updateObject(SObject sObj);

    boolean updateObjects(LinkedList<SObject> oldList, boolean isFromEdit);

    boolean moveObjects(LinkedList<SObject> sobjList, float offsetX, float offsetY, boolean isFromEdit);

    boolean hasClipboardObjects();

    LinkedList<SObject> getClipboardObjects();

    int getClipboardCount();

    void clearClipboard();

    boolean copySelectedToClipboard(boolean clearClipboard);

    boolean cutSelected(boolean clearClipboard);

    boolean bringToFront();

    boolean bringForward();

    boolean sendToBack();

    boolean sendBackward();

    boolean groupSelectedObjects();

    boolean groupObjects(LinkedList<SObject> groupList, boolean clearSelectedList);

    boolean ungroupSelectedObjects();

    boolean ungroupObject(SObjectGroup groupSObj, boolean clearSelectedList);

    void logObject(SObject sObj);

    void logObjectList(LinkedList<SObject> list);

    /**
     * Takes the same flag as getObjectCount and getObjectList.
     */
    void logAllObjects(boolean isOnSAMMCanvas);
}
