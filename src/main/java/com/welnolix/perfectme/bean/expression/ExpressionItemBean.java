package com.welnolix.perfectme.bean.expression;

import com.welnolix.perfectme.util.LanguageHelper;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One expression style of the expression tool. innerName "None" is the entry that removes the
 * expression; taskId names the style's result image on disk.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExpressionItemBean {
    public String innerName;
    public String displayName;
    public String displayNameCn;
    public String thumb;
    public String thumbCn;
    public int taskId;
    /**
     * False when the JSON has no pro key.
     */
    public boolean pro;

    /**
     * JsonIgnore stops these derived getters from being written as extra JSON keys.
     */
    @JsonIgnore
    public String getRealDisplayName() {
        // The Chinese value goes first and the default second; pickLocalized chooses between them.
        return LanguageHelper.pickLocalized(displayNameCn, displayName);
    }

    @JsonIgnore
    public String getRealThumb() {
        return LanguageHelper.pickLocalized(thumbCn, thumb);
    }
}
