/*
 * Copies a bundled asset into app storage at most once per version. execute first checks three
 * things: the asset exists, and the target is either missing or its stored version is below
 * getVersionCode. It then runs the beforeCopy hook, copies, and records the version in preferences
 * only when targetExists confirms the result. Subclasses supply the paths, the version, and the
 * type name used in the preference key.
 */
package app.assets;

import android.text.TextUtils;

import java.io.File;

import app.util2.AssetUtils;
import app.util6.FileUtils;
import app.util6.PreferenceStore;

public abstract class AssetCopyTask {

    protected final int baseVersion;

    public AssetCopyTask() {
        this.baseVersion = 0;
    }

    private boolean hasValidSource() {
        return AssetUtils.assetExists(getSourcePath());
    }

    private boolean needsCopy() {
        // 1. 没有 assets 就直接跳过
        if (!hasValidSource()) {
            return false;
        }

        // 2. 目标目录不存在，肯定要拷贝
        File target = new File(getTargetPath());
        if (!target.exists()) {
            return true;
        }

        // 3. 根据版本号判断（策略交给具体子类）
        int copiedVersion = PreferenceStore.prefs.getInt(getPrefKey(), 0);
        int expectedVersion = getVersionCode();

        // Example: stored 0 and expected 1 copies, while stored 1 and expected 1 skips, so raising
        // getVersionCode forces a recopy.
        return expectedVersion > copiedVersion;
    }

    private void copyFiles() {
        String source = getSourcePath();
        String target = getTargetPath();

        if (isDirectory(source)) {
            // A trailing slash marks a directory source, and it is stripped before the asset
            // folder name goes to copyAssets.
            AssetUtils.copyAssets(source.substring(0, source.length() - 1), target);
        } else {
            AssetUtils.copyAssetIntoDirectory(source, target);
        }
    }

    private void saveCopyVersion() {
        PreferenceStore.prefsEditor
                .putInt(getPrefKey(), getVersionCode())
                .apply();
    }

    public final void execute() {
        if (!needsCopy()) {
            return;
        }

        beforeCopy();
        copyFiles();

        // When the check fails, the old stored version stays, so the next execute tries the copy
        // again.
        if (targetExists()) {
            saveCopyVersion();
        }
    }

    protected boolean isDirectory(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return path.endsWith("/");
    }

    protected boolean targetExists() {
        return new File(getTargetPath()).exists();
    }

    protected void beforeCopy() {
    }

    protected void clearTarget() {
        FileUtils.deletePath(getTargetPath());
    }

    protected String getPrefKey() {
        return "asset_copy_helper_" + getTypeName();
    }

    protected abstract String getSourcePath();

    protected abstract String getTargetPath();

    protected abstract String getTypeName();

    protected abstract int getVersionCode();
}
