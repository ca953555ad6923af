package com.samsung.samm.lib.media;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtils {
    /**
     * Without overwrite, an existing target is kept and the copy fails.
     */
    public static boolean copyFile(String source, String target, boolean overwrite) {
        if (source == null || target == null)
            return false;
        try {
            if (overwrite)
                Files.copy(new File(source).toPath(), new File(target).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
            else
                Files.copy(new File(source).toPath(), new File(target).toPath());
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Answers whether no file is left at the path.
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        return !file.exists() || file.delete();
    }
}
