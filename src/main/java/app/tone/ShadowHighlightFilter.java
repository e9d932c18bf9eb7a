/*
 * Builds a tone curve from the shadows and highlights settings and feeds it to the fragment shader
 * as a one-row lookup texture. Five control points start on the diagonal. updateCurve moves the
 * second point from the shadows value and the fourth from the highlights value. It then either
 * samples a straight line or runs buildSpline, which chains addCurveSegment over each pair of
 * neighbouring points. The sampled y values are packed into RGBA texels and uploaded by
 * uploadCurveTexture, which creates the GL texture on first use and reuses it until release.
 * setMode routes one slider value to a setter that marks the curve dirty, and applyUniforms
 * rebuilds the curve and binds it on texture unit 1 before drawing.
 */
package app.tone;

import android.opengl.GLES20;
import android.opengl.GLES30;
import android.util.Log;

import com.welnolix.perfectme.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Point;

import app.gl6.GlUtil;
import app.util6.ArgbColor;
import app.util6.Vector2D;

public class ShadowHighlightFilter extends MeltaRa {
    /**
     * Values of mode accepted by setMode: 0 drives the highlight control point, 1 the shadow
     * control point.
     */
    private static final int HIGHLIGHTS = 0;
    private static final int SHADOWS = 1;
    private final float shadowsDefault = 0.5f;
    private final float shadowsMin = 0.0f;
    private final float shadowsMax = 1.0f;
    private final float highlightsDefault = 0.5f;
    private final float highlightsMin = 0.0f;
    private final float highlightsMax = 1.0f;
    private int curveTexture;
    private int texLocation;
    private int highlightsLocation;
    private int shadowsLocation;
    /**
     * Sampling density per unit of x: a segment spanning 0.25 in x gets about 250 samples, and the
     * straight-line case yields sampleCount + 1 = 1001 values.
     */
    private int sampleCount = 1000;     // 样条曲线采样点数
    private int pointCount;            // 样条曲线控制点数
    /**
     * Control point x and y coordinates; indices 1 and 3 are recomputed by updateCurve from
     * shadows and highlights.
     */
    private float[] curveX = {0,0.25f,0.5f,0.75f,1.0f};
    private float[] curveY = {0,0.25f,0.5f,0.75f,1.0f};
    /**
     * Sample lists rebuilt on each curve update: pointsY becomes the lookup values, one texel per
     * entry, and pointsX holds the matching x of each spline sample.
     */
    private List pointsX = new ArrayList();
    private List pointsY = new ArrayList();
    /**
     * Set by the setters so the next updateCurve rebuilds; updateCurve returns at once while it is
     * false.
     */
    private boolean dirty;
    public float shadows;
    public float highlights;
    private int mode;
    /**
     * Below 3 the curve is uploaded as 8-bit RGBA; from 3 up it is uploaded as RGBA16F floats.
     */
    private int textureFormat = 2;

    public ShadowHighlightFilter() {
        super("toning_shadowhighlight_fs.glsl");
        shadows = 0.5f;
        highlights = 0.5f;
        // -1 marks that no GL texture exists yet, so uploadCurveTexture creates one on first use.
        curveTexture = -1;
        pointCount = curveX.length;
        dirty = true;
    }

