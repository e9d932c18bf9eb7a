package com.prilaren.jalrodex.data.model;

import java.util.List;

/**
 * The survey definition read from the config file: its id, time window (ms), sampling percentage
 * and the contents it may show.
 */
public class SurveyModel {
    public int sid;
    /**
     * Milliseconds; the survey runs from startTime to endTime.
     */
    public long startTime;
    public long endTime;
    /**
     * A percentage, so 25 samples about one user in four.
     */
    public int samplePro;
    public List<SurveyContent> svContents;
}
