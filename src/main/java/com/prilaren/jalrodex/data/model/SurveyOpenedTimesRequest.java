package com.prilaren.jalrodex.data.model;

/**
 * Body of the "ans/oc/m" report: the survey and content that were opened.
 */
public class SurveyOpenedTimesRequest {
    /**
     * Same ids as the sid and cid of the content shown.
     */
    public int sid;
    public int cid;
}
