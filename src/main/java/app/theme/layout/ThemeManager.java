/*
 * Central object for one theme config: the constructor builds the four holders, and each gets this
 * manager back to resolve file names. UI images are found under theme/<dir>/ui/ and item resources
 * under theme/<dir>/res/, turned into absolute paths by DirectoryManager.getChildFile.
 * areAllResourcesReady requires every UI image and every non-empty thumb and res file to exist.
 * getItemAt maps a flat list position, which includes header and group title rows, to an item.
 */
package app.theme.layout;

import android.text.TextUtils;

import com.welnolix.perfectme.bean.theme.ThemeConfig;
import com.welnolix.perfectme.bean.theme.ThemeGroup;
import com.welnolix.perfectme.bean.theme.ThemeItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.storage2.DirectoryManager;

public class ThemeManager {

    private final ThemeConfig themeConfig;
    private final BannerHolder bannerHolder;
    private final ThemeItemHolder itemHolder;
    private final TitleHolder titleHolder;
    private final BackgroundHolder backgroundHolder;

    public ThemeManager(ThemeConfig config) {
        this.themeConfig = config;
        // themeConfig is set before the holders are built, because they resolve paths through this
        // manager.
        this.bannerHolder = new BannerHolder(config.banner, this);
        this.itemHolder = new ThemeItemHolder(config.itemStyle, config.tryBtn, config.replayIcon, this);
        this.titleHolder = new TitleHolder(config.title, this);
        this.backgroundHolder = new BackgroundHolder(config.background, this);
    }

    public String getUiFilePath(String imgName) {
        return getFilePath(getUiRelativePath(imgName));
    }

    public boolean hasThemeGroups() {
        return themeConfig.themeGroups != null;
    }

    public boolean areAllResourcesReady() {
        // Short-circuits at the first missing UI file, before any group is scanned.
        boolean hasAllUi = backgroundHolder.hasIconFile() && itemHolder.hasAllResources() && titleHolder.hasIconFile() && bannerHolder.hasImageFile();
        if (!hasAllUi) {
            return false;
        } else {
            // themeGroups must be non-null here, which hasThemeGroups reports.
            for (ThemeGroup group : this.themeConfig.themeGroups) {
                for (ThemeItem themeItem : group.items) {
                    // An empty thumb or res name is skipped rather than counted as missing.
                    if (!TextUtils.isEmpty(themeItem.thumb)) {
                        if (!new File(getResFilePath(themeItem.thumb)).exists()) {
                            return false;
                        }
                    }
                    if (!TextUtils.isEmpty(themeItem.res)) {
                        if (!new File(getResFilePath(themeItem.res)).exists()) {
                            return false;
                        }
                    }
                }
            }
            return true;
        }
    }

    public List getThemeGroups() {
        // A null group list gives a new empty list on each call; otherwise the config's own list
        // is returned.
        return this.themeConfig.themeGroups == null ? new ArrayList() : this.themeConfig.themeGroups;
    }

    public BackgroundHolder getBackgroundHolder() {
        return backgroundHolder;
    }

    public BannerHolder getBannerHolder() {
        return bannerHolder;
    }

    public ThemeGroup getThemeGroup(int index) {
        return themeConfig.themeGroups.get(index);
    }

    /**
     * Position 0 is a leading row, and each group takes one title row followed by its items; title
     * and leading rows give null. With groups of 2 and 3 items, positions 2 and 3 are the first
     * group's items, 4 is null, and 5 to 7 are the second group's. A position past the end also
     * gives null.
     */
    public ThemeItem getItemAt(int position) {
        List<ThemeGroup> groups = themeConfig.themeGroups;
        int pos = position - 1;
        for (ThemeGroup group : groups) {
            pos--;
            if (pos >= 0 && pos < group.items.size()) {
                return group.items.get(pos);
            }
            pos -= group.items.size();
            if (pos < 0) {
                return null;
            }
        }
        return null;
    }

    public ThemeItem getItem(int themeIdx, int itemIdx) {
        return themeConfig.themeGroups.get(themeIdx).items.get(itemIdx);
    }

    public ThemeItemHolder getItemHolder() {
        return itemHolder;
    }

    public String getFilePath(String relativePath) {
        // Absolute path of that child under DirectoryManager's directory.
        return DirectoryManager.getChildFile(relativePath).getAbsolutePath();
    }

    public String getThemeDirPath(String relativePath) {
        // e.g. dir "summer" and "ui/a.png" give "theme/summer/ui/a.png".
        return "theme/" + themeConfig.dir + "/" + relativePath;
    }

    public String getResFilePath(String resName) {
        return getFilePath(getResRelativePath(resName));
    }

    public String getResRelativePath(String resName) {
        return getThemeDirPath("res/" + resName);
    }

    public TitleHolder getTitleHolder() {
        return titleHolder;
    }

    public String getUiRelativePath(String imgName) {
        return getThemeDirPath("ui/" + imgName);
    }
}
