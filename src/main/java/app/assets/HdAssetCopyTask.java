/*
 * Copies the HD enhance asset from the enhance asset folder into that resource's local directory,
 * versioned under the "hd" key.
 */
package app.assets;

import com.welnolix.perfectme.bean.downloadres.HdDatRes;

import app.storage2.DirectoryManager;

public class HdAssetCopyTask extends AssetCopyTask {
    private final HdDatRes hdRes;

    public HdAssetCopyTask() {
        this.hdRes = new HdDatRes();
    }

    @Override
    protected String getSourcePath() {
        return "enhance/" + hdRes.getFileName();
    }

    @Override
    protected String getTargetPath() {
        String path = DirectoryManager.getChildFile(hdRes.getLocalDirPath() + "/").getAbsolutePath();
        // getAbsolutePath drops the trailing slash passed to getChildFile, so it is added back for
        // the target to read as a directory.
        return isDirectory(path) ? path : path + "/";
    }

    @Override
    protected String getTypeName() {
        return "hd";
    }

    @Override
    protected int getVersionCode() {
        return 1;
    }
}
