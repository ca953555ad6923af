package com.samsung.spensdk.applistener;

import com.samsung.samm.common.SObject;

/**
 * Told when the canvas moves an object in the drawing order, next to the referenced one.
 */
public interface SObjectDepthChangeListener {
    void onSObjectDepthChanged(SObject referencedSObj, SObject changedSObj);
}
