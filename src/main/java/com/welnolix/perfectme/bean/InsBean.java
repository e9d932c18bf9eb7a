/*
 * Plain mutable holder with a getter and setter per field and no other logic: an icon string, a
 * list of image strings, a tag string and three text groups (title, positive text, negative text).
 * Each group has an unsuffixed field plus _ch, _es, _hk and _pt variants.
 */
package com.welnolix.perfectme.bean;

import java.util.List;

/**
 * Fields start null and stay null until their setter runs; nothing validates or defaults them.
 */
public class InsBean {
    private String icon;
    /**
     * setImages keeps the given list reference and getImages returns that same reference, so
     * changes made through either are visible in the bean.
     */
    private List<String> images;
    private String ins_tag;
    private String negative_text;
    /**
     * Each suffixed variant is stored on its own, and no getter falls back to the unsuffixed value
     * when a variant is null.
     */
    private String negative_text_ch;
    private String negative_text_es;
    private String negative_text_hk;
    private String negative_text_pt;
    private String positive_text;
    private String positive_text_ch;
    private String positive_text_es;
    private String positive_text_hk;
    private String positive_text_pt;
    /**
     * Each accessor carries the exact field name, underscores included, so renaming a field means
     * renaming its getter and setter with it.
     */
    private String title;
    private String title_ch;
    private String title_es;
    private String title_hk;
    private String title_pt;

    /**
     * Getters return stored values directly, null included, so callers must handle a missing icon,
     * title or text.
     */
    public String getIcon() {
        return this.icon;
    }

    public List<String> getImages() {
        return this.images;
    }

    public String getIns_tag() {
        return this.ins_tag;
    }

    public String getNegative_text() {
        return this.negative_text;
    }

    public String getNegative_text_ch() {
        return this.negative_text_ch;
    }

    public String getNegative_text_es() {
        return this.negative_text_es;
    }

    public String getNegative_text_hk() {
        return this.negative_text_hk;
    }

    public String getNegative_text_pt() {
        return this.negative_text_pt;
    }

    public String getPositive_text() {
        return this.positive_text;
    }

    public String getPositive_text_ch() {
        return this.positive_text_ch;
    }

    public String getPositive_text_es() {
        return this.positive_text_es;
    }

    public String getPositive_text_hk() {
        return this.positive_text_hk;
    }

    public String getPositive_text_pt() {
        return this.positive_text_pt;
    }

    public String getTitle() {
        return this.title;
    }

    public String getTitle_ch() {
        return this.title_ch;
    }

    public String getTitle_es() {
        return this.title_es;
    }

    public String getTitle_hk() {
        return this.title_hk;
    }

    public String getTitle_pt() {
        return this.title_pt;
    }

    /**
     * Setters accept null and overwrite without checks, and setting one variant leaves its
     * siblings untouched.
     */
    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public void setIns_tag(String ins_tag) {
        this.ins_tag = ins_tag;
    }

    public void setNegative_text(String negative_text) {
        this.negative_text = negative_text;
    }

    public void setNegative_text_ch(String negative_text_ch) {
        this.negative_text_ch = negative_text_ch;
    }

    public void setNegative_text_es(String negative_text_es) {
        this.negative_text_es = negative_text_es;
    }

    public void setNegative_text_hk(String negative_text_hk) {
        this.negative_text_hk = negative_text_hk;
    }

    public void setNegative_text_pt(String negative_text_pt) {
        this.negative_text_pt = negative_text_pt;
    }

    public void setPositive_text(String positive_text) {
        this.positive_text = positive_text;
    }

    public void setPositive_text_ch(String positive_text_ch) {
        this.positive_text_ch = positive_text_ch;
    }

    public void setPositive_text_es(String positive_text_es) {
        this.positive_text_es = positive_text_es;
    }

    public void setPositive_text_hk(String positive_text_hk) {
        this.positive_text_hk = positive_text_hk;
    }

    public void setPositive_text_pt(String positive_text_pt) {
        this.positive_text_pt = positive_text_pt;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitle_ch(String title_ch) {
        this.title_ch = title_ch;
    }

    public void setTitle_es(String title_es) {
        this.title_es = title_es;
    }

    public void setTitle_hk(String title_hk) {
        this.title_hk = title_hk;
    }

    public void setTitle_pt(String title_pt) {
        this.title_pt = title_pt;
    }
}
