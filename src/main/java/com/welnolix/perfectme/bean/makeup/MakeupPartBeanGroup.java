/*
 * A list of part beans of one type, searched for the entry that matches a selected bean. Two
 * groups are equal when their type is equal.
 */
package com.welnolix.perfectme.bean.makeup;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;
import java.util.Objects;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"type", "condition", "makeupPartBeans"})
public class MakeupPartBeanGroup {
    public int type;
    public String condition;

    public List<MakeupPartBean> makeupPartBeans;

    private boolean isSameType(MakeupPartBean makeupPartBean) {
        // && binds before ||. A bean matches on equal type, and a looks bean also matches LOOKS
        // and COLLECT_LOOKS groups; for example, a type 0 bean matches a type 20 group.
        return makeupPartBean.type == type
                || makeupPartBean.isLooks() && isLooks()
                || makeupPartBean.isLooks() && isCollect();
    }

    @JsonIgnore
    public MakeupPartBean findPartBean(MakeupPartBean current, MakeupPartBean next) {
        // 均为空时取第一个
        if (current == null) {
            // Only when both arguments are null is the first entry returned, which needs a
            // non-empty list. A null current with a non-null next falls through to null, so next
            // is not used otherwise.
            if (next == null) {
                return makeupPartBeans.get(0);
            }
        } else if (isSameType(current)) {//传入的样式 在当前列表内
            MakeupPartBean retPartBean = null;
            for (MakeupPartBean partBean : makeupPartBeans) {
                if (partBean.equals(current)) {//type和id匹配
                    // The caller's own instance is returned, not the list's equal entry.
                    retPartBean = current;
                    break;
                } else if (partBean.isCollection()) {//是合集，在合集内查找
                    // Inside a collection, the stored nested instance is returned instead.
                    retPartBean = partBean.findCollectionBean(current);
                    if (retPartBean != null) {
                        break;
                    }
                }
            }
            return retPartBean;
        }
        //找不到
        return null;
    }

    @JsonIgnore
    public boolean isLooks() {
        return type == MakeupPartType.LOOKS;
    }

    @JsonIgnore
    public boolean isCollect() {
        return type == MakeupPartType.COLLECT_LOOKS;
    }

    @JsonIgnore
    public MakeupPartBean firstBean() {
        return makeupPartBeans.get(0);
    }

    /**
     * 根据type判断 MakeupPartBeanGroup是否相等
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MakeupPartBeanGroup that = (MakeupPartBeanGroup) o;
        // Groups with the same type are equal whatever beans they hold.
        return type == that.type;
    }

    /**
     * 根据type计算
     */
    @Override
    public int hashCode() {
        return Objects.hash(type);
    }
}
