package com.samsung.samm.lib;

/**
 * What the object manager reads from its canvas: the folder that holds the content files, and
 * the canvas size that images are fitted into.
 */
public interface CanvasInfo {
    String getContentPath();

    int getCanvasWidth();

    int getCanvasHeight();
}