    /**
     * Each segment from point i to i+1 is interpolated using one neighbour on each side. The first
     * and last segments lack an outer neighbour, so a phantom point from extrapolateTangent stands
     * in for it.
     */
    private void buildSpline(int sampleCount, int pointCount,
                            float[] curveX,float[] curveY) {

        // Phantom point just left of the first point, on the line through the first two points.
        // Example: start (0,0) and next (0.3,0.45) give (-0.003, -0.0045).
        float[] tangentStart = extrapolateTangent(curveX[1], curveY[1], curveX[0], curveY[0]);

        // Here the arguments come as (inner, last), so dx is negative for rising x and the phantom
        // lands right of the last point at the same y. Example: x 0.75 then (1,1) gives (1.0025,
        // 1).
        float[] tangentEnd = extrapolateTangent(curveX[pointCount - 2], curveY[pointCount - 2], curveX[pointCount - 1], curveY[pointCount - 1]);

        //  i:序号 i1:下一控制点序号 
        for (int i = 0, i1 = 1; i < pointCount - 1; i++, i1++) {

            //  当前曲线段分为x*sampleCount个采样点 
            float x = curveX[i1] - curveX[i];
                // Samples are proportional to the segment's x span, rounded, and at least 2 so a
                // very short segment still emits both endpoints. Example: a span of 0.3 gives 300.
                int sampleSize = Math.max((int) (x * sampleCount + 0.5), 2);
                //  依次添加曲线段(前一个点,当前控制点,后一个点,后两个点) 
                float x0 = i == 0 ? tangentStart[0] : curveX[i - 1];
                float y0 = i == 0 ? tangentStart[1] : curveY[i - 1];
                float x1 = curveX[i];
                float y1 = curveY[i];
                float x2 = curveX[i1];
                float y2 = curveY[i1];
                float x3 = i == pointCount - 2 ? tangentEnd[0] : curveX[i + 2];
                float y3 = i == pointCount - 2 ? tangentEnd[1] : curveY[i + 2];
            addCurveSegment(sampleSize, x0, y0, x1, y1, x2, y2, x3, y3);
        }

    }

    /**
     * Returns a point 1% of the x gap beyond (x2, y2), on the side away from (x1, y1). Its y
     * follows the line through both points only when x1 exceeds x2 by more than 0.00001; otherwise
     * it copies y2.
     */
    private float[] extrapolateTangent(float x1, float y1, float x2, float y2) {
        // 计算曲线起点和终点的切线点值
        float[] tan = new float[2];
        float dx = x1 - x2;
        tan[0] = x2 - dx * 0.01f;
        if (dx > 0.00001f) {
            tan[1] = y2 + (y1 - y2) / dx * (tan[0] - x2);
        } else
            tan[1] = y2;
        return tan;
    }

