/*
 * Carries one function entry: an image URL with A and B variants, a click URL and parameter, an
 * event id, a condition and a title. It also holds translated names under ch, es, hk and pt.
 * getNameLc wraps the title and translations in a Localizable, so the shown name follows the app
 * language code, with title as both the English text and the fallback.
 */
package com.welnolix.perfectme.bean;

public class FunctionBean {
    private String imageClickParam;
    private String imageClickURL;
    private String imageURL;
    private String imageURLA;
    private String imageURLB;

    private String ch;
    private String es;
    private String hk;
    private String pt;

    private String eventId;
    private String title;
    private String condition;
    public String getCh() {
        return ch;
    }

    public String getEs() {
        return es;
    }

    public String getEventId() {
        return eventId;
    }

    public String getHk() {
        return hk;
    }

    public String getImageClickParam() {
        return imageClickParam;
    }

    public String getImageClickURL() {
        return imageClickURL;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getImageURLA() {
        return imageURLA;
    }

    public String getImageURLB() {
        return imageURLB;
    }

    public String getPt() {
        return pt;
    }

    public String getTitle() {
        return title;
    }

    public String getCondition() {
        return condition;
    }

    /** The name in the app's language (ch, hk, es, pt), else the title. */
    @com.fasterxml.jackson.annotation.JsonIgnore
    public String getNameLc() {
        // A new Localizable is built on each call, and ch goes into its cn slot. Languages with no
        // field here fall back to title. Example: for code 12, jp is unset, so localize returns
        // title. For code 8, tw is unset, so it takes hk, and it takes title if hk is empty too.
        Localizable name = new Localizable();
        name.en = title;
        name.cn = ch;
        name.hk = hk;
        name.es = es;
        name.pt = pt;
        return name.localize();
    }

    public void setCh(String ch) {
        this.ch = ch;
    }

    public void setEs(String es) {
        this.es = es;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setHk(String hk) {
        this.hk = hk;
    }

    public void setImageClickParam(String imageClickParam) {
        this.imageClickParam = imageClickParam;
    }

    public void setImageClickURL(String imageClickURL) {
        this.imageClickURL = imageClickURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public void setImageURLA(String imageURLA) {
        this.imageURLA = imageURLA;
    }

    public void setImageURLB(String imageURLB) {
        this.imageURLB = imageURLB;
    }

    public void setPt(String pt) {
        this.pt = pt;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
