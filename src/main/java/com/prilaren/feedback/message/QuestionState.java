package com.prilaren.feedback.message;

import com.prilaren.feedback.http.response.AppQuestion;

import org.litepal.crud.DataSupport;

/**
 * The stored progress of the feedback conversation. state 0: a question was asked, 1: no open
 * question (solved, waiting for the next one), 2: the question was replied to.
 */
public class QuestionState extends DataSupport {

    private AppQuestion lastQuestion;
    /**
     * Starts at 1, so a new record has no open question.
     */
    private int state = 1;
    /**
     * -1 in this and the other long fields below means not set yet.
     */
    private long lastReplyMsgId = -1;
    private int lastReplyIndex;
    private long askResolveTime = -1;
    private long boutNewestMessageId = -1;

    public AppQuestion getLastQuestion() {
        return lastQuestion;
    }

    public void setLastQuestion(AppQuestion lastQuestion) {
        this.lastQuestion = lastQuestion;
    }

    /**
     * The id of the question asked last, or -1 when there is none.
     */
    public long getQid() {
        // Returns -1 instead of null, so callers need no null check.
        return lastQuestion == null ? -1 : lastQuestion.qid;
    }

    public void setState(int state) {
        // The value is not checked; only 0, 1 and 2 have a meaning.
        this.state = state;
    }

    /**
     * Only state 1 counts; states 0 and 2 both leave a question open.
     */
    public boolean isSolved() {
        return state == 1;
    }

    public long getLastReplyMsgId() {
        return lastReplyMsgId;
    }

    public void setLastReplyMsgId(long lastReplyMsgId) {
        this.lastReplyMsgId = lastReplyMsgId;
    }

    public int getLastReplyIndex() {
        return lastReplyIndex;
    }

    public void setLastReplyIndex(int lastReplyIndex) {
        this.lastReplyIndex = lastReplyIndex;
    }

    public long getAskResolveTime() {
        return askResolveTime;
    }

    public void setAskResolveTime(long askResolveTime) {
        this.askResolveTime = askResolveTime;
    }

    public long getBoutNewestMessageId() {
        return boutNewestMessageId;
    }

    public void setBoutNewestMessageId(long boutNewestMessageId) {
        this.boutNewestMessageId = boutNewestMessageId;
    }
}
