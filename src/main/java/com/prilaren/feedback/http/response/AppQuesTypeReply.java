package com.prilaren.feedback.http.response;

import java.util.Map;

/**
 * The auto-reply for one question type, by language code.
 */
public class AppQuesTypeReply {
    public Long quesId;
    public Map<String, String> replayContents;

    public Long getQuesId() {
        return quesId;
    }

    public String getReplayContent(String language) {
        // Gives null both when no map came and when the language has no entry.
        return replayContents == null ? null : replayContents.get(language);
    }
}
