package com.welnolix.perfectme.view.texture;

/**
 * Follows the zoom and pan of a texture view, so an overlay can keep itself over the image.
 */
public interface TextureTransformer {

    void onTranslate(float dx, float dy);

    void onZoom(float scaleX, float scaleY, float pivotX, float pivotY);

    void reset();

    /** The image quad was laid out again. */
    void onLayoutChanged();

    // The same calls under the names the touch controller uses.

    default void translate(float dx, float dy) {
        onTranslate(dx, dy);
    }

    /**
     * Implementers override the on-methods only. Overriding these aliases as well would split the
     * two call paths.
     */
    default void scaleAt(float scaleX, float scaleY, float pivotX, float pivotY) {
        onZoom(scaleX, scaleY, pivotX, pivotY);
    }

    default void refresh() {
        onLayoutChanged();
    }
}
