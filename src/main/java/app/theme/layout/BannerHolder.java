/*
 * Holds the banner style and its size, converted once in the constructor with convertToLocal, or a
 * ThemeItemSmall when the style gives none. The image path and the existence check both resolve
 * src under the theme's ui folder.
 */
package app.theme.layout;

import com.welnolix.perfectme.bean.theme.ThemeItemSize;
import com.welnolix.perfectme.bean.theme.style.BannerStyle;

import app.theme.ThemeItemSmall;

import java.io.File;

public class BannerHolder {

    public BannerStyle bannerStyle;
    private ThemeItemSize itemSize;
    public ThemeManager themeManager;

    public BannerHolder(BannerStyle bannerStyle, ThemeManager themeManager) {
        this.bannerStyle = bannerStyle;
        this.themeManager = themeManager;
        ThemeItemSize size = bannerStyle.size;
        if (size == null) {
            itemSize = new ThemeItemSmall();
        } else {
            itemSize = size.convertToLocal();
        }
    }

    /**
     * One of the UI checks that ThemeManager.areAllResourcesReady requires.
     */
    public boolean hasImageFile() {
        String filePath = themeManager.getUiFilePath(bannerStyle.src);
        return new File(filePath).exists();
    }

    public ThemeItemSize getItemSize() {
        return itemSize;
    }

    public String getImagePath() {
        return themeManager.getUiFilePath(bannerStyle.src);
    }
}
