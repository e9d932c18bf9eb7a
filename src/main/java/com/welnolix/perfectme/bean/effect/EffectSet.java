/*
 * Describes a group of effects with per-language display names, a color and its list of EffectBean
 * items. getDisplayNameByLanguage picks the name for the LanguageUtil language id and falls back
 * through checkNull to displayName. The two copy methods duplicate the header fields, either into
 * a new set or into one passed in. checkNull is also used by EffectName for its Chinese fallback.
 */
package com.welnolix.perfectme.bean.effect;

import app.device2.LanguageUtil;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

public class EffectSet {

    /**
     * 特效头 类型
     */
    public String type;
    public boolean newPack;
    /**
     * group name
     */
    public String name;
    public String displayName;
    public String displayNameCn;
    public String displayNameTc;
    public String displayNameDe;
    public String displayNamePt;
    public String displayNameEs;
    public String displayNameKo;
    public String displayNameFr;
    public String displayNameRu;
    public String displayNameIt;
    public String displayNameJp;
    public String color;
    public String ids;
    /** Show condition of the group, checked by ConditionParser. */
    public String condition;
    /**
     * Shared by reference with any copy made by effectGroupCopy.
     */
    public List<EffectBean> effectBeans;

    /**
     * Only null triggers the replacement. An empty string is returned as it is, so an empty
     * translation hides the displayName fallback.
     */
    public static String checkNull(String check, String replace) {
        return check == null ? replace : check;
    }

    /**
     * Each listed id reads its own field and falls back to displayName when that field is null,
     * and ids 3 and 8 share displayNameTc. Id 1 and any unlisted id return displayName directly,
     * which may be null. Example: id 4 with displayNameDe null returns displayName.
     */
    @JsonIgnore
    public String getDisplayNameByLanguage() {
        String groupName = "";
        switch (LanguageUtil.getLanguageId()) {
            case 1:
            default:
                groupName = displayName;
                break;
            case 4:
                groupName = checkNull(displayNameDe, displayName);
                break;
            case 5:
                groupName = checkNull(displayNamePt, displayName);
                break;
            case 6:
                groupName = checkNull(displayNameEs, displayName);
                break;
            case 9:
                groupName = checkNull(displayNameFr, displayName);
                break;
            case 10:
                groupName = checkNull(displayNameRu, displayName);
                break;
            case 11:
                groupName = checkNull(displayNameIt, displayName);
                break;
            case 12:
                groupName = checkNull(displayNameJp, displayName);
                break;
            case 7:
                groupName = checkNull(displayNameKo, displayName);
                break;
            case 2:
                groupName = checkNull(displayNameCn, displayName);
                break;
            case 3:
            case 8:
                groupName = checkNull(displayNameTc, displayName);
                break;
        }
        return groupName;
    }

    /**
     * Exact, case-sensitive match, the same test EffectBean.isHotPackageBean applies to its
     * groupName.
     */
    @JsonIgnore
    public boolean isHotPackage() {
        return "Hot".equals(name);
    }

    /**
     * Copies the header fields into a new set but shares the effectBeans list, so adding or
     * removing beans through either set affects both. ids and condition are not copied and stay
     * null.
     */
    @JsonIgnore
    public EffectSet effectGroupCopy() {
        EffectSet result = new EffectSet();
        result.type = type;
        result.newPack = newPack;
        result.name = name;
        result.displayName = displayName;
        result.displayNameCn = displayNameCn;
        result.displayNameTc = displayNameTc;
        result.displayNameDe = displayNameDe;
        result.displayNamePt = displayNamePt;
        result.displayNameEs = displayNameEs;
        result.displayNameKo = displayNameKo;
        result.displayNameFr = displayNameFr;
        result.displayNameRu = displayNameRu;
        result.displayNameIt = displayNameIt;
        result.displayNameJp = displayNameJp;
        result.color = color;
        result.effectBeans = effectBeans;
        return result;
    }

    /**
     * Writes the same header fields into p2 and returns it, leaving p2's effectBeans, ids and
     * condition untouched. p2 must not be null.
     */
    @JsonIgnore
    public EffectSet effectGroupSimpleCopy(EffectSet p2) {
        p2.type = type;
        p2.newPack = newPack;
        p2.name = name;
        p2.displayName = displayName;
        p2.displayNameCn = displayNameCn;
        p2.displayNameTc = displayNameTc;
        p2.displayNameDe = displayNameDe;
        p2.displayNamePt = displayNamePt;
        p2.displayNameEs = displayNameEs;
        p2.displayNameKo = displayNameKo;
        p2.displayNameFr = displayNameFr;
        p2.displayNameRu = displayNameRu;
        p2.displayNameIt = displayNameIt;
        p2.displayNameJp = displayNameJp;

        p2.color = color;
        return p2;
    }

}
