/*
 * Mutable bean with one int field per name plus a list of integers called posters, reached only
 * through getter and setter pairs. It holds no logic: every int defaults to 0 and posters to null
 * until set. Nothing checks ranges or relates one value to another, so any value a setter receives
 * is kept as is.
 */
package com.welnolix.perfectme.bean;

import java.util.List;

public class ConfigBean {
    private int abs;
    private int cleavage;
    private int clavicle;
    private int ins;
    private int postGroup;
    private int makeupPart;
    private int filter;
    private int banner;
    private int tattoo;
    private int sticker;
    private int backdrop;
    /**
     * The underscore carries into getDress_up and setDress_up, so tools that derive property names
     * from accessors see dress_up, unlike the camel-case names of the other fields.
     */
    private int dress_up;
    private int videoFilter;
    private int halloweenFeatured;
    private int saveFeatured;
    /**
     * The list is stored and returned as given. A caller that changes the returned list changes
     * the bean's contents, and an unset list reads as null, not as empty.
     */
    private List<Integer> posters;


    public int getAbs() {
        return abs;
    }

    public void setAbs(int abs) {
        this.abs = abs;
    }

    public int getBackdrop() {
        return backdrop;
    }

    public void setBackdrop(int backdrop) {
        this.backdrop = backdrop;
    }

    public int getBanner() {
        return banner;
    }

    public void setBanner(int banner) {
        this.banner = banner;
    }

    public int getClavicle() {
        return clavicle;
    }

    public void setClavicle(int clavicle) {
        this.clavicle = clavicle;
    }

    public int getCleavage() {
        return cleavage;
    }

    public void setCleavage(int cleavage) {
        this.cleavage = cleavage;
    }

    public int getDress_up() {
        return dress_up;
    }

    public void setDress_up(int dress_up) {
        this.dress_up = dress_up;
    }

    public int getFilter() {
        return filter;
    }

    public void setFilter(int filter) {
        this.filter = filter;
    }

    public int getHalloweenFeatured() {
        return halloweenFeatured;
    }

    public void setHalloweenFeatured(int halloweenFeatured) {
        this.halloweenFeatured = halloweenFeatured;
    }

    public int getIns() {
        return ins;
    }

    public void setIns(int ins) {
        this.ins = ins;
    }

    public int getMakeupPart() {
        return makeupPart;
    }

    public void setMakeupPart(int makeupPart) {
        this.makeupPart = makeupPart;
    }

    public int getPostGroup() {
        return postGroup;
    }

    public void setPostGroup(int postGroup) {
        this.postGroup = postGroup;
    }

    public List<Integer> getPosters() {
        return posters;
    }

    public void setPosters(List<Integer> posters) {
        this.posters = posters;
    }

    public int getSaveFeatured() {
        return saveFeatured;
    }

    public void setSaveFeatured(int saveFeatured) {
        this.saveFeatured = saveFeatured;
    }

    public int getSticker() {
        return sticker;
    }

    public void setSticker(int sticker) {
        this.sticker = sticker;
    }

    public int getTattoo() {
        return tattoo;
    }

    public void setTattoo(int tattoo) {
        this.tattoo = tattoo;
    }

    public int getVideoFilter() {
        return videoFilter;
    }

    public void setVideoFilter(int videoFilter) {
        this.videoFilter = videoFilter;
    }
}
