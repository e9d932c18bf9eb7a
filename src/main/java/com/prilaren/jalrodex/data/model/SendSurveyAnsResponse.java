package com.prilaren.jalrodex.data.model;

/**
 * Answer of "ans/send"; resultCode 100 with data 1 means the answers were stored.
 */
public class SendSurveyAnsResponse {
    public int resultCode;
    /**
     * 1 means stored; other values fail even with resultCode 100.
     */
    public int data;
}