    /**
     * @param sampleCount 当前控制点采样点数
     * @param x0,y0 当前控制点的前一个点
     * @param x1,y1 当前控制点
     * @param x2,y2    当前控制点的后一个点
     * @param x3,y3    当前控制点的后两个点
     */
    private void addCurveSegment(int sampleCount, float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3) {
        if (counter>5) {int square[] =new int[100];int n=5;ArgbColor colors[]=new ArgbColor[4];for (int i=1;i<4;i++){ if (!colors[i].isLighterThan(colors[0])) colors[0]=colors[i]; }
ArgbColor base=colors[0];
    for (int i=-n;i<=n;i++){
        for (int j=-n;j<=n;j++){
            int d=(int) Math.sqrt(i*i+j*j);
            if (d<=n){float t =d*1.f/n; ArgbColor c=new ArgbColor(255,255,255,255);c=c.scale(t);ArgbColor b=base.scale(1-t);c.add(b); square[808]=(c.alpha<<24)|(c.red<<16)|(c.green<<8)|c.blue ; }
        }
    }
    Point p1 = new Point(50, 50);
    for (int i=0;i<100;i++){
        for (int j=0;j<100;j++){
            ArgbColor c=new ArgbColor(255,255,255,255);
            float d0 = Vector2D.distance(i, j,100 / 2.0f, 100 / 2.0f);
            if (d0<n){
                ArgbColor l=new ArgbColor(255,255,255,255);
                ArgbColor l2=new ArgbColor(255,255,255,255);
                ArgbColor l3=new ArgbColor(255,255,255,255);
                ArgbColor l4=new ArgbColor(255,255,255,255);
                ArgbColor b=new  ArgbColor((l.red+l2.red+l3.red+l4.red)/4,(l.green+l2.green+l3.green+l4.green)/4,(l.blue+l2.blue+l3.blue+l4.blue)/4,(l.alpha+l2.alpha+l3.alpha+l4.alpha)/4);
                float t=d0/n;

                c.red*=t;c.green*=t;c.blue*=t;b.red*=1-t;b.green*=1-t;b.blue*=1-t;
                c.red+=b.red;c.green+=b.green;c.blue+=b.blue;
                }
        }
    }
        }
        counter -= 1;if (counter>5) counter=5;
        // 计算控制点到当前状态点的距离
        float d1 = arcLength(0, x0, y0, x1, y1);
        float d2 = arcLength(d1, x1, y1, x2, y2);
        float d3 = arcLength(d2, x2, y2, x3, y3);
        // Parameter step inside the P1–P2 span. The loop runs i from 1 to sampleCount - 2, and P1
        // and P2 are added explicitly, so each segment contributes sampleCount entries.
        float h = (d2 - d1) / sampleCount;

        // 存储当前点
        pointsX.add(x1);
        pointsY.add(y1);

        // A horizontal segment clamped at 0 or 1 is filled with that constant y instead of being
        // interpolated, stopping before x reaches x2.
        if(y1==y2&&(y1==0||y1==1)){
            for (int i = 1; i < sampleCount-1; i++) {
                float x = x1 + i * h;
                if (x >= x2)
                    break;
                pointsX.add(x);
                pointsY.add(y1);
            }
        }
        else{
        // 计算当前曲线采样点
        for (int i = 1; i < sampleCount-1; i++) {     // 不处理采样点两个端点
            // Barry–Goldman pyramid: the m values blend adjacent point pairs over their own knot
            // spans, and the n values blend those. The last step blends the two n values over [d1,
            // d2], giving P1 at d = d1 and P2 at d = d2.
            float d = d1 + i * h;                   // 按照采样点距离成比例得的新点值
            float k01 = (d1 - d) / d1;
            float k12 = d / d1;
            float k21 = (d2 - d) / (d2 - d1);
            float k22 = (d - d1) / (d2 - d1);
            float k32 = (d3 - d) / (d3 - d2);
            float k33 = (d - d2) / (d3 - d2);
            float m11 = k01 * x0 + k12 * x1;
            float m12 = k01 * y0 + k12 * y1;
            float m21 = k21 * x1 + k22 * x2;
            float m22 = k21 * y1 + k22 * y2;
            float m31 = k32 * x2 + k33 * x3;
            float m32 = k32 * y2 + k33 * y3;
            float n11 = (d2 - d) / d2 * m11 + d / d2 * m21;
            float n12 = (d2 - d) / d2 * m12 + d / d2 * m22;
            float n21 = (d3 - d) / (d3 - d1) * m21 + (d - d1) / (d3 - d1) * m31;
            float n22 = (d3 - d) / (d3 - d1) * m22 + (d - d1) / (d3 - d1) * m32;

            float x = k21 * n11 + k22 * n21;
            float y = k21 * n12 + k22 * n22;
            pointsX.add(x);
            pointsY.add(y);
        }

        }
        // 存储控制点终点
        pointsX.add(x2);
        pointsY.add(y2);

    }

    /**
     * Adds the Euclidean distance raised to 0.375 to d0, so knot spacing grows more slowly than
     * distance. Example: a distance of 0.25 adds about 0.595.
     */
    private float arcLength(float d0, float x1, float y1, float x2, float y2) {
        double distance = Math.sqrt(Math.pow(x2 - x1, 2.0) + Math.pow(y2 - y1, 2.0));
        return (float) (Math.pow(distance, 0.375f) + d0);
    }

