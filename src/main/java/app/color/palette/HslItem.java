/*
 * Holds one palette entry: the id that HslColors looks it up by, a packed color to show for it,
 * and its HslColorParam swatches, all set once in the constructor.
 */
package app.color.palette;

public class HslItem {
    private int id;

    //展示用颜色
    private int color;


    //被选中
    private boolean selected = false;
    private HslColorParam swatches;


    public HslItem(int id, int color, HslColorParam swatches) {
        this.id = id;
        this.color = color;
        this.swatches = swatches;
    }


    public int getColor() {
        return color;
    }

    public int getId() {
        return id;
    }


    public HslColorParam getSwatches() {
        return swatches;
    }
}
