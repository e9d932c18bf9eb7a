/*
 * Holds one collage layout: the picture count, thumbnail name, pro flag, clip shapes and frames.
 * addShape and addFrame append in call order to lists that start empty. The no-argument
 * constructor leaves picNum at 0, thumbnail null and pro false.
 */
package com.welnolix.perfectme.data;

import com.welnolix.perfectme.view.clip.BaseClipShape;

import app.shape2.Shape;

import java.util.ArrayList;

public class CollageTemplate {
    public int picNum;
    public String thumbnail;
    /**
     * Public and appended to directly; subclasses such as CollagePoster also add here through
     * addShape.
     */
    public ArrayList<BaseClipShape> shapes = new ArrayList<>();
    public boolean pro;
    /**
     * Frames read by ResourceManager from the template and poster files, in file order.
     */
    public ArrayList<Shape> frames = new ArrayList<>();

    public CollageTemplate() {
    }

    public CollageTemplate(int picNum, String thumbnail) {
        this.picNum = picNum;
        this.thumbnail = thumbnail;
    }

    public CollageTemplate(int picNum, String thumbnail, boolean pro) {
        this(picNum, thumbnail);
        this.pro = pro;
    }

    public void addFrame(Shape frame) {
        this.frames.add(frame);
    }

    public void addShape(BaseClipShape shape) {
        this.shapes.add(shape);
    }
}
