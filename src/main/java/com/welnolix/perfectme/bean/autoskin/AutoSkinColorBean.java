/*
 * Describes one automatic skin-tone preset, which is either a plain color or a set of LUT images,
 * along with its default beauty intensities. LUT files live under auto_skin/materials/.
 * checkDownload resolves each LUT by looking in bundled assets, then in local storage, then in the
 * download manager's state for its URL, and folds the results into one state. The path helpers all
 * build relative, absolute or remote paths from the same directory prefix. equals and hashCode use
 * the resource name alone.
 */
package com.welnolix.perfectme.bean.autoskin;

import app.beauty2.AutoBeautyType;
import app.storage2.DirectoryManager;
import app.util2.AssetUtils;
import app.util2.ConfigHelper;

import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.welnolix.perfectme.bean.Localizable;
import com.welnolix.video.download.DownloadManager;
import com.welnolix.video.download.DownloadState2;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class AutoSkinColorBean {

    /**
     * Name of the user-defined palette preset; getGaName reports the color instead of the name for
     * it.
     */
    public static final String PALETTE_NAME = "palette"; //自定义调色的名字

    public Localizable localName;
    public String name; //资源名
    public String tb; //封面
    public Map<String, Float> beautyParam;  //美型参数
    public float toneIntensity = 0;         //tone强度
    public float alphaIntensity = 0.5f;       //透明度强度
    public String state = "free";
    //颜色
    @Nullable
    public String color;

    public LutResData warmLut;        //暖色调
    public LutResData coldLut;        //冷色调
    @Nullable
    public LutResData toneLut;    //色调

    //lut, color，见SkinType
    public String skinType = "color";

    /**
     * Every bean starts with three beauty intensities (SMOOTH 0.1, EVEN 0.2, EYEBAG 0.5) and warm
     * and cold LUTs; toneLut and color stay null until assigned.
     */
    public AutoSkinColorBean() {
        applyDefBeauty();
        applyDefLut();
    }

    private void applyDefBeauty() {
        beautyParam = new HashMap<>();
        // Keys are AutoBeautyType enum names, so lookups must use the name() strings, not the enum
        // values.
        beautyParam.put(AutoBeautyType.SMOOTH.name(), 0.1f);
        beautyParam.put(AutoBeautyType.EVEN.name(), 0.2f);
        beautyParam.put(AutoBeautyType.EYEBAG.name(), 0.5f);
    }

    private void applyDefLut() {
        warmLut = new LutResData();
        warmLut.is512 = true;
        warmLut.lutName = "lut_temperature_warm.jpg";

        coldLut = new LutResData();
        coldLut.is512 = true;
        coldLut.lutName = "lut_temperature_cold.jpg";
    }

    private static final String ROOT_DIR = "auto_skin/";

    @JsonIgnore
    public static String getDirShortPath() {
        // Every LUT path in this class is built from this prefix, giving auto_skin/materials/
        // followed by the LUT name.
        return ROOT_DIR.concat("materials/");
    }

    @JsonIgnore
    public static String getFileUrl(String fileName) {
        return ConfigHelper.resolveText(getDirShortPath() + fileName);
    }

    @JsonIgnore
    public static String getFileDirLocal() {
        return DirectoryManager.getChildFile(getDirShortPath()).getAbsolutePath() + "/";
    }

    @JsonIgnore
    @Nullable
    public String getLutFileLocal(String lutName) {
        // Absolute path: the storage directory from getFileDirLocal plus lutName, for example
        // ending in auto_skin/materials/lut_temperature_warm.jpg; unlike the get*LutFileLocal
        // methods below, it is not relative.
        return getFileDirLocal() + lutName;
    }

    @JsonIgnore
    private DownloadState2 checkFileDownload(String fileName) {
        String localShortPath = getDirShortPath() + fileName;
        // Bundled assets are checked first, so a LUT shipped with the app counts as present
        // without touching storage or the download manager.
        if (AssetUtils.assetExists(localShortPath)) {
            return DownloadState2.SUCCESS;
        }

        File file = DirectoryManager.getChildFile(localShortPath);
        if (file.exists()) {
            return DownloadState2.SUCCESS;
        }

        // The download manager's state is used only when there is neither an asset nor a local
        // file; it is keyed by the remote URL built with getFileUrl.
        String urlPath = getFileUrl(fileName);
        return DownloadManager.getInstance().getDownloadState(urlPath);
    }

    /**
     * Bit flags OR-ed across all LUT files; each file can only add bits, never clear them.
     */
    private static final int FILE_FAIL = 0x1;
    private static final int FILE_ING = 0x2;

    private int updateTotalDownloadState(int total, String childFileName) {
        DownloadState2 childState = checkFileDownload(childFileName);
        if (childState == DownloadState2.FAIL) {
            total = total | FILE_FAIL;
        } else if (childState == DownloadState2.ING) {
            total = total | FILE_ING;
        }
        return total;
    }

    @JsonIgnore
    public DownloadState2 checkDownload() {
        // Color presets need no LUT files, so they report ready at once.
        if(isColorType()) {
            return DownloadState2.SUCCESS;
        }

        int total = 0;
        if (this.toneLut != null) {
            total = updateTotalDownloadState(total, this.toneLut.lutName);
        }
        if (this.warmLut != null) {
            total = updateTotalDownloadState(total, this.warmLut.lutName);
        }
        if (this.coldLut != null) {
            total = updateTotalDownloadState(total, this.coldLut.lutName);
        }

        // Failure outranks in-progress: tone ING and warm FAIL give total 0x3, which reports FAIL;
        // with no bits set, including when every LUT is null, the result is SUCCESS.
        if ((total & FILE_FAIL) == FILE_FAIL) {
            return DownloadState2.FAIL;
        }
        if ((total & FILE_ING) == FILE_ING) {
            return DownloadState2.ING;
        }

        return DownloadState2.SUCCESS;
    }

    /**
     * Shallow copy: the new bean shares the same beautyParam map and LutResData objects, so
     * changes made through one bean show in the other, and the constructor's defaults are
     * overwritten.
     */
    public AutoSkinColorBean copy() {
        AutoSkinColorBean bean = new AutoSkinColorBean();
        bean.name = this.name;
        bean.localName = this.localName;
        bean.tb = this.tb;

        bean.beautyParam = this.beautyParam;
        bean.toneIntensity = this.toneIntensity;
        bean.alphaIntensity = this.alphaIntensity;
        bean.state = this.state;
        bean.color = this.color;
        bean.warmLut = this.warmLut;
        bean.coldLut = this.coldLut;
        bean.toneLut = this.toneLut;
        bean.skinType = this.skinType;
        return bean;
    }

    @JsonIgnore
    public String getNameLc() {
        // Falls back to the raw resource name when there is no localized name.
        if (localName != null) {
            return localName.localize();
        }
        return name;
    }

    @JsonIgnore
    public String getGaName() {
        // Because every palette bean carries the same name, its color string is what tells one
        // apart from another.
        if (PALETTE_NAME.equals(name)) {
            return color;
        }
        return name;
    }

    @JsonIgnore
    public String getThumbUrl() {
        return ConfigHelper.resolveText("auto_skin/covers/" + tb);
    }

    @JsonIgnore
    @Nullable
    public String getWarmLutFileLocal() {
        if (warmLut == null) {
            return null;
        }
        // Returns the short relative path under auto_skin/materials/, not the absolute one from
        // getLutFileLocal; null when no warm LUT is set.
        return getDirShortPath() + warmLut.lutName;
    }

    @JsonIgnore
    @Nullable
    public String getColdLutFileLocal() {
        if (coldLut == null) {
            return null;
        }
        return getDirShortPath() + coldLut.lutName;
    }

    @JsonIgnore
    @Nullable
    public String getToneLutFileLocal() {
        if (toneLut == null) {
            return null;
        }
        // Same relative form as the warm and cold variants; null is common here, because the
        // constructor leaves toneLut unset.
        return getDirShortPath() + toneLut.lutName;
    }

    @JsonIgnore
    public boolean isLutType() {
        return SkinType.LUT.endsWith(skinType);
    }

    @JsonIgnore
    public boolean isColorType() {
        return SkinType.COLOR.endsWith(skinType);
    }

    @JsonIgnore
    public int parseColor() {
        // An empty or null color gives 0; any other string goes to Color.parseColor, which throws
        // IllegalArgumentException for formats it cannot read.
        if (TextUtils.isEmpty(color)) {
            return 0;
        }
        return Color.parseColor(color);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AutoSkinColorBean that = (AutoSkinColorBean) o;
        // Only name decides equality, so two palette beans with different colors are equal and
        // collide in sets and maps.
        return Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name);
    }
}
