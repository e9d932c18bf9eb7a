package filter;

import app.gl.ShowFilter2;

/**
 * Draws a texture as detection input. With padding on, the picture is drawn inside a border of
 * padX of the target width and padY of its height on each side, which stays clear (transparent
 * black, as the zero padding of FrameTexture.createBodyBuffer); off, it fills the target.
 */
public class TextureFilter extends ShowFilter2 {

    public TextureFilter() {
        // Transparent black, so the padding border stays all zero.
        setClearColor(0f, 0f, 0f, 0f);
    }

    /**
     * padX and padY are shares of the target size, e.g. 16 px of 256 is 0.0625: the picture then
     * spans clip x from -0.875 to 0.875.
     */
    public void setPadding(boolean padded, float padX, float padY) {
        if (!padded) {
            // Off restores the quad that fills the whole target.
            resetVertices();
            return;
        }
        float x0 = -1f + padX * 2f;
        float y0 = -1f + padY * 2f;
        float x1 = 1f - padX * 2f;
        float y1 = 1f - padY * 2f;
        // Corners in order bottom-left, bottom-right, top-left, top-right; clip y points up.
        updateVertices(new float[]{x0, y0, x1, y0, x0, y1, x1, y1});
    }
}
