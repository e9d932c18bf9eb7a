package com.prilaren.feedback.http.response;

import java.util.List;

/**
 * The feedback server's auto-reply script: the replies in order, the replies per question type,
 * and the question types offered to the user.
 */
public class AutoReplyResponse {
    public List<AppAutoReply> autoReplys;
    public List<AppQuesTypeReply> appQuesTypeReplies;
    public List<AppQuestion> questions;

    /**
     * Tells a missing list from an empty one; only a missing list counts.
     */
    public boolean autoReplaysIsNull() {
        return autoReplys == null;
    }

    public boolean questionTypeRepliesIsNull() {
        return appQuesTypeReplies == null;
    }
}
