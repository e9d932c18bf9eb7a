/*
 * Manages skin packages kept under the "tsfiles" directory. prepareSkinDirectory replaces that
 * directory with a fresh copy of the bundled "tsfiles" assets. applySkin loads one package into
 * SkinResources, starts SkinStatTracker and records the name in ProjectManager, and clearSkin
 * undoes all three. If the package file is missing, SkinResources stays unloaded but tracking
 * still starts.
 */
package app.media2;

import app.storage2.DirectoryManager;
import app.util2.AssetUtils;
import app.util6.FileUtils;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.manager.ProjectManager;

import java.io.File;

public abstract class SkinFiles {
    public static void prepareSkinDirectory() {
        File skinDir = DirectoryManager.getChildFile("tsfiles");
        // Deleting first means skins removed from the assets do not linger after the copy.
        FileUtils.deleteFile(skinDir);
        AssetUtils.initAssets(MyApplication.appContext);
        AssetUtils.copyAssets("tsfiles", skinDir.getAbsolutePath());
    }

    private static String getSkinPath(String skinName) {
        // For example, the name "male" resolves to the absolute path of tsfiles/male.skin.
        return DirectoryManager.getChildFile("tsfiles/" + skinName + ".skin").getAbsolutePath();
    }

    public static boolean applySkin(String skinName) {
        SkinResources.getInstance().loadSkinPackage(MyApplication.appContext, skinName, getSkinPath(skinName));
        SkinStatTracker.getInstance().start();
        ProjectManager.getInstance().setTheme2(skinName);
        // The result is false whether or not the package loaded.
        return false;
    }

    public static void clearSkin() {
        SkinResources.getInstance().reset();
        SkinStatTracker.getInstance().stop();
        ProjectManager.getInstance().setTheme2(null);
    }
}
