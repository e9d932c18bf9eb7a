package com.welnolix.perfectme.bean;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * One tip of the restore-purchase dialog (config/restore_tips.json): a title and a content text,
 * each with optional translations that win over the plain text when they have one for the
 * current language.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RestoreTip {
    /**
     * Null fields are left out when written, because of NON_NULL.
     */
    public String title;
    public Localizable titleLc;
    public String content;
    public Localizable contentLc;

    /**
     * Excluded from JSON, so the derived text is never written back as an extra field.
     */
    @JsonIgnore
    public String getLcTitle() {
        return pick(title, titleLc);
    }

    @JsonIgnore
    public String getLcContent() {
        return pick(content, contentLc);
    }

    private static String pick(String plain, Localizable lc) {
        if (lc == null) {
            return plain;
        }
        String text = lc.localize();
        // An empty translation falls back to the plain text, which may itself be null.
        return TextUtils.isEmpty(text) ? plain : text;
    }
}
