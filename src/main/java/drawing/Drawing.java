/*
 * Groups Point2 points and Brush strokes in insertion order under a name and index, with a
 * visibility flag that starts true. copy creates an empty Drawing and fills it through copyFrom,
 * which duplicates each point and stroke so the two drawings can be edited independently.
 */
package drawing;

import java.util.ArrayList;
import java.util.List;

public class Drawing {

    private String name;
    private int index;
    private List points = new ArrayList();
    private List strokes = new ArrayList();


    private boolean visible = true;


    public void addPoint(Point2 p) {
        points.add(p);
    }

    public void addStroke(Brush p) {
        strokes.add(p);
    }

    public Drawing copy() {
        Drawing d = new Drawing();
        d.copyFrom(this);
        return d;
    }

    public int getIndex() {
        return index;
    }

    public List getPoints() {
        return points;
    }

    /**
     * Returns null when no stroke has been added, otherwise the most recently appended one.
     */
    public Brush getLastStroke() {

        if(strokes.isEmpty()){
            return null;
        }
        return  (Brush)strokes.get(strokes.size()-1);
    }

    /**
     * Returns the live list rather than a copy, so strokes added through it are seen by
     * getLastStroke and by copyFrom.
     */
    public List getStrokes() {
        return strokes;
    }

    public String getName() {
        return name;
    }


    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void copyFrom(Drawing lastDrawing) {

        this.index = lastDrawing.index;

        this.visible = lastDrawing.visible;

        this.name = lastDrawing.name;

        // Each list is cleared first so the result mirrors the source instead of appending to it;
        // every element must be a Point2 or Brush, or the casts in these loops throw.
        points.clear();
        for (Point2 point : (List<Point2>) lastDrawing.points) {
            points.add(point.copy());
        }

        strokes.clear();
        for (Brush stroke : (List<Brush>) lastDrawing.strokes) {
            strokes.add(stroke.copy());
        }


    }
}
