/*
 * Serializable description of a group of entries: a title, a description and a progress string at
 * the top, with a list of ItemBean rows below. Each ItemBean gathers what one entry needs: title,
 * icon and des as int values, an optional SKU, a Class value, two tutorial type strings with a
 * switch between them, a video path, and a model path derived from a media path. The getters and
 * setters copy values in and out with no checks. The only logic is in ItemBean's eight-argument
 * constructor and in getTutorialType.
 */
package com.welnolix.perfectme.bean;

import java.io.Serializable;
import java.util.List;

public class CollegeBean implements Serializable {

    private int title;
    private int des;
    private String progress;
    /**
     * Stays null until setItemBeanList is called, because nothing in this class creates the list.
     */
    private List<ItemBean> itemBeanList;

    public int getDes() {
        return des;
    }

    public List<ItemBean> getItemBeanList() {
        return itemBeanList;
    }

    public String getProgress() {
        return progress;
    }

    public int getTitle() {
        return title;
    }

    public void setDes(int des) {
        this.des = des;
    }

    public void setItemBeanList(List<ItemBean> itemBeanList) {
        this.itemBeanList = itemBeanList;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public void setTitle(int title) {
        this.title = title;
    }

    public static class ItemBean implements Serializable{

        private int title;
        private int icon;
        private int des;
        private String sku;
        private Class classType;
        private String tutorialType;
        private String videoPath;
        private String modelPath;
        private String tutorialType2;
        /**
         * Starts false, so getTutorialType returns tutorialType until setTutorialType2(true) is
         * called.
         */
        private boolean isTutorialType2 = false;

        public ItemBean() {
        }

        public Class getClassType() {
            return classType;
        }

        public int getDes() {
            return des;
        }

        public int getIcon() {
            return icon;
        }

        public String getModelPath() {
            return modelPath;
        }

        public String getSku() {
            return sku;
        }

        public int getTitle() {
            return title;
        }

        /**
         * Chooses on the flag, not on whether tutorialType2 is set: with the flag true and
         * tutorialType2 null, it returns null even when tutorialType has a value.
         */
        public String getTutorialType() {
            return isTutorialType2() ? tutorialType2 : tutorialType;
        }

        public String getTutorialType2() {
            return tutorialType2;
        }

        public String getVideoPath() {
            return videoPath;
        }

        public boolean isTutorialType2() {
            return isTutorialType2;
        }

        public void setClassType(Class classType) {
            this.classType = classType;
        }

        public void setDes(int des) {
            this.des = des;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }

        public void setModelPath(String modelPath) {
            this.modelPath = modelPath;
        }

        public void setSku(String sku) {
            this.sku = sku;
        }

        public void setTitle(int title) {
            this.title = title;
        }

        public void setTutorialType(String tutorialType) {
            this.tutorialType = tutorialType;
        }

        public void setTutorialType2(String tutorialType2) {
            this.tutorialType2 = tutorialType2;
        }

        public void setVideoPath(String videoPath) {
            this.videoPath = videoPath;
        }

        /**
         * Has the same name as the String setter above but takes a boolean, so it sets the switch
         * read by getTutorialType, not the second type string.
         */
        public void setTutorialType2(boolean tutorialType2) {
            isTutorialType2 = tutorialType2;
        }

        /** No SKU; the preview model is derived from the video path. */
        public ItemBean(int title, int icon, int des, Class classType, String tutorialType, String videoPath) {
            this(title, icon, des, null, classType, tutorialType, videoPath, videoPath);
        }

        /**
         * modelPath comes from gifPath, not from videoPath. gifPath must not be null, because
         * replace is called on it.
         */
        public ItemBean(int title, int icon, int des, String sku, Class classType, String tutorialType, String videoPath, String gifPath) {
            this.title = title;
            this.icon = icon;
            this.des = des;
            this.sku = sku;
            this.classType = classType;
            this.tutorialType = tutorialType;
            this.videoPath = videoPath;
            // String.replace changes every match, so "tutorial/slim.mp4" becomes
            // "tutorial/model/slim.webp". A path without "tutorial/" or ".mp4" keeps that part
            // unchanged.
            gifPath = gifPath.replace("tutorial/", "tutorial/model/");
            gifPath = gifPath.replace(".mp4", ".webp");
            this.modelPath = gifPath;
        }
    }
}
