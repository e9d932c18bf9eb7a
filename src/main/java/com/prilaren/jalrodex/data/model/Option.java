package com.prilaren.jalrodex.data.model;

/**
 * One choice of a question: its text or, when it has none, its image; isSelected is the user's pick.
 */
public class Option {
    public String content;
    public String imgUrl;
    /**
     * Option views set this on a tap and read it back on bind.
     */
    public boolean isSelected;
}
