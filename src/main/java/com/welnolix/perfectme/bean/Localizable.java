/*
 * Holds one text in several languages and picks the one that matches the app language code. The
 * code is read once from LanguageUtil when the class loads. localize maps that code to a field,
 * falls back between hk and tw, and then falls back to en when the chosen text is empty. Jackson
 * leaves out null languages when writing.
 */
package com.welnolix.perfectme.bean;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.device2.LanguageUtil;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class Localizable implements java.io.Serializable {

    @JsonIgnore
    public static int code = LanguageUtil.getLanguageId();

    public String en;
    public String cn;
    public String tw;
    public String hk;
    public String jp;
    public String ko;
    public String it;
    public String es;
    public String de;
    public String fr;
    public String pt;
    public String ru;

    @JsonIgnore
    @NonNull
    public String localize() {
        String chosen;
        switch (code) {
            // Any code without its own case shares the en branch with code 1.
            default:
            case 1:
                chosen = en;
                break;
            case 2:
                chosen = cn;
                break;
            // Code 3 tries hk and then tw; code 8 tries tw and then hk. Either result still passes
            // through the en fallback below.
            case 3:
                chosen = hk;
                if (TextUtils.isEmpty(chosen)) {
                    chosen = tw;
                }
                break;
            case 12:
                chosen = jp;
                break;
            case 7:
                chosen = ko;
                break;
            case 11:
                chosen = it;
                break;
            case 6:
                chosen = es;
                break;
            case 4:
                chosen = de;
                break;
            case 9:
                chosen = fr;
                break;
            case 8:
                chosen = tw;
                if (TextUtils.isEmpty(chosen)) {
                    chosen = hk;
                }
                break;
            case 5:
                chosen = pt;
                break;
            case 10:
                chosen = ru;
                break;
        }
        // Empty counts the same as null here. Example: code 12 with jp unset returns en.
        if (TextUtils.isEmpty(chosen)) {
            chosen = en;
        }
        return chosen;
    }
}
