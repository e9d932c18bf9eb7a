package com.prilaren.jalrodex.data.model;

/**
 * One question's answer: its type and title, and the selected (or typed) options.
 */
public class AnswerModel {
    public int type;
    public String title;
    /**
     * The picked options, or the typed answer for a text question.
     */
    public String[] selOp;
}
