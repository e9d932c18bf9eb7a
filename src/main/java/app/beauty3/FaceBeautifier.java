/*
 * Retouches one face in a texture by chaining GPU passes, each run only when its AutoBeautyType
 * value is nonzero. The passes are teeth, dark circles, eye bags, nasolabial folds, cleanser,
 * mole, even skin, anti-red, lips, eye brightening, matte or highlight, smoothing and texture. The
 * retouched result is blended back over the original, then white balance, freckles and contour
 * overlays are added. setGlContext and setFaceInfo must come first; setFaceInfo clears derived
 * geometry, which ensureNormalizedPoints rebuilds lazily on the next call. Each pass's result
 * becomes the next input and the previous reference is released, so the method hands back a
 * texture holding its own reference. Per-face masks are cached by face index until release().
 */
package app.beauty3;

import app.blur.EyeGeometry;
import app.blur.FaceDetector2;
import app.face.render.FaceRenderer;
import app.gl.ShowFilter2;
import app.gl.base.BlendRenderer;
import app.gl.base.EyebagFilter;
import app.gl.base.NasolabialFilter;
import app.gl.base.SmoothFilter;
import app.gl.base.TeethWhitenFilter;
import app.gl4.RenderContext;
import app.gl4.Texture;
import app.gl6.GlUtil;
import app.gl8.LandmarkRegions;
import app.gl8.QuadCoords;
import app.gl8.TextureUtil;
import app.teldetec.WhiteBalanceFilter;
import app.glow.BlendPass;
import app.beauty2.AutoBeautyType;
import app.face2.FaceMaskGenerator;
import app.makeup.FaceBlendFilter;
import app.makeup.GaussianBlurFilter;
import app.makeup2.FaceMakeupMesh;
import app.makeup2.MakeupRenderer;
import app.mask.MaskRenderer;
import app.util6.BufferUtil;
import elrobex.EyeBrightenFilter;
import facedata.FaceBox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.text.TextUtils;
import android.util.Size;

