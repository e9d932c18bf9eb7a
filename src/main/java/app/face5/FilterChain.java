/*
 * Warps a texture along a face mesh in three offscreen passes. First the input is copied through a
 * Y-flip, then it is drawn through the mesh geometry that FaceContourBuilder builds, then it is
 * copied back with another Y-flip. The RenderContext must be supplied through setFrameBufferPool
 * before applyFilter runs. Each intermediate texture is released once the next pass has drawn from
 * it, and the caller owns and must release the returned texture.
 */
package app.face5;

import android.util.Size;

import app.gl6.GlUtil;
import app.gl4.RenderContext;
import app.gl4.Texture;
import app.gl.ShowFilter2;

public class FilterChain {

    private ShowFilter2 secondaryFilter;

    private ScreenTextureFilter screenFilter;

    private RenderContext frameBufferPool;

    public FilterChain() {
        screenFilter = new ScreenTextureFilter();
        secondaryFilter = new ShowFilter2();
    }

    public void release() {
        if (screenFilter != null) {
            screenFilter.release();
            screenFilter = null;
        }
        if (secondaryFilter != null) {
            secondaryFilter.release();
            secondaryFilter = null;
        }
    }

    /**
     * Maps x, y and z from the 0..1 range to -1..1 before building the mesh; for example x = 0.75
     * becomes 0.5 and x = 0 becomes -1.
     */
    public Texture applyFilter(Texture texture, int width, int height, float[] points, float x, float y, float z) {
        float p_x = (x - 0.5f) * 2;
        float p_y = (y - 0.5f) * 2;
        float p_z = (z - 0.5f) * 2;
        FaceContourBuilder.MeshData meshData = FaceContourBuilder.createMesh(points, p_x, p_y, p_z, new Size(width, height));
        // With no mesh the input passes through unchanged, but it is still retained so the caller
        // can release the result the same way in both cases.
        if (meshData == null) {
            return texture.retain();
        }

        Texture sourceTexture = texture.retain();

        Texture targetTexture = frameBufferPool.obtainCompact(width, height);

        frameBufferPool.bindTarget(targetTexture);
        secondaryFilter.draw(
                sourceTexture.getId(),
                GlUtil.flipYMatrix,
                null);
        frameBufferPool.unbind();

        // The reference retained above is dropped once the first copy has been drawn.
        sourceTexture.release();

        Texture renderTexture = frameBufferPool.obtainCompact(width, height);
        frameBufferPool.bindTarget(renderTexture);
        screenFilter.setVertexCoordArray(meshData.vertices);
        screenFilter.setTextureCoordArray(meshData.texCoords);
        screenFilter.setIndexArray(meshData.indices);
        screenFilter.drawTexture(targetTexture.getId());
        frameBufferPool.unbind();

        targetTexture.release();

        Texture outputTexture = frameBufferPool.obtainCompact(width, height);

        frameBufferPool.bindTarget(outputTexture);
        secondaryFilter.draw(
                renderTexture.getId(),
                GlUtil.flipYMatrix,
                null);
        frameBufferPool.unbind();

        renderTexture.release();

        return outputTexture;
    }

    public void setFrameBufferPool(RenderContext frameBufferPool) {
        this.frameBufferPool = frameBufferPool;
    }
}
