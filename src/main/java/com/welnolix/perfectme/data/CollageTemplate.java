package com.welnolix.perfectme.data;

import com.welnolix.perfectme.view.clip.BaseClipShape;

import java.util.ArrayList;

/**
 * Collage layout description: picNum and thumbnail are fixed at construction, and shapes are
 * appended in order.
 */
public class CollageTemplate {
    public int picNum;
    public String thumbnail;
    public ArrayList<BaseClipShape> shapes = new ArrayList<>();

    public CollageTemplate(int picNum, String thumbnail) {
        this.picNum = picNum;
        this.thumbnail = thumbnail;
    }

    public void addShape(BaseClipShape shape) {
        this.shapes.add(shape);
    }
}
