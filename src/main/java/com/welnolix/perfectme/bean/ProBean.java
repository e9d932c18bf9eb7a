package com.welnolix.perfectme.bean;

/** One single-feature product of the pay page: its SKU, title, description and card background. */
public class ProBean {
    /**
     * All fields are final and set once; an instance never changes after it is built.
     */
    private final String sku;
    private final int title;
    private final int des;
    private final int bgSrc;

    public ProBean(String sku, int title, int des, int bgSrc) {
        this.sku = sku;
        this.title = title;
        this.des = des;
        this.bgSrc = bgSrc;
    }

    public String getSku() {
        return sku;
    }

    public int getTitle() {
        return title;
    }

    public int getDes() {
        return des;
    }

    public int getBgSrc() {
        return bgSrc;
    }
}
