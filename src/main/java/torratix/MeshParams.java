/*
 * Holds a size, a center point and a rotation, with a copy constructor that builds new Size and
 * PointF objects so the copy shares no point object with the source.
 */
package torratix;

import android.graphics.PointF;
import android.util.Size;

public class MeshParams {
    public Size size;
    public PointF center;
    public float rotation;

    public MeshParams() {
    }

    public String toString() {
        return "StickerLocation{size=" + this.size + ", center=" + this.center + ", rotation=" + this.rotation + '}';
    }

    /**
     * A null source leaves every field at its default, and a null size or center stays null.
     */
    public MeshParams(MeshParams other) {
        if (other != null) {
            if (other.size != null) {
                this.size = new Size(other.size.getWidth(), other.size.getHeight());
            }

            if (other.center != null) {
                this.center = new PointF(other.center.x, other.center.y);
            }

            this.rotation = other.rotation;
        }
    }
}
