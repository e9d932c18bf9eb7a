package storage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * File helpers for cache folders.
 */
public class FileUtils {

    /**
     * All plain files under dir, searched recursively; empty for a missing folder.
     */
    public static List<File> listAllFiles(File dir) {
        List<File> result = new ArrayList<>();
        File[] children = dir.listFiles();
        if (children == null) {
            return result;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                result.addAll(listAllFiles(child));
            } else {
                result.add(child);
            }
        }
        return result;
    }

    public static boolean delete(File file) {
        return file != null && file.exists() && file.delete();
    }
}
