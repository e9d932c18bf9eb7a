package com.welnolix.perfectme.bean;

/**
 * One step of the editing history: the sku that the step needs (null or empty when free), the
 * purchase item type it belongs to, and the function id that made it.
 */
public class SaveBean {
    private String sku;
    private String type;
    private int funcId;

    /**
     * The no-arg constructor lets JSON parsing create the object.
     */
    public SaveBean() {
    }

    public SaveBean(String sku, String type, int funcId) {
        this.sku = sku;
        this.type = type;
        this.funcId = funcId;
    }

    /**
     * Null or empty both mean the step is free, so test with an empty-aware check.
     */
    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }
}
