/*
 * Records one undoable face-edit step. It holds a value pair before and after, a second value
 * pair, shape ids before and after, the current and previous item indexes, and the current and
 * previous menu indexes. updateOppositeParam turns a step into the reverse of another by swapping
 * every from/to and current/previous pair, so undo and redo entries can mirror each other. The
 * intensity list is kept by reference, so a reversed step shares the list of the step it came
 * from.
 */
package com.welnolix.perfectme.bean;

import java.util.ArrayList;
import java.util.List;

public class FaceHistoryBean {
    private float fromValue;
    private float toValue;
    private float fromValue2;
    private float toValue2;
    /**
     * Stored by reference and handed to reversed steps as the same object, so a change made
     * through one step shows in the other.
     */
    private List<Integer> intensitys;
    private int index;
    private int currentIndex;
    private int perIndex;
    private int fromShape;
    private int toShape;
    private int currentMenuIndex;
    private int perMenuIndex;

    public FaceHistoryBean() {
    }

    /**
     * Builds a single-value step; toValue, the second values, the shapes and the menu indexes stay
     * 0. A null intensity list is replaced with a new empty list, so steps built here never return
     * null from getIntensitys.
     */
    public FaceHistoryBean(float fromValue, int index, int currentIndex, int perIndex, List<Integer> intensitys) {
        if (this.toValue == 0.5f && !intensitys.contains(currentIndex)) {
            this.toValue = 0.5001f;
        }
        if (intensitys == null) {
            intensitys = new ArrayList<>();
        }
        this.fromValue = fromValue;
        this.intensitys = intensitys;
        this.index = index;
        this.currentIndex = currentIndex;
        this.perIndex = perIndex;
    }

    /**
     * Builds a two-value step with menu indexes and a starting shape. The intensity list is never
     * set here, so getIntensitys returns null until setIntensitys or updateOppositeParam gives it
     * one.
     */
    public FaceHistoryBean(float fromValue, float fromValue2, int index, int currentIndex, int perIndex, int currentMenuIndex, int perMenuIndex, int fromShape) {
        if (this.toValue == 0.5f) {
            this.toValue = 0.5001f;
        }
        this.currentMenuIndex = currentMenuIndex;
        this.perMenuIndex = perMenuIndex;
        this.fromValue = fromValue;
        this.fromValue2 = fromValue2;
        this.index = index;
        this.currentIndex = currentIndex;
        this.perIndex = perIndex;
        this.fromShape = fromShape;
    }



    /**
     * Makes this step the reverse of the given one: from and to values, shapes, and the current
     * and previous indexes are swapped, so undoing one redoes the other.
     */
    public void updateOppositeParam(FaceHistoryBean bean) {
        // Example: bean goes from 0.2 to 0.7 with currentIndex 3 and perIndex 1, so this step goes
        // from 0.7 to 0.2 with currentIndex 1 and perIndex 3.
        this.fromValue = bean.toValue;
        this.toValue = bean.fromValue;
        this.fromValue2 = bean.toValue2;
        this.toValue2 = bean.fromValue2;
        this.fromShape = bean.toShape;
        this.toShape = bean.fromShape;
        // index and the intensity list are copied unchanged, so both steps refer to the same item.
        this.index = bean.index;
        this.intensitys = bean.intensitys;
        this.currentIndex = bean.perIndex;
        this.perIndex = bean.currentIndex;
        this.currentMenuIndex = bean.perMenuIndex;
        this.perMenuIndex = bean.currentMenuIndex;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getCurrentMenuIndex() {
        return currentMenuIndex;
    }

    public int getFromShape() {
        return fromShape;
    }

    public float getFromValue() {
        return fromValue;
    }

    public float getFromValue2() {
        return fromValue2;
    }

    public int getIndex() {
        return index;
    }

    public List<Integer> getIntensitys() {
        return intensitys;
    }

    public int getPerIndex() {
        return perIndex;
    }

    public int getPerMenuIndex() {
        return perMenuIndex;
    }

    public int getToShape() {
        return toShape;
    }

    public float getToValue() {
        return toValue;
    }

    public float getToValue2() {
        return toValue2;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public void setCurrentMenuIndex(int currentMenuIndex) {
        this.currentMenuIndex = currentMenuIndex;
    }

    public void setFromShape(int fromShape) {
        this.fromShape = fromShape;
    }

    public void setFromValue(float fromValue) {
        this.fromValue = fromValue;
    }

    public void setFromValue2(float fromValue2) {
        this.fromValue2 = fromValue2;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setIntensitys(List<Integer> intensitys) {
        this.intensitys = intensitys;
    }

    public void setPerIndex(int perIndex) {
        this.perIndex = perIndex;
    }

    public void setPerMenuIndex(int perMenuIndex) {
        this.perMenuIndex = perMenuIndex;
    }

    public void setToShape(int toShape) {
        this.toShape = toShape;
    }

    public void setToValue(float toValue) {
        this.toValue = toValue;
    }

    public void setToValue2(float toValue2) {
        this.toValue2 = toValue2;
    }
}
