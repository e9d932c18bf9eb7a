/*
 * Source-only int codes for makeup part types, used as MakeupModel map keys. Values 0 to 16 also
 * index MakeupConst.TYPE_NAMES, with LIPSTICK_MATERIAL at 0x10 (16).
 */
package com.welnolix.perfectme.bean.makeup;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface MakeupPartType {
    int LOOKS = 0;
    int LIPSTICK = 1;
    int EYESHADOW = 2;
    int EYELINER = 3;
    int EYELASH = 4;
    int HIGHLIGHT = 5;
    int SHADING = 6;
    int SAIHONG = 7;
    int EYEBROW = 8;
    int MEITONG = 9;
    int LOOKUP = 10;
    int EYELID = 11;
    int EYEMAZING = 12;
    int MOLE = 13;
    int FRECKLE = 14;//雀斑
    int DIMPLE = 15;//酒窝

    //唇部材质
    int LIPSTICK_MATERIAL = 0x10;
    //跟MakeupGroupType的COLLECT区分
    int COLLECT_LOOKS = 0x14;
    /**
     * -1 lies outside TYPE_NAMES, as does COLLECT_LOOKS (0x14, which is 20).
     */
    int INVALID = -1;

}
