/*
 * Source-only int codes for MakeupGroup.groupType. They differ from MakeupPartType past 2; for
 * example, EYEBROW is 3 here but 8 there.
 */
package com.welnolix.perfectme.bean.makeup;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface MakeupGroupType {
    int LOOKS = 0;
    int LIPSTICK = 1;
    int EYE = 2;
    int EYEBROW = 3;
    int SAIHONG = 4;
    int HIGHLIGHT = 5;
    int MOLE = 6;

    int FRECKLE = 7;//雀斑
    int DIMPLE = 8;//酒窝
    int HAIR = 100;//染发
    int COLLECT = -1;
}
