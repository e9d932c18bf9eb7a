package com.welnolix.perfectme.bean;

/** An item of the AI face screen's menu bar: icon and title. */
public class AIMenuBean {
    /**
     * Both fields are final, so an item never changes after it is built.
     */
    private final int src;
    private final int type;

    public AIMenuBean(int src, int type) {
        this.src = src;
        this.type = type;
    }

    public int getSrc() {
        return src;
    }

    public int getType() {
        return type;
    }
}
