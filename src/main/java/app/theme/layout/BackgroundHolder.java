/*
 * Wraps the theme's background style: it resolves the background image under the theme's ui folder
 * through ThemeManager, checks that the file exists, and maps the color through
 * ThemeConfig.getUsedColor.
 */
package app.theme.layout;

import android.text.TextUtils;

import com.welnolix.perfectme.bean.theme.ThemeConfig;
import com.welnolix.perfectme.bean.theme.style.BackgroundStyle;

import java.io.File;

public class BackgroundHolder {
    private BackgroundStyle backgroundStyle;
    private ThemeManager themeManager;

    public BackgroundHolder(BackgroundStyle backgroundStyle, ThemeManager themeManager) {
        this.backgroundStyle = backgroundStyle;
        this.themeManager = themeManager;
    }

    public boolean hasIconFile() {
        String filePath = themeManager.getUiFilePath(backgroundStyle.src);
        return new File(filePath).exists();
    }

    public int getUsedColor() {
        return ThemeConfig.getUsedColor(backgroundStyle.color);
    }

    public String getImagePath() {
        // An empty or null src gives null instead of a path.
        if (TextUtils.isEmpty(backgroundStyle.src)) {
            return null;
        }
        return themeManager.getUiFilePath(backgroundStyle.src);
    }
}
