/*
 * Copies the looks style asset folder into storage under the "style" key. An earlier copy is
 * deleted first, and success depends on handling every .zip in the target.
 */
package app.assets;

import java.io.File;

import app.storage2.DirectoryManager;
import app.util6.FileUtils;
import app.util6.PreferenceStore;

public class LooksAssetCopyTask extends AssetCopyTask {
    private final String dirName = "looks_res";
    private final String zipSuffix = ".zip";

    public LooksAssetCopyTask() {
    }

    @Override
    protected String getSourcePath() {
        return "style/looks_res/";
    }

    @Override
    protected String getTargetPath() {
        String path = DirectoryManager.getChildFile("style/looks_res/").getAbsolutePath();
        return isDirectory(path) ? path : path + "/";
    }

    @Override
    protected String getTypeName() {
        return "style";
    }

    @Override
    protected int getVersionCode() {
        return 1;
    }

    @Override
    protected boolean targetExists() {
        String path = getTargetPath();
        File dir = new File(path);
        File[] files = dir.listFiles();
        // listFiles gives null when the directory is missing or unreadable, which counts as
        // failure, so no version is saved.
        if (files == null) {
            return false;
        }

        // 任意一个 zip 解压失败即返回 false
        for (File file : files) {
            String filePath = file.getAbsolutePath();
            if (filePath.endsWith(zipSuffix)) {
                // Each .zip is passed to FileUtils.moveFile with its own directory; other entries
                // are ignored.
                if (!FileUtils.moveFile(filePath, file.getParent())) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    protected void beforeCopy() {
        // A stored version above zero means an earlier copy exists, so the old target is cleared
        // instead of being copied over.
        if (PreferenceStore.prefs.getInt(getPrefKey(), 0) > 0){
            clearTarget();
        }
    }
}