import com.welnolix.perfectme.bean.AcneInfoBean;
import com.welnolix.perfectme.bean.AutoBeautyResBean;
import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.bean.MaskInfoBean;
import com.welnolix.perfectme.bean.makeup.MakeupEffectItem;
import com.welnolix.perfectme.data.EditHistory;
import com.welnolix.perfectme.manager.AutoBeautyManager;
import com.welnolix.perfectme.util.BitmapUtil;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FaceBeautifier {

    /**
     * Maps face index to a copy of eyeBean, stored the first time the texture pass runs for that
     * face.
     */
    private final Map textureCache = new HashMap<>(10);
    /**
     * Face rectangle as left, top, right, bottom in clip space (-1..1, y up), built from the
     * scaled-bitmap-pixel rect by ensureNormalizedPoints; null until then and after resetFaceData.
     */
    private float faceNorm[];
    /**
     * 212 floats, that is 106 landmark x,y pairs in clip space; stays null when normalization
     * fails or yields another length, which makes applyAllEffects return its input unchanged.
     */
    private float facePoints[];
    private RenderContext glContext;
    private TeethWhitenFilter teethWhitenFilter;
    private EyebagFilter eyeBagFilter;
    private NasolabialFilter nasolabialFilter;
    private FaceEffect cleanserFilter;
    private FacePipeline acneFilter;
    private EyeBrightenFilter eyeBrightenFilter;
    private MatteFilter matteFilter;
    private SmoothFilter smoothFilter;
    private TextureFilter textureFilter;
    private LipsBrightenFilter lipsBrightenFilter;
    /**
     * Mask renderer created on the first applyAllEffects call and handed to most passes as their
     * shared mask source; it carries the current face mask and eyeBean.
     */
    private MaskRenderer eyeTransform;
    private MakeupRenderer makeupRenderer;
    /**
     * Eye geometry derived once per face from facePoints and faceNorm; supplies ratioX, ratioY and
     * scale to the cleanser and smoothing passes.
     */
    private EyeGeometry.EyePoints eyeBean;
    private FaceBlendFilter frecklesBlendFilter;
    private FaceBlendFilter faceBlendFilter;
    private FaceMaskFilter newCleanserFilter;
    private BlendPass copyFilter;
    private DualTextureFilter blurPass;
    private WhiteBalanceFilter whiteBalanceFilter;
    private AntiRedFilter antiRedFilter;
    private ShowFilter2 maskFilter;
    /**
     * Skin list received before whiteBalanceMap existed; loadWhiteBalanceMap renders it onto the
     * map as soon as the map is loaded.
     */
    private List pendingSkinList;
    private app.config2.MaskRenderer darkCirclesFilter;
    private BlendRenderer faceBlendPass;
    private FaceInfoBean faceInfo;
    /**
     * When set, the cleanser morph renders at this width, keeping the input's aspect ratio.
     */
    private Size targetSize;
    /**
     * White balance strength; zero turns white balance off, and applyWhiteBalance maps it to a
     * filter strength. The local named intensity in applyAllEffects hides this field.
     */
    private float intensity;
    /**
     * Skin map loaded from the face's skin path; when present, white balance runs in skin mode
     * with this texture.
     */
    private Texture whiteBalanceMap;
    /**
     * Externally supplied mask used only by the matte pass that runs while highlightEnabled is
     * false; this class neither retains nor releases it.
     */
    private Texture matteMask;
    private final FaceMakeupMesh landmarkHelper = new FaceMakeupMesh();
    /**
     * Path to texture cache shared by loadTexture and loadSkinTexture; release() deletes the GL
     * ids directly instead of releasing the textures.
     */
    private final Map pathTextureCache = new HashMap<>();
    /**
     * Face index to blurred mole mask, filled by getMoleTexture.
     */
    private final ConcurrentHashMap moleMaskCache = new ConcurrentHashMap<>();
    /**
     * Face index to the single-channel face mask and its coordinates, filled by getMaskTexture.
     */
    private final ConcurrentHashMap maskCache = new ConcurrentHashMap<>();
    private final FaceMaskGenerator irisFilter = new FaceMaskGenerator();

    public boolean useNewAcne = false;  // 新法祛痘控制开关true为新，false为老
    public boolean highlightEnabled = true;  // 高光效果控制开关

    /**
     * Builds the pass objects up front. eyeTransform, frecklesBlendFilter, faceBlendFilter and
     * makeupRenderer are created later on first use.
     */
    public FaceBeautifier() {
        teethWhitenFilter = new TeethWhitenFilter();
        eyeBagFilter = new EyebagFilter();
        nasolabialFilter = new NasolabialFilter();
        acneFilter = new FacePipeline();
        cleanserFilter = new FaceEffect();
        eyeBrightenFilter = new EyeBrightenFilter(false);
        matteFilter = new MatteFilter();
        smoothFilter = new SmoothFilter();
        textureFilter = new TextureFilter();
        lipsBrightenFilter = new LipsBrightenFilter();
        eyeTransform = null;
        frecklesBlendFilter = null;
        faceBlendFilter = null;
        blurPass = new DualTextureFilter();
        newCleanserFilter = new FaceMaskFilter();
        copyFilter = new BlendPass();
        whiteBalanceFilter = new WhiteBalanceFilter();
        antiRedFilter = new AntiRedFilter();
        maskFilter = new ShowFilter2();
        darkCirclesFilter = new app.config2.MaskRenderer();
        faceBlendPass = new BlendRenderer();
    }


    /**
     * Drops landmark data derived for the previous face so the next applyAllEffects recomputes
     * facePoints, faceNorm and eyeBean.
     */
    private void resetFaceData() {
        facePoints = null;
        faceNorm = null;
        eyeBean = null;
        releaseFaceState();
    }

    /**
     * prepareFaceMask builds a vertex buffer only while vertexCoords is null, so clearing it here
     * makes the overlays follow new landmarks.
     */
    private void releaseFaceState() {
        if (makeupRenderer != null) makeupRenderer.reset();
        if (frecklesBlendFilter != null) frecklesBlendFilter.vertexCoords = null;
        if (faceBlendFilter != null) faceBlendFilter.vertexCoords = null;
    }

    /**
     * Two-pass Gaussian blur whose radius scales with width: 1080 px gives 5, 540 px gives
     * round(2.5) = 3, and 100 px rounds to 0 and is clamped to 1. It returns the texture set as
     * tempTexture, releases the other intermediate, and the caller owns the result.
     */
    private Texture blurImage(Texture source) {
        int w = source.getWidth(), h = source.getHeight();
        Texture temp = glContext.obtainCompact(w, h);
        Texture dst = glContext.obtainCompact(w, h);
        GaussianBlurFilter f = new GaussianBlurFilter();
        f.sourceTexture = source;
        f.outputTexture = temp;
        f.tempTexture = dst;
        f.radius = Math.max(Math.round(((float) w) / 1080 * 5), 1);
        f.sigma = 5;
        f.stepX = 1f / w;
        f.stepY = 1f / h;
        f.apply();
        f.release();
        temp.release();
        return dst;
    }

    /**
     * When there is no acne info, falls back to a unit rectangle written with top 1 and bottom 0,
     * so the larger value is on top.
     */
    private RectF getAcneRect() {
        AcneInfoBean acneInfoBean = this.faceInfo.getAcneInfoBean();
        if (acneInfoBean != null) {
            return new RectF(acneInfoBean.getFaceRect());
        } else {
            return new RectF(0, 1, 1, 0);
        }
    }


    /**
     * On a cache hit, or after loading, it returns an extra retained reference while the cache
     * keeps its own. A missing bitmap is replaced by a 10x10 transparent ARGB_8888 bitmap, which
     * is cached under the same key. The bitmap is recycled once uploaded.
     */
    private Texture loadTexture(String asset) {
        Texture texture = (Texture) pathTextureCache.get(asset);
        if (texture != null) {
            return texture.retain();
        }

        Bitmap bitmap = BitmapUtil.loadBitmap(asset);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        }

        texture = new Texture(bitmap);
        bitmap.recycle();
        pathTextureCache.put(asset, texture);
        return texture.retain();

    }

    /**
     * Pairs a face mask texture with the coordinates that place it on the image.
     */
    public static class MaskTexture {

        public final Texture texture;
        public final float[] coords;

        public MaskTexture(Texture texture, float[] coords) {
            this.texture = texture;
            this.coords = coords;
        }

    }

    /**
     * Uploads the mask bytes once per face index as a single-channel GL_R8 texture of width by
     * height bytes. A missing mask bean or image returns null without caching, so the lookup
     * repeats on each call. The returned texture is not retained; maskCache owns it.
     */
    private MaskTexture getMaskTexture() {
        int index = faceInfo.getFaceIndex();
        MaskTexture maskTexture = (MaskTexture) maskCache.get(index);

        if (maskTexture != null) {
            return maskTexture;  // 缓存直接返回
        } else {
            // 确保数据存在
            if (this.faceInfo.getMaskInfoBean() == null) return null;

            FaceBox faceBox = this.faceInfo.getMaskInfoBean().imageInfo;
            if (faceBox != null && faceBox.imageBytes != null) {
                // 创建纹理
                Texture texture = new Texture(
                        GLES20.GL_TEXTURE_2D,
                        0,
                        GLES30.GL_R8,
                        faceBox.width,
                        faceBox.height,
                        0,
                        GLES30.GL_RED,
                        GLES20.GL_UNSIGNED_BYTE,
                        ByteBuffer.wrap(faceBox.imageBytes)
                );
                float[] coords = faceBox.coords;

                maskTexture = new MaskTexture(texture, coords);
                maskCache.put(index, maskTexture);  // 缓存到集合
            }
        }
        return maskTexture;  // 返回纹理和坐标
    }

    //黑痣纹理
    private Texture getMoleTexture() {
        if (moleMaskCache.get(faceInfo.getFaceIndex()) != null) {
            return (Texture) moleMaskCache.get(faceInfo.getFaceIndex());
        } else {
            if (faceInfo.getMoleInfoBean() != null) {
                Bitmap bitmap = BitmapFactory.decodeFile(faceInfo.getMoleInfoBean().getMaskPath());
                Texture texture = new Texture(bitmap);
                Texture tNewEffectMole = blurImage(texture);
                texture.release();
                BitmapUtil.recycleBitmap(bitmap);
                moleMaskCache.put(faceInfo.getFaceIndex(), tNewEffectMole);
                return tNewEffectMole;
            } else {
                return null;
            }
        }
    }

    /**
     * Unlike loadTexture this returns the cached texture without retaining it, so callers must not
     * release it. A null or empty path gets a 10x10 placeholder cached under that same key.
     */
    private Texture loadSkinTexture(String filePath) {
        Texture texture = (Texture) pathTextureCache.get(filePath);
        if (texture == null) {
            Bitmap bitmap = null;
            if (!TextUtils.isEmpty(filePath)) {
                bitmap = BitmapUtil.loadBitmap(filePath);
            }
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
            }
            int textureId = TextureUtil.loadTexture(bitmap, true);
            texture = Texture.create(textureId, bitmap.getWidth(), bitmap.getHeight());
            pathTextureCache.put(filePath, texture);
        }
        return texture;
    }

    /**
     * Works in the pixel space of EditHistory's scaled bitmap. Landmarks are kept only when
     * exactly 212 floats come back, otherwise facePoints stays null. Each array is computed once
     * and reused until resetFaceData.
     */
    private void ensureNormalizedPoints() {

        int w = EditHistory.getInstance().getScaledBitmap().getWidth();
        int h = EditHistory.getInstance().getScaledBitmap().getHeight();

        if (facePoints == null) {
            float[] normalized = FaceDetector2.normalizeBeanLandmarks(faceInfo);
            if (normalized == null) {
                return;
            }
            // 确保长度正确，后续处理会使用 facePoints
            if (normalized.length == 212) {
                facePoints = normalized;
                toClipCoords(facePoints, w, h);
            }
        }

        if (faceNorm == null) {
            faceNorm = new float[4];
            faceNorm[0] = faceInfo.getRectF().left;
            faceNorm[1] = faceInfo.getRectF().top;
            faceNorm[2] = faceInfo.getRectF().right;
            faceNorm[3] = faceInfo.getRectF().bottom;
            toClipCoords(faceNorm, w, h);
        }
    }


    // 把 [0..w],[0..h] 映射到 [-1..1]（OpenGL NDC），y 轴翻转
    private void toClipCoords(float[] pts, int w, int h) {
        for (int i = 0; i < pts.length; i += 2) {
            // Converts in place, for example w=1000, x=250 gives 250/1000*2-1 = -0.5, and h=800,
            // y=200 gives (800-200)/800*2-1 = 0.5.
            pts[i] = pts[i] / w * 2 - 1;
            pts[i + 1] = (h - pts[i + 1]) / h * 2 - 1;
        }
    }

    // 把 [0..w],[0..h] 映射到 [0..1]
    private void toUnitCoords(float[] pts, int w, int h) {
        // Converts in place, for example x=300 with w=1200 gives 0.25.
        for (int i = 0; i < pts.length; i += 2) {
            pts[i] /= w;
            pts[i + 1] /= h;
        }
    }

    // 公共的人脸数据准备逻辑
    private void prepareFaceMask(FaceBlendFilter filter) {
        // 设置索引和纹理坐标
        filter.indices = landmarkHelper.getFineFaceIndices();
        // The landmark array is copied first so the bean's own array is never handed to the mesh
        // code.
        filter.texCoords = landmarkHelper.getFaceTexCoords();

        // 准备关键点数据
        float[] pointArr = faceInfo.getLandmark();
        float[] pointData = new float[pointArr.length];
        System.arraycopy(pointArr, 0, pointData, 0, pointArr.length);

        int w = EditHistory.getInstance().getScaledBitmap().getWidth();
        int h = EditHistory.getInstance().getScaledBitmap().getHeight();

        PointF[] points = FaceMakeupMesh.toPointArray(pointData);

        // 初始化 Makeup Renderer
        if (makeupRenderer == null) {
            makeupRenderer = new MakeupRenderer(false);
            makeupRenderer.setFboPool(glContext);
        }
        makeupRenderer.setLandmarks(points, w, h);

        // 准备顶点坐标
        if (filter.vertexCoords == null) {
            List<PointF> coords = FaceMakeupMesh.buildNormalizedLandmarks(points, w, h);
            filter.vertexCoords = BufferUtil.toFloatBuffer(coords, w, h, false);
        }
    }

    /**
     * Before the skin map is loaded the list is only stored. Afterwards the map is replaced by one
     * with the list rendered onto it, and the old map is released.
     */
    public void setPendingSkinList(List skinList) {
        if (this.whiteBalanceMap == null) {
            this.pendingSkinList = skinList;
            return;
        }
        FaceRenderer faceRenderer = new FaceRenderer(this.glContext);
        Texture processedTexture = faceRenderer.renderFaceList(this.whiteBalanceMap, skinList);
        this.whiteBalanceMap.release();
        this.whiteBalanceMap = processedTexture;
    }

    /**
     * Same as applyAllEffects with white balance on.
     */
    public synchronized Texture applyBeauty(Texture input) {
        return applyAllEffects(input, true);
    }

    /**
     * Returns a retained copy of the input when no face is set, or when no auto-beauty item is in
     * use and white balance is either off or at zero strength. The caller always releases what
     * comes back.
     */
    public synchronized Texture applyAllEffects(Texture input, boolean enableWhiteBalance) {
        if (this.faceInfo == null || !(AutoBeautyType.hasUsed() || enableWhiteBalance && this.intensity != 0.0f)) {
            return input.retain();
        }

        ensureNormalizedPoints();
        if (this.facePoints == null || this.faceNorm == null) {
            return input.retain();
        }

        // Builds a working quad around the face: 25% of its width added on each side, 50% of its
        // height above and 40% below, clamped to clip range.
        int drawableW = input.getWidth();
        int drawableH = input.getHeight();
        RectF faceRF = new RectF(faceNorm[0], faceNorm[1], faceNorm[2], faceNorm[3]);
        PointF localPointF = new PointF(Math.max(-1, faceRF.left - Math.abs(faceRF.width()) * 0.25f), Math.min(1.0f, faceRF.top + Math.abs(faceRF.height()) * 0.5f));
        PointF rightPointF = new PointF(Math.min(1, faceRF.right + Math.abs(faceRF.width()) * 0.25f), Math.max(-1.0f, faceRF.bottom - Math.abs(faceRF.height()) * 0.4f));
        // Snaps each corner to a whole pixel from the centre: W=1000, x=-0.3337 gives -166.85 px,
        // truncated to -166, back to -0.332.
        localPointF.x = (int) (localPointF.x / 2f * (float) drawableW) * 2.0F / (float) drawableW;
        localPointF.y = (int) (localPointF.y / 2f * (float) drawableH) * 2.0F / (float) drawableH;
        rightPointF.x = (int) (rightPointF.x / 2f * (float) drawableW) * 2.0F / (float) drawableW;
        rightPointF.y = (int) (rightPointF.y / 2f * (float) drawableH) * 2.0F / (float) drawableH;


        float x1 = localPointF.x, y1 = localPointF.y;
        float x2 = rightPointF.x, y2 = rightPointF.y;
        // Negating y flips the quad back. Rows run top pair first, then bottom pair, and most
        // passes share these vertices.
        float[] quadVerts = {
                x1, -y1,
                x2, -y1,
                x1, -y2,
                x2, -y2
        };
        float[] quadTexCoord = new float[8];
        // Maps clip coordinates to texture space, for example -0.332 to 0.334.
        for (int i = 0; i < quadVerts.length; i++) {
            quadTexCoord[i] = (quadVerts[i] + 1f) / 2f;
        }
        // Built once per face and reused across calls until setFaceInfo clears eyeBean.
        if (eyeBean == null) eyeBean = EyeGeometry.create(facePoints, faceNorm, drawableW, drawableH);
        if (eyeTransform == null) eyeTransform = new MaskRenderer(glContext, false);

        // A face without a mask passes null so eyeTransform holds no mask from a previous face.
        MaskTexture lglMaskTexture = getMaskTexture();
        if (lglMaskTexture != null) {
            eyeTransform.setMaskTexture(lglMaskTexture.texture, lglMaskTexture.coords);
        } else {
            eyeTransform.setMaskTexture(null, null);
        }
        eyeTransform.setMaskBean(eyeBean);

        // original keeps the caller's reference for the final blend. The extra retain lets the
        // first pass release input like every later pass does, without touching the caller's
        // reference.
        Texture original = input;
        input = input.retain();
        Texture output = input;

        // Runs only when the filter accepts the face geometry; strength is scaled to 90% of the
        // slider.
        if (AutoBeautyType.TEETH.getValue() != 0 && teethWhitenFilter.canApply(faceNorm, facePoints)) {
            QuadCoords pv = LandmarkRegions.teethRegion(facePoints, drawableW, drawableH).flipY();
            teethWhitenFilter.setCoords(pv.vertexCoords, pv.textureCoords);
            teethWhitenFilter.setMaskRenderer(eyeTransform);
            teethWhitenFilter.setRenderContext(glContext);
            output = teethWhitenFilter.process(input, drawableW, drawableH, AutoBeautyType.TEETH.getValue() * 0.9f);
            input.release();
            input = output;
        }

        // Local variable hiding the white balance field; it is reused by the dark-circle, matte
        // and highlight passes below.
        float intensity;
        if (AutoBeautyType.DARK_CIRCLES.getValue() != 0) {
            RectF rectF = new RectF(faceNorm[0], faceNorm[1], faceNorm[2], faceNorm[3]);
            QuadCoords gPV = LandmarkRegions.eyeRegion(facePoints, drawableW, drawableH).flipY();
            darkCirclesFilter.updateGeometry(gPV.vertexCoords, gPV.textureCoords);
            darkCirclesFilter.setFboAdapter(glContext);
            // This copy is converted with the detection size, not the scaled bitmap size, so these
            // points share faceNorm's clip space only if both sizes have the same proportions.
            float gScaledPoints[] = faceInfo.getLandmark().clone();
            toClipCoords(gScaledPoints, faceInfo.getDetectW(), faceInfo.getDetectH());
            darkCirclesFilter.setCacheKey(faceInfo.getFaceIndex());
            darkCirclesFilter.setFlipY(false);
            intensity = AutoBeautyType.DARK_CIRCLES.getValue();
            // Half the clip width is the fraction of the image width, so a rect 0.4 clip units
            // wide gives 0.2.
            float faceSize[] = {Math.abs(rectF.width()) / 2f, Math.abs(rectF.height()) / 2f};
            output = darkCirclesFilter.render(input, drawableW, drawableH, intensity, gScaledPoints, faceSize, eyeTransform);
            input.release();
            input = output;
        }

        if (AutoBeautyType.EYEBAG.getValue() != 0) {
            QuadCoords ev = LandmarkRegions.eyeRegion(facePoints, drawableW, drawableH).flipY();
            eyeBagFilter.setCoords(ev.vertexCoords, ev.textureCoords);
            eyeBagFilter.setMaskRenderer(eyeTransform);
            eyeBagFilter.setRenderContext(glContext);

            RectF boundRect = faceInfo.getBoundRect();
            float intensity1 = AutoBeautyType.EYEBAG.getValue();
            // Bound rect size relative to the detection frame, for example 300 px in a 1200 px
            // frame gives 0.25.
            float faceScaleXY[] = {boundRect.width() / faceInfo.getDetectW(), boundRect.height() / faceInfo.getDetectH()};

            output = eyeBagFilter.process(input, drawableW, drawableH, intensity1, facePoints, faceScaleXY);
            input.release();
            input = output;
        }

        if (AutoBeautyType.NASOLABIAL.getValue() > 0) {
            QuadCoords glVertex = LandmarkRegions.nasolabialRegion(facePoints, drawableW, drawableH).flipY();
            nasolabialFilter.setCoords(glVertex.vertexCoords, glVertex.textureCoords);
            nasolabialFilter.setMaskRenderer(eyeTransform);
            nasolabialFilter.setRenderContext(glContext);
            nasolabialFilter.setRegionSize(Math.abs(faceRF.width()), Math.abs(faceRF.height()));

            output = nasolabialFilter.process(input, drawableW, drawableH, AutoBeautyType.NASOLABIAL.getValue());
            input.release();
            input = output;
        }

        // Cleanser: scaleRatio gives the morph size, for example targetSize width 540 on a 1080
        // input gives 0.5 and half-size output.
        if (AutoBeautyType.CLEANSER.getValue() > 0) {
            cleanserFilter.setPoints(quadVerts, quadTexCoord);
            cleanserFilter.setCallback(eyeTransform);
            cleanserFilter.setGlFilter(maskFilter);
            cleanserFilter.setFramePool(glContext);
            cleanserFilter.setRatio(eyeBean.ratioX, eyeBean.ratioY);

            float scaleRatio = targetSize == null ? 1.0f : (float) targetSize.getWidth() * 1.0f / drawableW;
            int targetWidth = (int) (drawableW * scaleRatio);
            int targetHeight = (int) (drawableH * scaleRatio);

            Texture localfaceMorph = null;
            localfaceMorph = cleanserFilter.applyFaceMorph(faceInfo.getFaceIndex(), input, targetWidth, targetHeight, eyeBean.ratioX, eyeBean.ratioY, quadVerts, quadTexCoord);
            // With a mole mask, the morph and the blurred mole mask are combined into a temporary
            // texture that is recycled after the mask effect. The second getMoleTexture call is a
            // cache hit.
            if (faceInfo.getMoleInfoBean() != null && getMoleTexture() != null) {
                Texture dst = glContext.obtainCompact(drawableW, drawableH);
                glContext.bindTarget(dst);
                blurPass.renderDual(localfaceMorph.getId(), getMoleTexture().getId());
                glContext.unbind();
                output = cleanserFilter.applyMaskEffect(input, dst, drawableW, drawableH, AutoBeautyType.CLEANSER.getValue());
                glContext.recycle(dst);
            } else {
                output = cleanserFilter.applyMaskEffect(input, localfaceMorph, drawableW, drawableH, AutoBeautyType.CLEANSER.getValue());
            }
            input.release();
            input = output;
        }

        // Reuses the cleanser filter with the blurred mole mask as its mask and MOLE as strength;
        // nothing is drawn when no mole mask exists.
        if (AutoBeautyType.MOLE.getValue() > 0) {
            if (faceInfo.getMoleInfoBean() != null) {
                if (faceInfo.getMoleInfoBean() != null && getMoleTexture() != null) {
                    cleanserFilter.setPoints(quadVerts, quadTexCoord);
                    cleanserFilter.setCallback(eyeTransform);
                    cleanserFilter.setGlFilter(maskFilter);
                    cleanserFilter.setFramePool(glContext);
                    cleanserFilter.setRatio(eyeBean.ratioX, eyeBean.ratioY);
                    output = cleanserFilter.applyMaskEffect(input, getMoleTexture(), drawableW, drawableH, AutoBeautyType.MOLE.getValue());
                    input.release();
                    input = output;
                }
            }
        }

        // Older even-skin path, chosen while useNewAcne is false; the acne and skin textures
        // belong to pathTextureCache and are not released here.
        if (AutoBeautyType.EVEN.getValue() > 0 && !useNewAcne) {
            String skinPathVal = "";
            if (faceInfo.getAcneInfoBean() != null) {
                skinPathVal = faceInfo.getAcneInfoBean().getPath();
            }
            Texture lglAcne = loadSkinTexture(skinPathVal);
            RectF lRectF = getAcneRect();
            acneFilter.setRegion(lRectF);
            acneFilter.setImageLoader(eyeTransform);
            acneFilter.setRenderContext(glContext);
            acneFilter.setInputCopy(loadSkinTexture(faceInfo.getSkinPath()));
            output = acneFilter.processFrame(input, lglAcne, drawableW, drawableH, AutoBeautyType.EVEN.getValue());
            input.release();
            input = output;
        }

        // Newer even-skin path; exactly one of the two runs for a given useNewAcne value.
        if (AutoBeautyType.EVEN.getValue() > 0 && useNewAcne) {
            String skinPathVal = "";
            if (faceInfo.getAcneInfoBean() != null) {
                skinPathVal = faceInfo.getAcneInfoBean().getPath();
            }
            Texture lglAcne = loadSkinTexture(skinPathVal);
            RectF lRectF = getAcneRect();
            newCleanserFilter.setPoints(quadVerts, quadTexCoord);
            newCleanserFilter.setFaceRect(lRectF);
            newCleanserFilter.setCallback(eyeTransform);
            newCleanserFilter.setFramePool(glContext);
            // With mole info, an opaque black texture stands in for the acne map and is recycled
            // right after use.
            if (faceInfo.getMoleInfoBean() != null) {
                Texture whiteTexture = glContext.obtainCompact(drawableW, drawableH);
                glContext.bindTarget(whiteTexture);
                GLES20.glClearColor(0, 0, 0, 1);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                glContext.unbind();

                output = newCleanserFilter.applyFaceSmooth(input, whiteTexture, drawableW, drawableH, AutoBeautyType.EVEN.getValue());
                glContext.recycle(whiteTexture);
            } else
                output = newCleanserFilter.applyFaceSmooth(input, lglAcne, drawableW, drawableH, AutoBeautyType.EVEN.getValue());
            input.release();
            input = output;
        }

        if (AutoBeautyType.ANTIRED.getValue() > 0) {
            antiRedFilter.setCallback(eyeTransform);
            antiRedFilter.setFramePool(glContext);
            output = antiRedFilter.applyAntiRed(input, drawableW, drawableH, AutoBeautyType.ANTIRED.getValue());
            input.release();
            input = output;
        }

        if (AutoBeautyType.LIPS_BRIGHTEN.getValue() > 0) {
            QuadCoords pv = LandmarkRegions.lipsRegion(facePoints, drawableW, drawableH).flipY();
            lipsBrightenFilter.setMatrices(pv.vertexCoords, pv.textureCoords);
            lipsBrightenFilter.setImageLoader(eyeTransform);
            lipsBrightenFilter.setRenderContext(glContext);
            float intensity1 = AutoBeautyType.LIPS_BRIGHTEN.getValue();
            output = lipsBrightenFilter.apply(input, drawableW, drawableH, intensity1);
            input.release();
            input = output;

        }


        // Eye brightening needs iris points; landmarks are scaled to 0..1 by detection size.
        if (AutoBeautyType.BRIGHTEN.getValue() > 0 && faceInfo.getIrisPoints() != null) {
            eyeBrightenFilter.setCoords(quadVerts, quadTexCoord);
            eyeBrightenFilter.setFrameCache(glContext);
            // 将检测点坐标归一化到 0-1 范围
            float[] copyPoints = faceInfo.getLandmark();
            float[] pointData = new float[copyPoints.length];
            System.arraycopy(copyPoints, 0, pointData, 0, copyPoints.length);
            RectF rect = new RectF(0, 0, 1, 1);
            Size canvasSize = new Size(drawableW, drawableH);
            toUnitCoords(pointData, faceInfo.getDetectW(), faceInfo.getDetectH());
            float tPoints[] = faceInfo.getIrisPoints().clone();
            // The 40 iris points overwrite floats 480 to 559, so the landmark array must hold at
            // least 280 points or arraycopy throws.
            System.arraycopy(tPoints, 0, pointData, 240 * 2, 40 * 2);
            Texture leftiris = irisFilter.getLeftEyeMask(faceInfo.getFaceIndex(), pointData, rect, canvasSize);
            Texture rightiris = irisFilter.getRightEyeMask(faceInfo.getFaceIndex(), pointData, rect, canvasSize);
            // Each eye is brightened only when its mask exists, and the frame cache is set again
            // before each pass.
            if (leftiris != null) {
                eyeBrightenFilter.setFrameCache(glContext);
                eyeBrightenFilter.setMaskRect(irisFilter.getLeftEyeBounds(faceInfo.getFaceIndex(), pointData, rect, canvasSize));
                output = eyeBrightenFilter.applyEffect(input, leftiris.getId(), drawableW, drawableH, AutoBeautyType.BRIGHTEN.getValue());
                input.release();
                input = output;
            }
            if (rightiris != null) {
                eyeBrightenFilter.setFrameCache(glContext);
                eyeBrightenFilter.setMaskRect(irisFilter.getRightContourBounds(faceInfo.getFaceIndex(), pointData, rect, canvasSize));
                output = eyeBrightenFilter.applyEffect(input, rightiris.getId(), drawableW, drawableH, AutoBeautyType.BRIGHTEN.getValue());
                input.release();
                input = output;
            }
        }


        // Matte without highlight blends the input with matteMask through a "setf.png" mask from
        // eyeTransform. The mask is released, and the new texture becomes input.
        if (AutoBeautyType.MATTE.getValue() > 0 && !highlightEnabled && matteMask != null) {
            Texture ffMatteMask = eyeTransform.createMaskCached("setf.png", drawableW, drawableH);
            Texture dst = glContext.obtainCompact(drawableW, drawableH);
            glContext.bindTarget(dst);
            intensity = AutoBeautyType.MATTE.getValue();
            faceBlendPass.blend(input.getId(), matteMask.getId(), ffMatteMask.getId(), intensity, 1);
            glContext.unbind();
            input.release();
            ffMatteMask.release();
            output = dst;
            input = output;
        }


        // When highlightEnabled is false the matte strength here is 0, so only HIGHLIGHT acts;
        // with MATTE and HIGHLIGHT both set, the block above runs as well.
        if ((AutoBeautyType.MATTE.getValue() > 0 && highlightEnabled) || AutoBeautyType.HIGHLIGHT.getValue() > 0) {
            intensity = highlightEnabled ? AutoBeautyType.MATTE.getValue() : 0;
            matteFilter.setMatrices(quadVerts, quadTexCoord);
            matteFilter.setImageLoader(eyeTransform);
            matteFilter.setRenderContext(glContext);
            Texture redBlur = matteFilter.applyMaskedBlend(input, drawableW, drawableH, intensity * 0.8f, AutoBeautyType.HIGHLIGHT.getValue());
            output = redBlur;
            input.release();
            input = output;
        }

        if (AutoBeautyType.SMOOTH.getValue() > 0) {
            smoothFilter.setPoints(quadVerts, quadTexCoord);
            smoothFilter.setMaskRenderer(eyeTransform);
            smoothFilter.setRenderContext(glContext);

            // Smoothing strength is also tied to the face scale from eyeBean.
            output = smoothFilter.process(input, drawableW, drawableH, eyeBean.scale, AutoBeautyType.SMOOTH.getValue());
            input.release();
            input = output;
        }

        if (AutoBeautyType.TEXTURE.getValue() > 0) {
            if (textureCache.get(faceInfo.getFaceIndex()) == null) {
                EyeGeometry.EyePoints eyeBeanCopy = EyeGeometry.copy(eyeBean);
                textureCache.put(faceInfo.getFaceIndex(), eyeBeanCopy);
            }
            textureFilter.setMatrices(quadVerts, quadTexCoord);
            textureFilter.setImageLoader(eyeTransform);
            textureFilter.setRenderContext(glContext);
            output = textureFilter.applySkinSmooth(input, drawableW, drawableH, AutoBeautyType.TEXTURE.getValue());
            input.release();
            input = output;
        }

        // When any pass ran, output differs from original and the two are blended into a new
        // texture. Otherwise output is the retained input and passes through unchanged.
        if (!output.equals(original)) {
            Texture dst = glContext.obtainCompact(drawableW, drawableH);
            glContext.bindTarget(dst);
            copyFilter.setFlip(false);
            copyFilter.blend(original.getId(), output.getId(), null, null);
            glContext.unbind();
            output.release();
            output = dst;
        }

        // applyWhiteBalance returns a retained input when intensity is zero, so releasing output
        // here still leaves one reference.
        if (enableWhiteBalance) {
            Texture whiteBalanceTexture = applyWhiteBalance(output);
            output.release();
            output = whiteBalanceTexture;
        }
        // The freckles resource is chosen by the sub index stored for that item.
        if (AutoBeautyType.isUsed(AutoBeautyType.FRECKLES.ordinal())) {
            int idToUse = AutoBeautyType.getSubIndex(AutoBeautyType.FRECKLES.ordinal());
            AutoBeautyResBean freckles = AutoBeautyManager.getInstance().getFrecklesItem(idToUse);
            Texture frecklesTexture = applyFreckles(output, freckles);
            output.release();
            output = frecklesTexture;
        }

        // Contour is applied last, on top of freckles.
        if (AutoBeautyType.isUsed(AutoBeautyType.CONTOUR.ordinal())) {
            int idToUse = AutoBeautyType.getSubIndex(AutoBeautyType.CONTOUR.ordinal());
            AutoBeautyResBean contour = AutoBeautyManager.getInstance().getContourItem(idToUse);
            Texture contourTexture = applyContour(output, contour);
            output.release();
            output = contourTexture;
        }

        return output;
    }
    /**
     * Strength example: intensity 0.4 gives (1.4)/2 = 0.7, then 1.5*0.2+0.5 = 0.8. Across -1..1
     * this spans -0.25..1.25. With a skin map its id goes through setBlurRadius, otherwise -1. A
     * null result keeps the retained input.
     */
    public Texture applyWhiteBalance(Texture input) {
        Texture ret = input.retain();
        if (intensity != 0) {
            whiteBalanceFilter.setRenderer(glContext);
            float intensityVal = intensity;
            intensityVal = (intensityVal + 1f) / 2f;
            float gamma = intensityVal;
            gamma = (1.5f * (gamma - 0.5f) + 0.5f);
            whiteBalanceFilter.setStrength(gamma);

            if (whiteBalanceMap != null) {
                whiteBalanceFilter.setModeAndBlur(WhiteBalanceFilter.Mode.MODE_SKIN_WB, 1);
                whiteBalanceFilter.setBlurRadius(whiteBalanceMap.getId());
            } else {
                whiteBalanceFilter.setModeAndBlur(WhiteBalanceFilter.Mode.MODE_WB, 1);
                whiteBalanceFilter.setBlurRadius(-1);
            }
            Texture processed =
                    whiteBalanceFilter.process(ret, input.getWidth(), input.getHeight());
            if (processed != null) {
                ret.release();
                ret = processed;
            }
        }
        return ret;
    }
    /**
     * A white balance map loads only if none exists yet; cached geometry is then cleared so the
     * next call recomputes it.
     */
    public void setFaceInfo(FaceInfoBean faceInfo) {
        this.faceInfo = faceInfo;
        if (faceInfo != null) {
            loadWhiteBalanceMap(faceInfo.getSkinPath());
        }
        resetFaceData();
    }

    /**
     * Each pass is released and set to null, so a second call skips them. irisFilter is final and
     * released each time.
     */
    public void release() {
        if (eyeTransform != null) {
            eyeTransform.release();
            eyeTransform = null;
        }

        if (teethWhitenFilter != null) {
            teethWhitenFilter.release();
            teethWhitenFilter = null;
        }
        if (eyeBagFilter != null) {
            eyeBagFilter.release();
            eyeBagFilter = null;
        }
        if (nasolabialFilter != null) {
            nasolabialFilter.release();
            nasolabialFilter = null;
        }

        if (cleanserFilter != null) {
            cleanserFilter.release();
            cleanserFilter = null;
        }
        if (acneFilter != null) {
            acneFilter.release();
            acneFilter = null;
        }
        if (newCleanserFilter != null) {
            newCleanserFilter.release();
            newCleanserFilter = null;
        }
        if (eyeBrightenFilter != null) {
            eyeBrightenFilter.releaseProgram();
            eyeBrightenFilter = null;
        }
        if (matteFilter != null) {
            matteFilter.release();
            matteFilter = null;
        }
        if (smoothFilter != null) {
            smoothFilter.release();
            smoothFilter = null;
        }
        if (textureFilter != null) {
            textureFilter.release();
            textureFilter = null;
        }
        if (lipsBrightenFilter != null) {
            lipsBrightenFilter.release();
            lipsBrightenFilter = null;
        }

        if (copyFilter != null) {
            copyFilter.release();
            copyFilter = null;
        }
        if (blurPass != null) {
            blurPass.releaseProgram();
            blurPass = null;
        }
        if (whiteBalanceFilter != null) {
            whiteBalanceFilter.release();
            whiteBalanceFilter = null;
        }

        if (maskFilter != null) {
            maskFilter.release();
            maskFilter = null;
        }
        if (antiRedFilter != null) {
            antiRedFilter.release();
            antiRedFilter = null;
        }
        if (faceBlendFilter != null) {
            faceBlendFilter.release();
            faceBlendFilter = null;
        }


        if (frecklesBlendFilter != null) {
            frecklesBlendFilter.release();
            frecklesBlendFilter = null;
        }

        if (makeupRenderer != null) {
            makeupRenderer.release();
            makeupRenderer = null;
        }

        if (eyeTransform != null) {
            eyeTransform.release();
            eyeTransform = null;
        }

        if (darkCirclesFilter != null) {
            darkCirclesFilter.release();
            darkCirclesFilter = null;
        }
        if (faceBlendPass != null) {
            faceBlendPass.release();
            faceBlendPass = null;
        }

        // Cached path textures are deleted by GL id, skipping entries whose id is -1.
        for (Texture textureId : (Collection<Texture>) pathTextureCache.values()) {
            if (textureId != null && textureId.getId() != -1)
                GlUtil.deleteTexture(textureId.getId());
        }
        pathTextureCache.clear();
        irisFilter.release();
        //黑痣清扫
        Collection<Texture> textureIdCleanser = moleMaskCache.values();
        for (Texture textureId : textureIdCleanser) {

            textureId.release();
        }
        moleMaskCache.clear();

        // 释放 getMaskTexture() 中缓存的纹理
        Collection<MaskTexture> maskTextures = maskCache.values();
        for (MaskTexture entry : maskTextures) {
            entry.texture.release();

        }
        maskCache.clear();
    }

    /**
     * Contour uses the filter stored in frecklesBlendFilter, and freckles uses faceBlendFilter, so
     * each overlay keeps its own mesh buffer. The mesh is prepared even when there are no effects.
     * Effects apply in array order, each result feeding the next, at CONTOUR's strength.
     */
    public Texture applyContour(Texture input, AutoBeautyResBean contour) {
        if (contour == null) return input.retain();

        if (frecklesBlendFilter == null) frecklesBlendFilter = new FaceBlendFilter();
        prepareFaceMask(frecklesBlendFilter);

        Texture output = input.retain();
        MakeupEffectItem[] effects = contour.effects;
        if (effects == null || effects.length == 0) return output;

        for (MakeupEffectItem effect : effects) {
            // 复用公共方法，传入 frecklesBlendFilter 和 CONTOUR 的 Value
            float value = AutoBeautyType.getValue(AutoBeautyType.CONTOUR.ordinal());
            Texture newOutput = applyMakeupEffect(frecklesBlendFilter, effect, output, value);
            output.release();
            output = newOutput;
        }

        return output;
    }

    /**
     * Same chain as applyContour, using faceBlendFilter and FRECKLES' strength.
     */
    public Texture applyFreckles(Texture input, AutoBeautyResBean freckles) {
        if (freckles == null) return input.retain();
        if (this.faceBlendFilter == null) this.faceBlendFilter = new FaceBlendFilter();
        prepareFaceMask(this.faceBlendFilter);

        Texture output = input.retain();
        MakeupEffectItem[] effects = freckles.effects;
        if (effects == null || effects.length == 0) return output;

        for (MakeupEffectItem effect : effects) {
            float value = AutoBeautyType.getValue(AutoBeautyType.FRECKLES.ordinal());
            Texture newOutput = applyMakeupEffect(this.faceBlendFilter, effect, output, value);
            output.release();
            output = newOutput;
        }

        return output;
    }

    /**
     * Needs prepareFaceMask first because makeupRenderer must exist. Each call retains a fresh
     * overlay reference from loadTexture. The item's own intensity and the slider's opacity are
     * set separately.
     */
    public Texture applyMakeupEffect(FaceBlendFilter filter, MakeupEffectItem effect, Texture input, float intensity) {
        filter.setOverlay(loadTexture(AutoBeautyManager.resPath(effect.image)));
        filter.setMask(makeupRenderer.getResult(), makeupRenderer.getFaceRect());
        filter.setBlendModeName(effect.blend);
        filter.intensity = effect.intensity;
        filter.opacity = intensity;
        return filter.apply(input, glContext);
    }

    /**
     * Every pass takes its intermediate textures from this context, so it must be set before any
     * rendering call.
     */
    public void setGlContext(RenderContext glContext) {
        this.glContext = glContext;
    }

    /**
     * The mask is stored as given, with no retain, so its owner must keep it alive while it is in
     * use.
     */
    public void setMatteMask(Texture mask) {
        this.matteMask = mask;
    }

    /**
     * Also forwarded to the cleanser filter for its preview size.
     */
    public void setTargetSize(Size size) {
        this.targetSize = size;
        if (cleanserFilter != null)
            cleanserFilter.setPreviewSize(size);
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    /**
     * Ignored when a map is already loaded or the path is empty; a bitmap that fails to load
     * leaves the map null. Any pending skin list is rendered onto the new map, and the bitmap is
     * recycled after upload.
     */
    public void loadWhiteBalanceMap(String skinPath) {
        if (whiteBalanceMap != null || TextUtils.isEmpty(skinPath))
            return;
        Bitmap bmp = BitmapUtil.loadBitmap(skinPath);
        if (bmp != null) {
            this.whiteBalanceMap = new Texture(bmp);
            if (this.pendingSkinList != null) {
                FaceRenderer faceRenderer = new FaceRenderer(glContext);
                Texture processedTexture = faceRenderer.renderFaceList(this.whiteBalanceMap, this.pendingSkinList);
                this.whiteBalanceMap.release();
                this.whiteBalanceMap = processedTexture;
            }
            bmp.recycle();
        }
    }
}
