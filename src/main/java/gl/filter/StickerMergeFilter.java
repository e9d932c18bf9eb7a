/*
 * GL filter that merges stickers using the sticker merge fragment shader from assets.
 */
package gl.filter;

import app.gl.base.BaseGlFilter;

public class StickerMergeFilter extends BaseGlFilter {

    /**
     * Only configures shaders; it declares no render method, so drawing comes from the base class.
     */
    public StickerMergeFilter() {
        super(
                "precision highp float;\n" +
                        "attribute vec4 position;\n" +
                        "attribute vec2 aTextureCoord;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "uniform mat4 vertexMatrix;\n" +
                        "uniform mat4 textureMatrix;\n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = vertexMatrix * position;\n" +
                        "    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;" +
                        "}",
                BaseGlFilter.readAssetPath("shader/backdrop/","sticker_merge.glsl"),
                true
        );
    }
}
