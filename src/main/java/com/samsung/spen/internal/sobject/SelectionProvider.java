package com.samsung.spen.internal.sobject;

import com.samsung.samm.common.SObject;

import java.util.LinkedList;

/**
 * Gives the objects selected on the canvas, as they are or as copies.
 */
public interface SelectionProvider {
    LinkedList<SObject> getSelectedObjects(boolean isWantCopy);
}
