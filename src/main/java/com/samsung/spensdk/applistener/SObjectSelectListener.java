package com.samsung.spensdk.applistener;

import com.samsung.samm.common.SObject;

/**
 * Told when the canvas selects an object.
 */
public interface SObjectSelectListener {
    void onSObjectSelected(SObject pointInfo, boolean isStartPointer);
}
