/*
 * Describes one guide entry. It holds a title resource id, a content resource id, an optional icon
 * id, the EditFeature it relates to, and a large-layout flag read through isLarge.
 */
package com.welnolix.perfectme.bean;

import app.beauty2.EditFeature;

public class GuideBean {
    private int title;
    private int res;
    private int icon;
    private EditFeature proEvent;
    private boolean isLarge;
    /**
     * Delegates with icon 0, so guides built this way return 0 from getIcon until setIcon is
     * called.
     */
    public GuideBean(int title, int res, EditFeature proEvent, boolean isLarge) {
        this(title, res, proEvent, 0, isLarge);
    }

    public GuideBean(int title, int res, EditFeature proEvent, int icon, boolean isLarge) {
        this.title = title;
        this.res = res;
        this.icon = icon;
        this.isLarge = isLarge;
        this.proEvent = proEvent;
    }

    public int getIcon() {
        return icon;
    }

    public EditFeature getProEvent() {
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

    public void setProEvent(EditFeature proEvent) {
        this.proEvent = proEvent;
    }

    public void setRes(int res) {
        this.res = res;
    }

    public void setTitle(int title) {
        this.title = title;
    }
}
