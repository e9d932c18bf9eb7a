package com.prilaren.jalrodex.data.model;

import java.util.List;

/**
 * Body of the "ans/send" request: the answers to one survey content, with the device's details.
 */
public class SendSurveyAnsRequest {
    /**
     * Here sid and cid go as strings, unlike the int ids elsewhere.
     */
    public String sid;
    public String cid;
    public String rc;
    public String lc;
    public String device;
    public String osVer;
    public List<AnswerModel> answers;
}
