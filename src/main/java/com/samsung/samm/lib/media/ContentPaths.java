package com.samsung.samm.lib.media;

import java.io.File;

/**
 * Where the object manager keeps an object's content file: one file per content id in the
 * canvas's content folder.
 */
public class ContentPaths {
    public static String imagePath(String contentPath, int contentId) {
        return new File(contentPath, "image_" + contentId + ".png").getPath();
    }

    public static String fillPath(String contentPath, int contentId) {
        return new File(contentPath, "fill_" + contentId + ".png").getPath();
    }

    public static String thumbnailPath(String contentPath, int contentId) {
        return new File(contentPath, "thumbnail_" + contentId + ".png").getPath();
    }
}
