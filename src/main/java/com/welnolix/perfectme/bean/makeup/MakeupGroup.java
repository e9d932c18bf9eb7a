/*
 * One makeup category: an int group code from MakeupGroupType and its sub-groups of part beans.
 * The type checks are marked @JsonIgnore so Jackson does not treat them as properties.
 */
package com.welnolix.perfectme.bean.makeup;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

public class MakeupGroup {
    public int groupType;

    public List<MakeupPartBeanGroup> subPartGroup;

    /**
     * 是否有多个子分组
     */
    @JsonIgnore
    public boolean multiSub() {
        return subPartGroup != null && subPartGroup.size() > 1;
    }

    @JsonIgnore
    public MakeupPartBeanGroup firstPart() {
        // Assumes a non-empty subPartGroup. A null or empty list throws here, unlike multiSub,
        // which returns false for both.
        return subPartGroup.get(0);
    }

    @JsonIgnore
    public boolean isLooksType() {
        return groupType == MakeupGroupType.LOOKS;
    }

    @JsonIgnore
    public boolean isLipsType() {
        return groupType == MakeupGroupType.LIPSTICK;
    }

    @JsonIgnore
    public boolean isHairType() {
        return groupType == MakeupGroupType.HAIR;
    }

    @JsonIgnore
    public boolean isCollectType() {
        return groupType == MakeupGroupType.COLLECT;
    }
}
