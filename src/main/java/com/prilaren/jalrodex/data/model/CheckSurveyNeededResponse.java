package com.prilaren.jalrodex.data.model;

/**
 * Answer of "ans/check"; resultCode 100 is success, data says whether and which content to show.
 */
public class CheckSurveyNeededResponse {
    public int resultCode;
    /**
     * Read data only when resultCode is 100; enabled false shows nothing.
     */
    public Data data;

    public static class Data {
        public boolean enabled;
        public int sid;
        public int cid;
    }
}
