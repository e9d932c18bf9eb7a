/*
 * Describes one home display item as read by Jackson. It carries a name with translations,
 * thumbnail and resource file names with separate Chinese variants, a target function and
 * parameter, and the way the item opens. The getters pick the localized name and choose between
 * the Chinese and default files through LanguageHelper. They also build paths under
 * "main/display/" or "/main/thumb/", or an absolute path in the app files directory. Constants and
 * derived getters are JsonIgnore, so they are never written out.
 */
package com.welnolix.perfectme.bean;

import android.text.TextUtils;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.util.LanguageHelper;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.File;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class MainDisplayItem {

    @JsonIgnore
    private static final String THUMB_URL = "/main/thumb/";

    @JsonIgnore
    public static final String RES_VIDEO = "video";
    @JsonIgnore
    public static final String RES_IMAGE = "image";

    @JsonIgnore
    public static final String FUNC_PAGE = "FuncPage";
    @JsonIgnore
    public static final String PRO = "Pro";
    @JsonIgnore
    public static final String SUMMER = "Summer";
    @JsonIgnore
    public static final String HALLOWEEN = "Halloween";
    @JsonIgnore
    public static final String THANKSGIVING = "Thanksgiving";

    public String id;
    public String name;
    public Localizable nameLc;
    public String condition; // 限制条件
    public String thumb;
    public String resCn;        // 中文资源
    public String thumbCn;      // 中文图
    public String ratio; // 资源比例
    public String resType;  // 主页资源的MainDisplayItem 类型 ： video image
    public String res;
    public String func;  // 目标功能
    public String param; // 功能参数
    public String mask;
    public String editType; // 打开方式：Camera / Media
    public Map<String, PositionInfo> posInfoMap; // keyed layouts of the media region (MainTopVpAdapter)

    @JsonIgnore
    public boolean isVideo() {
        return RES_VIDEO.equals(resType);
    }

    @JsonIgnore
    public String getLcName() {
        // Falls back to name when there are no translations or when localize gives an empty
        // string.
        if (nameLc == null) {
            return name;
        }
        String lc = nameLc.localize();
        if (TextUtils.isEmpty(lc)) {
            return name;
        }
        return lc;
    }

    @JsonIgnore
    public String getShowText() {
        // Collage items show an empty label instead of their name.
        if ("Collage".equals(func)) {
            return "";
        }
        return getLcName();
    }

    @JsonIgnore
    public String getRealRes() {
        return LanguageHelper.pickLocalized(resCn, res);
    }

    @JsonIgnore
    public String getRealThumb() {
        return LanguageHelper.pickLocalized(thumbCn, thumb);
    }

    @JsonIgnore
    public String getResRelative() {
        return getResBaseDir() + getRealRes();
    }

    @JsonIgnore
    public String getResRelativeIgnoreAsia() {
        // Always uses res and skips the resCn choice, e.g. res "a.mp4" gives "main/display/a.mp4".
        return getResBaseDir() + res;
    }

    @JsonIgnore
    public boolean isCameraEdit() {
        return "Camera".equals(editType);
    }

    @JsonIgnore
    public boolean isAiFunc() {
        // A null func counts as not an AI function.
        return func != null && func.startsWith("AI_");
    }

    @JsonIgnore
    public String getResLocalPath() {
        // Resolved under Context.getFilesDir(), so MyApplication.appContext must be set before
        // this is called.
        return new File(MyApplication.appContext.getFilesDir(), getResBaseDir() + getRealRes()).getAbsolutePath();
    }

    @JsonIgnore
    public String getResBaseDir() {
        return "main/display/";
    }

    @JsonIgnore
    public String getThumbRelative() {
        // Unlike getResBaseDir, this path starts with a slash, e.g. a picked thumb "t.jpg" gives
        // "/main/thumb/t.jpg".
        return THUMB_URL + getRealThumb();
    }

}
