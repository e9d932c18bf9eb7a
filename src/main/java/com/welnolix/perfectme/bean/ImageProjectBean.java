/*
 * Plain state with paired getters and setters and no logic of its own. Both history lists start as
 * empty ArrayLists rather than null. The save bean and the paths stay null, and the step counters
 * stay zero, until set.
 */
package com.welnolix.perfectme.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The image part of a saved project: the undo/redo history of the editor, its save state and the
 * picture being edited.
 */
public class ImageProjectBean {
    /**
     * Raw List, so entries come back as Object and need a cast wherever they are read.
     */
    private List historyList = new ArrayList();
    private List reHistoryList = new ArrayList();
    private SaveBean saveBean;
    private int maxStep;
    private int stepNum;
    private String imagePath;
    private String imageUrl;

    public List getHistoryList() {
        return historyList;
    }

    /**
     * Stores the given list itself; passing null drops the empty default, and getHistoryList then
     * returns null.
     */
    public void setHistoryList(List historyList) {
        this.historyList = historyList;
    }

    public List getReHistoryList() {
        return reHistoryList;
    }

    public void setReHistoryList(List reHistoryList) {
        this.reHistoryList = reHistoryList;
    }

    public SaveBean getSaveBean() {
        return saveBean;
    }

    public void setSaveBean(SaveBean saveBean) {
        this.saveBean = saveBean;
    }

    public int getMaxStep() {
        return maxStep;
    }

    public void setMaxStep(int maxStep) {
        this.maxStep = maxStep;
    }

    public int getStepNum() {
        return stepNum;
    }

    public void setStepNum(int stepNum) {
        this.stepNum = stepNum;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
