package com.welnolix.perfectme.bean;

import com.welnolix.perfectme.edit.PurchaseItem;

/**
 * title, res and icon are ints; the constructor takes icon after proEvent, unlike the order of the
 * fields.
 */
public class GuideBean {
    private int title;
    private int res;
    private int icon;
    private PurchaseItem proEvent;
    private boolean isLarge;
    public GuideBean(int title, int res, PurchaseItem proEvent, int icon, boolean isLarge) {
        this.title = title;
        this.res = res;
        this.icon = icon;
        this.isLarge = isLarge;
        this.proEvent = proEvent;
    }

    public int getIcon() {
        return icon;
    }

    public PurchaseItem getProEvent() {
        return proEvent;
    }

    public int getRes() {
        return res;
    }

    public int getTitle() {
        return title;
    }

    public boolean isLarge() {
        return isLarge;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setLarge(boolean large) {
        isLarge = large;
    }

    public void setProEvent(PurchaseItem proEvent) {
        this.proEvent = proEvent;
    }

    public void setRes(int res) {
        this.res = res;
    }

    public void setTitle(int title) {
        this.title = title;
    }
}