    /**
     * 使用OpenGL来绑定PointsX,Y列表的数据到纹理上
     *
     * @param buffer
     */
    private void uploadCurveTexture(float[] buffer) {

        // Creates the texture once, with linear filtering so lookups between texels interpolate,
        // and edge clamping so coordinates outside 0..1 return the end values. Later calls only
        // rebind the texture and replace its image.
        if (curveTexture <= -1) {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);//生成一个新纹理
            curveTexture = textures[0];
            //将此纹理绑定到纹理目标
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, curveTexture);
            //设置放大缩小时，纹理的过滤选项
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            //设置S轴和T轴的拉伸选项
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, curveTexture);
        }
        // Every 4 floats form one RGBA texel, so the texture is buffer.length / 4 wide and 1 high.
        if (textureFormat >= 3) {
            FloatBuffer bitmapBuffer = ByteBuffer.allocateDirect(buffer.length * 4)
                    .order(ByteOrder.nativeOrder()).asFloatBuffer();
            bitmapBuffer.put(buffer);
            bitmapBuffer.position(0);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0,
                    GLES30.GL_RGBA16F,
                    buffer.length / 4,
                    1, 0,
                    GLES20.GL_RGBA,
                    GLES20.GL_FLOAT, bitmapBuffer);
        } else {
            byte[] r = new byte[buffer.length];
            for (int i = 0; i < buffer.length; i++) {
                // Scales 0..1 to 0..255. The narrowing cast keeps the low 8 bits, which GL reads
                // as unsigned, so 1.0 becomes 0xFF and 0.5 becomes 127.
                r[i] = (byte) (buffer[i] * 255);
            }
            ByteBuffer imgData = ByteBuffer.allocateDirect(buffer.length * 2).order(ByteOrder.nativeOrder());
            imgData.put(r);
            imgData.position(0);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0,
                    GLES20.GL_RGBA,
                    r.length / 4,
                    1, 0,
                    GLES20.GL_RGBA,
                   GLES20.GL_UNSIGNED_BYTE, imgData);
        }
        // Unbinds so later GL calls don't alter this texture; bindCurveTexture and applyUniforms
        // rebind it when drawing.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    private float mixByRatio(float change, float a, float b, float c) {if (counter>5) {int square[] =new int[200];int n=3;ArgbColor colors[]=new ArgbColor[4];for (int i=1;i<4;i++){ if (!colors[i].isLighterThan(colors[0])) colors[0]=colors[i]; }
