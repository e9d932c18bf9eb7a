/*
 * Holds an effect title in English and Simplified Chinese and picks one for the current
 * LanguageUtil language.
 */
package com.welnolix.perfectme.bean.effect;

import app.device2.LanguageUtil;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class EffectName {

    public String en;

    @JsonProperty("zh-Hans")
    public String zhHans;

    /**
     * The ids commented as Chinese variants use zhHans and fall back to en when it is null. Every
     * other id, including unknown ones, returns en, which may itself be null.
     */
    @JsonIgnore
    public String getByLanguage() {
        String lang = "";
        switch (LanguageUtil.getLanguageId()) {
            case 1: // en
            case 4: // de
            case 5:// pt
            case 6:// es
            case 9: // fr
            case 10://rus
            case 11: // it
            case 12: // jp
            default:
                lang = en;
                break;
            case 2: // cn
            case 3: // zhHant
            case 8: // tc
                lang = EffectSet.checkNull(zhHans, en);
                break;
        }
        return lang;
    }

    /**
     * Copies both strings into a new instance, so reassigning fields on the copy leaves this one
     * unchanged.
     */
    public EffectName instanceCopy() {
        EffectName name = new EffectName();
        name.en = en;
        name.zhHans = zhHans;
        return name;
    }
}
