package com.prilaren.jalrodex.data.model;

/**
 * The survey list's last row: the closing text above the submit button.
 */
public class RvFootItem extends RvBaseItem {
    /**
     * Matches SurveyContent.endText, shown above the submit button.
     */
    public String endText;
}
