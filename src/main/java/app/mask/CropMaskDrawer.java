package app.mask;

import app.gl.ShowFilter2;
import app.gl6.GlUtil;

/**
 * Draws a texture to the bound target, keeping only a crop rect of it. The rect is
 * {left, top, right, bottom} in texture fractions (0..1); by default the whole texture is drawn.
 */
public class CropMaskDrawer {
    private ShowFilter2 drawer = new ShowFilter2();

    public void setCropRect(float[] rect) {
        // rect must hold at least four values.
        float l = rect[0], t = rect[1], r = rect[2], b = rect[3];
        // Corner order is top-left, top-right, bottom-left, bottom-right. For example {0.25, 0,
        // 0.75, 1} keeps the middle half across the width.
        drawer.updateTexCoords(new float[]{l, t, r, t, l, b, r, b});
    }

    public void draw(int textureId) {
        drawer.draw(textureId, GlUtil.IDENTITY_MATRIX, GlUtil.IDENTITY_MATRIX);
    }

    public void releaseProgram() {
        if (drawer != null) {
            drawer.release();
            drawer = null;
        }
    }
}
