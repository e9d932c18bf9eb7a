package com.welnolix.perfectme.bean;

/**
 * A home module function from main/config/main_module_functions.json; condition is the display
 * condition that ConditionParser evaluates.
 */
public class MainFunctionBean {
    /**
     * Stored as raw text; this class never parses or checks it.
     */
    public String condition;

    public String getCondition() {
        return condition;
    }
}
