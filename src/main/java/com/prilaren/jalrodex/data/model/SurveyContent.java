package com.prilaren.jalrodex.data.model;

import java.util.List;

/**
 * One content (question set) of a survey, picked by contentId.
 */
public class SurveyContent {
    public int contentId;
    public String title;
    public String desc;
    public String endText;
    /**
     * The text ResultView shows after the answers are submitted.
     */
    public String afterSubmitText;
    public List<RvQuestionItem> quesList;
}
