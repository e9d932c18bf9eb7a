/*
 * Derives the locations of a sticker resource's image from its image name: a bundled asset path
 * under backdrop/, an encrypted path, and an absolute local file path under DirectoryManager.
 * isAvailable is true when the bundled asset exists and checks the local file only when it does
 * not.
 */
package sticker;

import java.io.File;

import app.storage2.DirectoryManager;
import app.util2.ConfigHelper;
import app.util6.FileUtils;
import app.util6.ModelPaths;
import app.util6.ResourcePaths;
import app.util6.WebpNameUtil;

import com.welnolix.perfectme.bean.StickerBean;

public abstract class StickerResourcePaths {

    public static String getBackdropPath(StickerBean.ResourceBean resourceBean) {
        String imageName = resourceBean.getImageName();
        return "backdrop/" + imageName;
    }

    public static String getEncryptedPath(StickerBean.ResourceBean resourceBean) {
        String imageName = resourceBean.getImageName();
        // The sticker directory path is resolved by ConfigHelper first, and the result is then
        // passed through WebpNameUtil.toWebpName.
        return WebpNameUtil.toWebpName(ConfigHelper.resolveText(ResourcePaths.stickerPath + imageName));
    }

    public static String getLocalPath(StickerBean.ResourceBean resourceBean) {
        // The image name goes through ModelPaths.getFileName before it is resolved as a child of
        // DirectoryManager's directory.
        File childFile = DirectoryManager.getChildFile(ModelPaths.getFileName(resourceBean.getImageName()));
        return childFile.getAbsolutePath();
    }

    public static boolean isAvailable(StickerBean.ResourceBean resourceBean) {
        return existsInBackdrop(resourceBean) || existsLocally(resourceBean);
    }

    public static boolean existsInBackdrop(StickerBean.ResourceBean resourceBean) {
        String backdropPath = getBackdropPath(resourceBean);
        return FileUtils.existsInAssets(backdropPath);
    }

    public static boolean existsLocally(StickerBean.ResourceBean resourceBean) {
        File file = new File(getLocalPath(resourceBean));
        return file.exists();
    }
}
