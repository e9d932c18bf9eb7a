/*
 * Builds an offset texture for a point-drag face warp. Each call renders a displacement from one
 * point to another, with a radius, into a fresh 512 by 512 texture from a shared render context.
 * warpFrom loads a degree texture from an asset once and creates a blank warp texture on the first
 * call. It then draws through drawOffset into a new target and returns it. The mesh, the render
 * context and the earlier warp texture come from setters, so setMesh and setFrameBuffer must be
 * called before warpFrom.
 */
package mesh;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.util.Size;

import com.prilaren.utils.EncryptShaderUtil;

import app.gl.base.BaseGlFilter;
import app.gl4.RenderContext;
import app.gl4.Texture;

import app.util6.Logger;

public class FaceTrackMaskFilter extends BaseGlFilter {
    private FaceMesh mesh;
    private RenderContext frameBuffer;
    /**
     * Earlier offset texture read as input; when null, warpFrom creates a blank one and treats the
     * call as the first.
     */
    private Texture warpTexture;
    /**
     * Loaded on the first warpFrom and kept until releaseProgram.
     */
    private Texture degreeTexture;

    public FaceTrackMaskFilter() {
        super(BaseGlFilter.getBeautyShaderPath("face_track_mask.vsh"), BaseGlFilter.getBeautyShaderPath("face_track_mask_offset.fsh"), true);
    }

    /**
     * first selects hasInput 0, telling the shader the warp texture holds no earlier offset;
     * otherwise hasInput is 1.
     */
    public void drawOffset(PointF from, PointF to, float radius, Size texSize, boolean first) {
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        GLES20.glUseProgram(programId);

        // SourceFrame
        bindTexture("srcTexture", warpTexture.getId(), 0);
        // The warp texture is sampled with nearest filtering and the degree texture with linear
        // filtering.
        warpTexture.applyParams(Texture.TextureParams.NEAREST);

        bindTexture("degreeTexture", degreeTexture.getId(), 1);
        degreeTexture.applyParams(Texture.TextureParams.LINEAR);

        // from, to and radius are passed as given; texSize reaches the shader as uSize.
        setUniform("fromPoint", "2f", new float[]{from.x, from.y});
        setUniform("toPoint", "2f", new float[]{to.x, to.y});
        setUniform("radius", "1f", radius);
        setUniform("uSize", "2f", new float[]{texSize.getWidth(), texSize.getHeight()});
        setUniform("hasInput", "1i", first ? 0 : 1);

        // Both attributes take two floats per vertex from the mesh's buffers, and the mesh's index
        // count drives the indexed draw with 32-bit indices.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mesh.getTexCoordBuffer()[0]);
        int position = GLES20.glGetAttribLocation(programId, "position");
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);


        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mesh.getCoordBuffer()[0]);
        int inputTextureCoordinate = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate");
        GLES20.glVertexAttribPointer(inputTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glEnableVertexAttribArray(inputTextureCoordinate);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        // Draw Mesh
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, mesh.getIndexBuffer()[0]);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, mesh.indexCount, GLES20.GL_UNSIGNED_INT, 0);

        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(inputTextureCoordinate);
        // Unbinds the 2D texture on the currently active unit only.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        GLES20.glUseProgram(0);
    }

    public void setMesh(FaceMesh mesh) {
        this.mesh = mesh;
    }

    public void setFrameBuffer(RenderContext frameBuffer) {
        this.frameBuffer = frameBuffer;
    }

    public void setWarpTexture(Texture warpTexture) {
        this.warpTexture = warpTexture;
    }

    /**
     * faceSize is passed on as the size uniform, while the render target is always 512 by 512.
     */
    public Texture warpFrom(PointF from, PointF to, float radius, Size faceSize) {
        Size texSize = new Size(512, 512);

        if (degreeTexture == null) {
            // The bitmap is recycled right after the Texture is built from it, so the decoded
            // pixels are kept only in the texture.
            Bitmap degreeBitmap = EncryptShaderUtil.instance.getImageFromAsset("video_shader/beauty/face_track_degree.png");
            degreeTexture = new Texture(degreeBitmap);
            degreeBitmap.recycle();
        }

        boolean first = false;
        // With no earlier input, a transparent 512 by 512 ARGB_8888 bitmap supplies a placeholder
        // so the srcTexture sampler still has a texture bound.
        if (warpTexture == null) {
            Bitmap bitmap = Bitmap.createBitmap(texSize.getWidth(), texSize.getHeight(), Bitmap.Config.ARGB_8888);
            warpTexture = new Texture(bitmap);
            bitmap.recycle();
            first = true;

            Logger.logDebug("dev 2022/9/25","warpFrom: firstDraw ");
        }


        // A new target is obtained on each call, so the input warp texture is read while a
        // different texture is written.
        Texture newWarpTexture = frameBuffer.obtainCompact(texSize.getWidth(), texSize.getHeight());

        frameBuffer.bindTarget(newWarpTexture);
        drawOffset(from, to, radius, faceSize,  first);
        frameBuffer.unbind();

        // The placeholder is released after the draw that sampled it, and the returned texture is
        // not kept by this class.
        if (first) {
            warpTexture.release();
        }

        return newWarpTexture;
    }

    @Override
    public void releaseProgram() {
        // Also releases the degree texture when it was loaded.
        super.releaseProgram();

        if (degreeTexture != null) {
            degreeTexture.release();
        }

    }
}
