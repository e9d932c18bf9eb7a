package com.prilaren.jalrodex.data.model;

/**
 * Body of the "ans/check" request: may this user (country rc, language lc) take survey sid.
 */
public class CheckSurveyNeededRequest {
    public int sid;
    /**
     * rc is the user's country and lc the language, as in ans/send.
     */
    public String rc;
    public String lc;
}
