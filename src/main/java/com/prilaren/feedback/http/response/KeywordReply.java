package com.prilaren.feedback.http.response;

/**
 * The server's reply to a keyword found in a user message.
 */
public class KeywordReply {
    public long msgId;
    public String msg;
}
