package com.samsung.spensdk.applistener;

import com.samsung.samm.common.SObject;
import com.samsung.samm.common.SObjectStroke;

/**
 * Told when the canvas inserts, deletes, changes, selects or clears its objects.
 */
public interface SObjectUpdateListener {
    void onSObjectInserted(SObject sObj, boolean isOnSAMMCanvas, boolean isDrawing);

    void onSObjectInserted(SObject sObj, boolean isOnSAMMCanvas, boolean isDrawing,
            boolean isLastItemOfBunchOperations);

    void onSObjectDeleted(SObject sObj, boolean isRemovingForEditing, boolean isOnSAMMCanvas,
            boolean isDrawing);

    void onSObjectDeleted(SObject sObj, boolean isRemovingForEditing, boolean isOnSAMMCanvas,
            boolean isDrawing, boolean isLastItemOfBunchOperations);

    void onSObjectChanged(SObject sObj, boolean isOnSAMMCanvas, boolean isDrawing);

    /**
     * Answers whether the app takes the stroke before the canvas inserts it.
     */
    boolean onSObjectStrokeInserting(SObjectStroke strokeSObj);

    void onSObjectSelected(SObject selInfo, boolean isOnSAMMCanvas);

    void onSObjectClearAll(boolean isClearing);
}
