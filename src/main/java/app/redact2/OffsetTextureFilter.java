/*
 * Passes frames through unchanged and separately manages one pooled offset texture that callers
 * draw into and then blend over an origin texture. createOffsetTexture must be paired with a later
 * blendOffset or release before the next create, which the assertion enforces.
 */
package app.redact2;

import app.gl.TwoInputFilter;

import app.gl4.Texture;

import app.gl.pool.LegPoolHelper;

import app.util6.Assertions;

import preview.BaseDrawer;

public class OffsetTextureFilter extends FilterBase {

    private TwoInputFilter twoInputFilter;
    private Texture offsetTexture;
    /**
     * Stack captured at creation, used as the assertion message when a texture is created again
     * before the previous one was released.
     */
    private Throwable createStack;

    public OffsetTextureFilter(BaseDrawer env) {
        super(env);
    }

    private void assertReleased() {
        Assertions.assertTrueMsg(offsetTexture == null, createStack);
    }

    private void releaseOffsetTexture() {
        if (offsetTexture != null) {
            offsetTexture.release();
            offsetTexture = null;
        }
    }

    @Override
    public Texture applyEffect(Texture sourceTexture, int frameWidth, int frameHeight) {
        return sourceTexture.retain();
    }

    /**
     * If the caller passes back the filter's own offset texture, the origin is returned with a new
     * reference and nothing is drawn. Otherwise both textures are combined into a new frame-sized
     * texture. In both cases the filter's own reference to the offset texture is dropped.
     */
    public Texture blendOffset(Texture originTexture, Texture offsetTexture,
                               int frameWidth, int frameHeight) {
        if (offsetTexture == this.offsetTexture) {
            releaseOffsetTexture();
            return originTexture.retain();
        }
        if (twoInputFilter == null) {
            twoInputFilter = new TwoInputFilter();
        }
        Texture outputTexture = glContext.obtain(frameWidth, frameHeight);
        glContext.bindTarget(outputTexture);
        twoInputFilter.render(originTexture.getId(), offsetTexture.getId());
        glContext.unbind();
        releaseOffsetTexture();
        return outputTexture;
    }

    /**
     * The filter keeps one reference and hands the caller another, so both sides must release.
     */
    public Texture createOffsetTexture() {
        assertReleased();
        releaseOffsetTexture();
        offsetTexture = LegPoolHelper.obtain(glContext);
        createStack = new Exception("create offsetTexture");
        return offsetTexture.retain();
    }

    @Override
    public void release() {
        super.release();
        if (twoInputFilter != null) {
            twoInputFilter.release();
            twoInputFilter = null;
        }
        releaseOffsetTexture();
    }
}
