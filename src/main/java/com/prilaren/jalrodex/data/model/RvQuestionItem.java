package com.prilaren.jalrodex.data.model;

import java.util.List;

/**
 * One question of a survey content. type 1: single choice, 2: multiple choice, 3: text;
 * requireAsk marks a question that must be answered, random shuffles its options.
 */
public class RvQuestionItem extends RvBaseItem {
    public int type;
    public String title;
    public String imgUrl;
    public boolean requireAsk;
    public boolean random;
    /**
     * Each Option keeps its own isSelected, so a pick stays with its option when the options are
     * shuffled.
     */
    public List<Option> options;
}
