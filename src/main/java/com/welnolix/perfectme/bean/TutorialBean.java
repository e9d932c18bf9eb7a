/*
 * Pairs a tutorial type with a numeric title and a path string. The constructor sets all three,
 * and each can later be changed by its setter.
 */
package com.welnolix.perfectme.bean;

import app.beauty2.TutorialType;

public class TutorialBean {

    /**
     * Kept as an int, not text; getTitle hands back the same number.
     */
    private int title;

    private String path;
    //  教程
    private TutorialType tutorial;

    public TutorialBean(int title, String path, TutorialType tutorial) {
        this.title = title;
        this.path = path;
        this.tutorial = tutorial;
    }

    public String getPath() {
        return path;
    }

    public int getTitle() {
        return title;
    }

    public TutorialType getTutorial() {
        return tutorial;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTitle(int title) {
        this.title = title;
    }

    public void setTutorial(TutorialType tutorial) {
        this.tutorial = tutorial;
    }

}
