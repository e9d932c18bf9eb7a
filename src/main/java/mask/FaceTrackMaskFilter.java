/*
 * Paints brush strokes into a 512 by 512 mask laid out in face-mesh texture space. renderMask
 * draws the face mesh from setFaceData into a pooled texture. The shader receives the previous
 * mask as srcTexture along with the stroke endpoints, radius and mode, so each call yields the old
 * mask plus one stroke segment. With no previous mask, a solid-color texture is created as the
 * starting point and freed after the draw. setFaceData and setFrameBufferPool must be called
 * first.
 */
package mask;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.util.Size;

import app.gl.base.BaseGlFilter;
import mesh.FaceMesh;
import app.gl4.RenderContext;
import app.gl4.Texture;

public class FaceTrackMaskFilter extends BaseGlFilter {
    private FaceMesh faceData;
    private Texture maskTexture;
    private RenderContext frameBufferPool;

    public FaceTrackMaskFilter() {
        super(getBeautyShaderPath("face_track_mask.vsh"), getBeautyShaderPath("face_track_mask.fsh"), true);
    }


    public void drawFaceTrack(PointF lastPoint, PointF normalizedTouchPoint, float diameter, Size srcSize, boolean isTranslate) {
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        GLES20.glUseProgram(this.programId);

        // Nearest sampling is applied to the previous mask after it is bound to unit 0.
        bindTexture("srcTexture", maskTexture.getId(), 0);
        maskTexture.applyParams(Texture.TextureParams.NEAREST);

        setUniform("fromPoint", "2f", new float[]{lastPoint.x, lastPoint.y});
        setUniform("toPoint", "2f", new float[]{normalizedTouchPoint.x, normalizedTouchPoint.y});
        // The shader takes a radius, so a diameter of 40 arrives as 20.
        setUniform("radius", "1f", diameter / 2f);
        // pencil is 1 when isTranslate is set and 0 otherwise.
        setUniform("pencil", "1f", isTranslate ? 1f : 0f);
        setUniform("uSize", "2f", new float[]{srcSize.getWidth(), srcSize.getHeight()});

        // The mesh's texture-coordinate VBO drives the position attribute, which places the
        // triangles in mask space, while its coordinate VBO supplies the sampling coordinates.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, faceData.getTexCoordBuffer()[0]);
        int aPosition = GLES20.glGetAttribLocation(this.programId, "position");
        GLES20.glVertexAttribPointer(aPosition, 2, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glEnableVertexAttribArray(aPosition);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        //顶点坐标Vbo
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, faceData.getCoordBuffer()[0]);
        int mGLCoordLoc = GLES20.glGetAttribLocation(this.programId, "inputTextureCoordinate");
        GLES20.glVertexAttribPointer(mGLCoordLoc, 2, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glEnableVertexAttribArray(mGLCoordLoc);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        //顶点索引Veo
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, faceData.getIndexBuffer()[0]);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, faceData.indexCount, GLES20.GL_UNSIGNED_INT, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

        GLES20.glDisableVertexAttribArray(aPosition);
        GLES20.glDisableVertexAttribArray(mGLCoordLoc);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    public void setFaceData(FaceMesh faceData) {
        this.faceData = faceData;
    }

    public void setFrameBufferPool(RenderContext frameBufferPool) {
        this.frameBufferPool = frameBufferPool;
    }

    public void setMaskTexture(Texture maskTexture) {
        this.maskTexture = maskTexture;
    }

    /**
     * The returned texture comes from the pool and is owned by the caller.
     */
    public Texture renderMask(PointF lastPoint, PointF normalizedTouchPoint, float diameter, Size srcSize, boolean isTranslate) {
        Size mskSize = new Size(512, 512);
        boolean generateMaskTexture = false;

        if (maskTexture == null) {
            Bitmap bitmap = Bitmap.createBitmap(
                    mskSize.getWidth(),
                    mskSize.getHeight(),
                    Bitmap.Config.ARGB_8888
            );
            // Color.parseColor reads #AARRGGBB, so the starting mask is fully opaque.
            new Canvas(bitmap).drawColor(Color.parseColor("#FF00FFFF"));
            maskTexture = new Texture(bitmap);
            bitmap.recycle();
            generateMaskTexture = true;
        }

        // This local shadows the field: the field is the source being sampled, and the local is
        // the new render target that is returned.
        Texture maskTexture = this.frameBufferPool.obtainCompact(
                mskSize.getWidth(),
                mskSize.getHeight()
        );

        this.frameBufferPool.bindTarget(maskTexture);
        drawFaceTrack(lastPoint, normalizedTouchPoint, diameter, srcSize, isTranslate);
        this.frameBufferPool.unbind();

        // Only a texture created here is released; one passed in through setMaskTexture stays with
        // its owner.
        if (generateMaskTexture) {
            this.maskTexture.release();
            this.maskTexture = null;
        }

        return maskTexture;
    }
}
