package com.prilaren.jalrodex.data.model;

/**
 * The survey list's first row: the content's title and description.
 */
public class RvHeadItem extends RvBaseItem {
    /**
     * Same values as the chosen SurveyContent's title and desc.
     */
    public String title;
    public String desc;
}
