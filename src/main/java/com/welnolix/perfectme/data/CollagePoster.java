/*
 * A collage template that also carries a poster. Shapes added through addShapeUpper go into both
 * the inherited shapes list and shapesUpper, so shapesUpper holds a subset of shapes, in the same
 * order.
 */
package com.welnolix.perfectme.data;

import com.welnolix.perfectme.view.clip.BaseClipShape;

import java.util.ArrayList;

public class CollagePoster extends CollageTemplate {
    public String poster;
    public ArrayList<BaseClipShape> shapesUpper = new ArrayList<>();

    public CollagePoster(int picNum, String thumbnail, String poster) {
        super(picNum, thumbnail);
        this.poster = poster;
    }

    public void addShapeUpper(BaseClipShape shape) {
        super.addShape(shape);
        this.shapesUpper.add(shape);
    }
}
