/*
 * Computes a hip ellipse for each body from its landmarks and renders them through a patched hip
 * fragment shader over a full-screen quad. setBody must run before render or computeStretchParams,
 * because both read body. setBody fills hipParams with five floats per body: the top center x and
 * y, two sizes and the angle. computeStretchParams averages the hip center y and width across a
 * list of shapes for each body. Callers set the hip scale arrays per body, and clearStretch zeroes
 * them. The fixed array sizes hold five bodies, so a higher index runs past them.
 */
package app.gl.filter;

import android.graphics.PointF;
import android.opengl.GLES20;

import app.gl4.ShaderProgram;
import app.gl4.Texture;
import app.gl6.GlUtil;
import app.util2.CollectionUtils;
import app.util6.GeometryUtils;
import facedata.ShapeData;

import app.gl.pool.LegPoolHelper;

import java.util.Arrays;
import java.util.List;

public class HipShapeFilter {
    private ShapeData body;
    private final ShaderProgram program;
    private int viewWidth, viewHeight;
    private float aspectRatio;
    private final float[] hipParams = new float[25];
    private final float[] stretchParams = new float[10];
    private final float[] hip1Scale = new float[5];
    private final float[] hip2Scale = new float[10];

    public HipShapeFilter() {
        String vs = GlUtil.loadShaderFromAsset("video_shader/body/" + "base_vsh.glsl");
        String fs = GlUtil.loadShaderFromAsset("video_shader/body/" + "hip_fsh.glsl");
        fs = LegPoolHelper.patchShader(fs);
        program = new ShaderProgram(vs, fs);
    }

    private PointF pointOf(int index, int pointIndex) {
        return scaledPointOf(body, index, pointIndex);
    }

    /**
     * Converts the landmark to pixel units by multiplying x and y by the stored view size, so
     * viewWidth and viewHeight must already be set by setBody.
     */
    private PointF scaledPointOf(ShapeData shape, int index, int pointIndex) {
        PointF point = shape.getPoint(index, pointIndex);
        point.x *= viewWidth;
        point.y *= viewHeight;
        return point;
    }

    private void computeHipParams(int index) {
        PointF p12 = pointOf(index, 12);
        PointF p11 = pointOf(index, 11);
        // midpoint of points 11 and 12, shifted along the perpendicular of their connecting line
        PointF top = GeometryUtils.addPoints(GeometryUtils.lerpPoint(p12, p11, 0.5f),
                GeometryUtils.scalePoint(GeometryUtils.perpendicular(GeometryUtils.subtractPoints(p11, p12)), -0.382f));
        // width uses only the horizontal span of points 11 and 12, while the angle uses the full
        // vector from 12 to 11. For example, p12 (100,400) and p11 (300,400) give width 200, sizes
        // 780 and 580, and angle 0.
        float width = Math.abs(p11.x - p12.x);
        float radian = (float) Math.atan2(p11.y - p12.y, p11.x - p12.x);

        hipParams[index * 5] = top.x;
        hipParams[index * 5 + 1] = top.y;
        hipParams[index * 5 + 2] = width * 3.9f;
        hipParams[index * 5 + 3] = width * 2.9f;
        hipParams[index * 5 + 4] = radian;
    }

    public void render(int texture) {
        program.use();
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        program.setTextureWithParams("inputImageTexture", 0, texture, Texture.TextureParams.NEAREST);
        program.setVec2("resolution", viewWidth, viewHeight);
        program.setInt("bodyCount", body.count);
        program.setFloat("aspectRatio", aspectRatio);

        program.setFloatArray("hip_params", hipParams);
        program.setFloatArray("stretch_params", stretchParams);

        program.setFloatArray("hip1_scale", hip1Scale);
        program.setFloatArray("hip2_scale", hip2Scale);

        program.setAttribPointer("position", 2, GLES20.GL_FLOAT, GlUtil.quadVertexBuffer);
        program.setAttribPointer("inputTextureCoordinate", 2, GLES20.GL_FLOAT, GlUtil.quadTextureBuffer);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    public void release() {
        program.delete();
    }

    public void clearStretch() {
        Arrays.fill(hip1Scale, 0);
        Arrays.fill(hip2Scale, 0);
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setHip1Scale(float scale, int index) {
        hip1Scale[index] = scale;
    }

    public void setHip2Scale(float scaleX, float scaleY, int index) {
        hip2Scale[index * 2] = scaleX;
        hip2Scale[index * 2 + 1] = scaleY;
    }

    public void setBody(ShapeData shape, int viewWidth, int viewHeight) {
        body = shape;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;

        for (int i = 0; i < shape.count; i++) {
            computeHipParams(i);
        }
    }

    public void computeStretchParams(List<ShapeData> shapes) {
        // For each body index, only shapes that have at least index+1 bodies are averaged. If none
        // do, the current body alone is used, so the divisor list.size() is never zero.
        for (int i = 0; i < body.count; i++) {
            int index = i;
            List<ShapeData> list = CollectionUtils.filter(shapes,
                    (shape, idx) -> index < shape.count);
            if (list.isEmpty()) {
                list.add(body);
            }
            float centerY = 0, width = 0;
            for (ShapeData shape : list) {
                PointF p12 = scaledPointOf(shape, index, 12);
                PointF p11 = scaledPointOf(shape, index, 11);
                PointF top = GeometryUtils.addPoints(GeometryUtils.lerpPoint(p12, p11, 0.5f),
                        GeometryUtils.scalePoint(GeometryUtils.perpendicular(GeometryUtils.subtractPoints(p11, p12)), -0.382f));
                centerY += top.y;
                // This uses the same 2.9 factor as hipParams slot 3, so stretchParams holds the
                // averaged counterpart of that size.
                width += Math.abs(p11.x - p12.x) * 2.9f;
            }
            stretchParams[i * 2] = centerY / list.size();
            stretchParams[i * 2 + 1] = width / list.size();
        }
    }
}