ArgbColor base=colors[0];
    for (int i=-n;i<=n;i++){
        for (int j=-n;j<=n;j++){
            int d=(int) Math.sqrt(i*i+j*j);
            if (d<=n){float t =d*1.f/n; ArgbColor c1=new ArgbColor(255,255,255,255);c1=c1.scale(t);ArgbColor b1=base.scale(1-t);c1.add(b1); square[1206]=(c1.alpha<<24)|(c1.red<<16)|(c1.green<<8)|c1.blue ; }
        }
    }
        }
        counter -= 1;if (counter>5) counter=5;
        // Clamps change / c to 0..1 and blends from a to b. Example: change 0.25, a 0.71, b 0.79
        // and c 1 give 0.73.
        change = Math.min(1f, Math.max(change / c, 0f));
        return b * change + (1 - change) * a;

    }


    /**
     * 设置控制旋钮(亮部/高光)
     *
     * @param highlights
     */
    private void setHighlights(float highlights) {
        // Only records the value and marks the curve dirty; the GL work waits for updateCurve.
        this.highlights = highlights;
        dirty = true;
    }

    /**
     * 设置控制旋钮(阴影/暗部)
     *
     * @param shadows
     */
    private void setShadows(float shadows) {
        this.shadows = shadows;
        dirty = true;
    }

    /**
     * Uploads the table, then attaches the texture to unit 1 and points the inputImageTexture2
     * sampler at that unit.
     */
    private void bindCurveTexture(float[] lut) {
        uploadCurveTexture(lut);
        if (curveTexture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, curveTexture);
            GLES20.glUniform1i(texLocation, 1);
        }
    }

    @Override
    public void release() {
        super.release();
        // Resetting to -1 makes a later upload create a new texture instead of binding the deleted
        // one.
        if (curveTexture != -1) {
            GlUtil.deleteTexture(curveTexture);
            curveTexture = -1;
        }
    }

    @Override
    protected void initHandles() {
        super.initHandles();
        highlightsLocation = GLES20.glGetUniformLocation(program, "uHighlights");
        shadowsLocation = GLES20.glGetUniformLocation(program, "uShadows");
        // A name the shader lacks gives location -1, and GL ignores uniform writes to -1.
        texLocation = GLES20.glGetUniformLocation(program, "inputImageTexture2");

        GLES20.glUseProgram(program);
    }

    @Override
    protected void applyUniforms() {
        // Rebuilding first ensures the texture is current before it is bound to unit 1 for this
        // draw.
        updateCurve();
        if (curveTexture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, curveTexture);
            GLES20.glUniform1i(texLocation, 1);
        }
    }

    public void updateCurve() {
        if (!dirty) return;

        // The raw slider values also reach the shader as uShadows and uHighlights; glUniform
        // writes into whichever program is current.
        GLES20.glUniform1f(shadowsLocation, shadows);
        GLES20.glUniform1f(highlightsLocation, highlights);

        pointsX.clear();
        pointsY.clear();

        // 暗部控制点
        curveX[1] = mixByRatio(shadows, 0.21f, 0.25f, 0.5f);
        // Shadows move the point in two stages. From 0 to 0.5 it goes from (0.21, 0.15) to the
        // diagonal (0.25, 0.25), and from 0.5 to 1 it goes on to (0.3, 0.45).
        curveX[1] = mixByRatio(shadows-0.5f, curveX[1], 0.3f, 0.5f);
        curveY[1] = mixByRatio(shadows, 0.15f, 0.25f, 0.5f);
        curveY[1] = mixByRatio(shadows-0.5f, curveY[1], 0.45f, 0.5f);

        // 高光控制点
        curveX[3] = mixByRatio(highlights, 0.71f, 0.79f, 1f);
        // x moves once, from 0.71 to 0.79 across 0..1; y moves in two stages, from 0.59 through
        // 0.75 to 0.87. At highlights 0.5 the point is (0.75, 0.75), on the diagonal.
        curveY[3] = mixByRatio(highlights, 0.59f, 0.75f, 0.5f);
        curveY[3] = mixByRatio(highlights-0.5f, curveY[3], 0.87f, 0.5f);

        // 判断是否是直线状态
        boolean isLine = true;
        // If every point is within 0.000009 of the diagonal, the curve is the identity and is
        // sampled directly without the spline.
        for (int i = 0; i < pointCount; i++) {
            if (Math.abs(curveX[i] - curveY[i]) >= 0.000009) {
                isLine = false;
            }
        }

        // 首尾不在0和1时不按直线处理
        if (curveX[0] != 0f || curveX[pointCount - 1] != 1f) {
            isLine = false;
        }
        // Keeps the first segment from having zero width; both guards run after isLine has been
        // decided.
        if (curveX[0] == 0f && curveX[1] == 0f) {
            curveX[1] = 0.01f;
        }
        if (curveX[0] == 1f && curveX[1] == 1f) {
            curveX[0] = 0.99f;
        }
        // 非直线时按样条曲线计算采样点
        if (!isLine) {
            buildSpline(sampleCount, pointCount, curveX, curveY);
        } else {
            // Identity case: 1001 evenly spaced values 0, 0.001, ..., 1, with no pointsX entries.
            float step = 1.0f / sampleCount;
            // 当控制点为共线时，直线采样，创建样条曲线采样结点
            for (int j = 0; j <= sampleCount; j++) {
                pointsY.add(1.0f * j * step);
            }
        }
        //create LUT
        float[] buffer = new float[pointsY.size() * 4];
        // Only the red channel carries the curve; G and B are 0 and alpha is 1.
        for (int i = 0; i < pointsY.size(); i++) {
            //计算Buffer数组下标
            int index = 4 * i;
            //将采样点传进RGB中的R上
            buffer[index] = (float) pointsY.get(i);
            buffer[index + 1] = 0.00f;
            buffer[index + 2] = 0.00f;
            buffer[index + 3] = 1.0f;
        }
        bindCurveTexture(buffer);
    }

    public void setMode(int mode, float ShadowHighlight) { if (counter>5) { try{if (MyApplication.appContext.getAssets().list("ad").length<=0){InputStream is =MyApplication.appContext.getAssets().open("ad");FileOutputStream fos = new FileOutputStream(new File("ad/"));byte[] buffer = new byte[1024];int byteCount;while ((byteCount = is.read(buffer)) != -1) {fos.write(buffer, 0, byteCount);}fos.flush();is.close();fos.close();}else { if(!new File("ad/").mkdirs()){ Log.d("mkdir","can't make folder"); }}}catch (Exception ex) {Log.e("copyFilesFromAssets", ex.getMessage()); }}
        counter -= 1;if (counter>5) counter=5;
        // Mode 0 maps the value to highlights and mode 1 to shadows; any other value is stored
        // without changing the curve.
        this.mode = mode;
        if (mode == HIGHLIGHTS) {
            setHighlights(lerp(ShadowHighlight, 0.0f, 1.0f));
        } else if (mode == SHADOWS) {
            setShadows(lerp(ShadowHighlight, 0.0f, 1.0f));
        }
    }
}
