/*
 * Configuration read into public fields, with an optional questionnaire section whose start and
 * end dates Jackson parses using the pattern given on each field.
 */
package com.welnolix.perfectme.bean;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;
import java.util.List;

public class Config {

    @Nullable
    public QuestionnaireConfig questionnaireConfig;
    public int versionCode;

    public static class QuestionnaireDetail {

        public String url;
        public List<String> lng;
        public List<String> country;
    }

    public static class QuestionnaireConfig {

        public QuestionnaireDetail wholeConfig;
        public int wholeType;
        public List<QuestionnaireDetail> detailConfig;
        public int rate;

        @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
        public Date startTime;

        @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
        public Date endTime;

        /**
         * Open when the current time lies between startTime and endTime, with both ends included.
         * Both dates must be set, since each one is dereferenced.
         */
        public boolean isOpen() {
            long ms = System.currentTimeMillis();
            return ms >= startTime.getTime() && ms <= endTime.getTime();
        }
    }
}
