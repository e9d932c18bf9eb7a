/*
 * An integer pair of corner points (x1,y1) and (x2,y2). Constructors build a collapsed single
 * point or a copy with each value scaled and truncated toward zero, e.g. 5 × 0.5 → 2.
 */
package app.beauty4;

public class Quad {
    public Quad(int x1, int y1, int x2, int y2){
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    public Quad(int x, int y){
        this(x,y,x,y);
    }

    public Quad(){}

    public Quad(Quad src, float scale){
        x1 =(int)( src.x1 * scale);
        y1 =(int)( src.y1 * scale);
        x2 = (int)(src.x2 * scale);
        y2 = (int)(src.y2 * scale);
    }

    public int x1,y1;
    public int x2,y2;
}
