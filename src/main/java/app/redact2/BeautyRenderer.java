/*
 * Applies per-face beauty and makeup passes to a GPU texture for the current video frame, driven
 * by edit segments looked up by time. applyEffect fetches the beauty infos active at currentTime.
 * applyBeautyEffects then runs, for each face, a fixed chain of filters. Each filter is gated by
 * its enabled flag and that face's intensity, and the face's result is blended over the texture as
 * it was before that face. applySkinTone then applies one white-balance pass to the whole frame.
 * Flags are changed through plain setters, which onAttach uses, or through Async setters that
 * queue the change on the GL thread; each setter creates its filter before raising the flag.
 * Textures move by a retain/release handoff: each step receives a texture, produces a new one and
 * releases the one it replaced.
 */
package app.redact2;

import app.makeup.FaceBlendFilter;
import app.makeup2.FaceMakeupMesh;
import app.makeup2.MakeupRenderer;

import app.gl.ShowFilter2;

import app.gl.base.EyebagFilter;
import app.gl.base.NasolabialFilter;
import app.gl.base.SmoothFilter;
import app.gl.base.TeethWhitenFilter;

import app.beauty5.AcneFilter;
import app.beauty5.AcneHelper;
import app.beauty5.LandmarkDetector;

import app.rect.RectArrays;

import app.beauty3.AntiRedFilter;
import app.beauty3.LipsBrightenFilter;
import app.beauty3.MatteFilter;
import app.beauty3.TextureFilter;

import elrobex.EyeBrightenFilter;

import filters.EvenSkinFilter;

import app.gl4.Texture;

import app.gl8.LandmarkRegions;
import app.gl8.QuadCoords;

import app.blur.EyeGeometry;
import app.blur.FaceDetector2;

import app.teldetec.WhiteBalanceFilter;

import app.glow.BlendPass;

import app.mask.MaskRenderer;

import app.util2.DeviceTier;

import app.util6.BufferUtil;
import app.util6.LandmarkGeometry;

import app.gl6.GlUtil;

import facedata.FaceFrame;
import facedata.FaceLandmarks;

import preview.BaseDrawer;
import preview.PreviewDrawer;

import com.welnolix.perfectme.bean.AutoBeautyResBean;
import com.welnolix.perfectme.bean.makeup.MakeupEffectItem;
import com.welnolix.perfectme.manager.AutoBeautyManager;
import com.welnolix.perfectme.util.BitmapUtil;
import com.welnolix.video.redact.RedactSegment;
import com.welnolix.video.redact.RedactSegmentPool;
import com.welnolix.video.redact.info.BelleRedactInfo;

import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 美颜渲染器
 * <p>
 * 管理多种美颜效果：磨皮、美牙、眼袋、黑眼圈、法令纹、亮眼、亮唇、祛痘、哑光/高光、去红、质感、匀肤、肤色等
 * 以及化妆效果：修容、雀斑
 */
public class BeautyRenderer extends BaseLandmarkFilter {
    // 美颜效果
    private SmoothFilter smoothFilter;
    /**
     * Each enabled flag gates its pass in applyBeautyEffects together with the face's own
     * intensity, and hasAnyEffect ORs all of them to decide whether any work runs at all.
     */
    private boolean smoothEnabled;

    private TeethWhitenFilter teethFilter;
    private boolean teethEnabled;

    private EyebagFilter eyebagFilter;
    private boolean eyebagEnabled;

    /**
     * Dark-circle pass; its type is app.config2.MaskRenderer, which is a different class from the
     * app.mask.MaskRenderer held in renderTarget.
     */
    private app.config2.MaskRenderer darkCirclesFilter;
    private boolean darkCirclesEnabled;

    private NasolabialFilter nasolabialFilter;
    private boolean nasolabialEnabled;

    private EyeBrightenFilter brightenElroBex;
    private boolean brightenEyeEnabled;

    private LipsBrightenFilter lipsBrightenFilter;
    private boolean lipsBrightenEnabled;

    /**
     * Used only by applySkinTone, so it runs once per frame over the whole image rather than once
     * per face.
     */
    protected WhiteBalanceFilter whiteBalanceFilter;
    protected boolean skinToneEnabled;

    /**
     * Created lazily either by the acne setters or inside applyBeautyEffects; acneHelper draws the
     * detector mask that the acne pass consumes.
     */
    protected AcneFilter acneFilter;
    protected AcneHelper acneHelper;
    protected boolean acneEnabled = false;

    protected AntiRedFilter antiRedFilter;
    protected boolean antiRedEnabled = false;

    protected MatteFilter matteFilter;
    protected boolean matteEnabled = false;
    /**
     * Highlight has no filter of its own: it shares matteFilter with matte, and the single matte
     * pass receives both intensities.
     */
    protected boolean highlightEnabled = false;

    private TextureFilter textureFilter;
    protected boolean textureEnabled = false;

    private EvenSkinFilter evenSkinFilter;
    protected boolean evenSkinEnabled = false;

    /**
     * Started by updateFaceInfo only when the RAM tier check passes; it supplies the per-face
     * masks read by the acne pass and is set to null in release.
     */
    protected LandmarkDetector landmarkDetector = new LandmarkDetector();

    // 化妆（修容、雀斑）渲染
    protected BlendPass blendPass;
    /**
     * Supplies the face mesh indices and texture coordinates that prepareMakeupPass copies into
     * each makeup pass.
     */
    protected FaceMakeupMesh coordinateMapper;
    /**
     * Built on the first prepareMakeupPass for a face and cleared at the end of that face's
     * iteration. Contour and freckles for the same face therefore share it, and the next face
     * rebuilds it from its own landmarks.
     */
    protected FloatBuffer maskBuffer;
    /**
     * Created lazily in prepareMakeupPass; applyMakeupItem reads its mask result and face rect, so
     * prepareMakeupPass must have run first.
     */
    protected MakeupRenderer makeupRenderer;
    protected FaceBlendFilter contourPass;
    protected FaceBlendFilter frecklesPass;
    /**
     * Mask source handed to nearly every beauty filter; applyBeautyEffects sets this face's eye
     * points on it before any pass runs.
     */
    private MaskRenderer renderTarget;
    /**
     * Shared by copyWithBlend (full-frame copy) and renderMaskOverlay (quad-only draw); the latter
     * restores its default vertices and texture coordinates afterwards.
     */
    protected ShowFilter2 colorRenderer;

    /**
     * The contour and freckles setters only flip these flags; their FaceBlendFilter passes are
     * created on first use in applyContourMakeup and applyFreckleMakeup.
     */
    protected boolean contourEnabled = false;
    protected boolean frecklesEnabled = false;

    // 是否跳过全部美颜处理
    private boolean skipBeauty = false;

    // 当前时间的美颜信息
    private List beautyInfos = new ArrayList<>(5);
    // 化妆贴图缓存（按路径）
    private Map bitmapCache = new HashMap<>();

    /**
     * Builds the mesh and the three shared renderers up front, while every effect filter is
     * created lazily by its setter; initRenderers uses glContext, which comes from the base class.
     */
    public BeautyRenderer(BaseDrawer env) {
        super(env);
        coordinateMapper = new FaceMakeupMesh();
        initRenderers();
    }

    /**
     * 准备化妆遮罩
     */
    private void prepareMakeupPass(FaceBlendFilter pass, float[] lm, int rw, int rh) {
        // Gives the pass the fine face mesh, then converts NDC landmarks to pixels. x maps from
        // -1..1 to 0..rw, and y is flipped so +1 becomes 0 and -1 becomes rh. For example, with
        // rw=720 and rh=1280, a point (0, 0.5) becomes (360, 320).
        pass.indices = coordinateMapper.getFineFaceIndices();
        pass.texCoords = coordinateMapper.getFaceTexCoords();

        // Converts a copy so that the caller's lm212 stays in NDC for the passes that run later on
        // the same face.
        float[] ndc = new float[lm.length];
        System.arraycopy(lm, 0, ndc, 0, lm.length);

        for (int i = 0; i < lm.length / 2; ++i) {
            ndc[i * 2] = ((ndc[i * 2] + 1.0F) / 2.0F) * rw;
            ndc[i * 2 + 1] = ((-ndc[i * 2 + 1] + 1.0F) / 2.0F) * rh;
        }

        PointF[] p = FaceMakeupMesh.toPointArray(ndc);
        // The renderer is created on first use and bound to the shared FBO pool; its landmarks are
        // refreshed on every call.
        if (makeupRenderer == null) {
            makeupRenderer = new MakeupRenderer(true);
            makeupRenderer.setFboPool(glContext);
        }
        makeupRenderer.setLandmarks(p, rw, rh);

        // Built only when null. Within one face the second makeup pass reuses the first pass's
        // buffer, and applyBeautyEffects nulls it per face.
        if (maskBuffer == null) {
            List<PointF> lmNdc = FaceMakeupMesh.buildNormalizedLandmarks(p, rw, rh);
            maskBuffer = BufferUtil.toFloatBuffer(lmNdc, rw, rh, true);
        }

        pass.vertexCoords = maskBuffer;
    }

    /**
     * 更新人脸信息
     */
    private void updateFaceInfo(List segments) {
        // Landmark detection is started and fed only on devices that pass the RAM tier check. The
        // acne pass repeats the same check, so it never asks a detector that was never started.
        if (DeviceTier.hasEnoughRamForTier()) {
            if (!landmarkDetector.isReady()) {
                landmarkDetector.start5();
                BeautyRenderer self = this;
                // When detection results arrive, a render is requested if the drawer is a
                // PreviewDrawer, so the preview redraws with the new data.
                landmarkDetector.setCallback(() -> {
                    if (self.env instanceof PreviewDrawer) {
                        ((PreviewDrawer) self.env).requestRender();
                    }
                });
            }
            // Called every frame with the current segment list and startTime, including frames
            // after the detector is already running.
            landmarkDetector.setSegments(segments, startTime);
        }
    }

    /**
     * Draws input at the same size into a fresh texture through colorRenderer with the identity
     * texture matrix. It releases input, so the caller's reference is consumed and must not be
     * released again.
     */
    private Texture copyWithBlend(Texture input) {
        Texture out = glContext.obtain(input.getWidth(), input.getHeight());
        glContext.bindTarget(out);
        colorRenderer.draw(input.getId(), GlUtil.TEXTURE_MATRIX, null);
        glContext.unbind();
        input.release();
        return out;
    }

    /**
     * Clears the target to transparent and draws input only inside the region quad, leaving the
     * rest of the output empty. Input is not released here; the caller keeps that responsibility.
     */
    private Texture renderMaskOverlay(Texture input, float[] region, float[] texCoords) {
        Texture out = glContext.obtain(input.getWidth(), input.getHeight());
        glContext.bindTarget(out);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        colorRenderer.updateVertices(region);
        colorRenderer.updateTexCoords(texCoords);
        colorRenderer.drawClear(input.getId(), null, null, false);
        glContext.unbind();
        // Resets the shared renderer so later full-frame draws in copyWithBlend are not confined
        // to this quad.
        colorRenderer.resetVertices();
        colorRenderer.resetTexCoords();
        return out;
    }

    /**
     * 应用美颜效果
     */
    private Texture applyBeautyEffects(Texture input, int rw, int rh, float[] lm) {
        // 初始判断逻辑：关键点不存在或无效
        if (lm == null || lm[0] < 1.0F) {
            // A first element below 1 is treated as no usable landmarks, and the frame passes
            // through as a retained copy of the input.
            return input.retain();
        }

        // Scratch buffers reused for every face; copyRegion216 refills lm212 and region for each
        // info's targetIndex.
        float[] lm212 = new float[212];
        float[] region = new float[4];
        RectF rect = new RectF();
        PointF p1 = new PointF();
        PointF p2 = new PointF();
        RectF rectN = new RectF();
        Texture tmp;
        boolean drawMask = false;

        Texture ret = input.retain();

        // 遍历每个美颜信息
        for (Object obj : this.beautyInfos) {
            BelleRedactInfo belleInfo = (BelleRedactInfo) obj;
            // If a face's landmarks cannot be copied, that face is skipped and ret carries over
            // unchanged.
            if (!copyRegion216(lm, belleInfo.targetIndex, lm212, region)) {
                continue;
            }

            rect.set(region[0], region[1], region[2], region[3]);
            // Expands the face box by 15% of its width on the left and right, by 42% of its height
            // on the low-y side and by 25% on the high-y side, clamped to [-1, 1]. For example,
            // box (-0.2, -0.3)-(0.2, 0.3) becomes (-0.26, -0.552)-(0.26, 0.45).
            p1.set(Math.max(-1.0F, rect.left - rect.width() * 0.15F), Math.max(-1.0F, rect.top - rect.height() * 0.42F));
            p2.set(Math.min(1.0F, rect.right + rect.width() * 0.15F), Math.min(1.0F, rect.bottom + rect.height() * 0.25F));

            // 计算人脸矩形归一化区域
            rectN.set((p1.x + 1.0F) / 2.0F, (p1.y + 1.0F) / 2.0F, (p2.x + 1.0F) / 2.0F, (p2.y + 1.0F) / 2.0F);

            // Corner order is (right, low y), (left, low y), (right, high y), (left, high y).
            // coordsN8 holds the same corners in 0..1; filters use them as vertex and texture
            // coordinates, and renderMaskOverlay uses them as the output quad.
            float[] coords8 = {p2.x, p1.y, p1.x, p1.y, p2.x, p2.y, p1.x, p2.y};
            float[] coordsN8 = new float[8];
            for (int i8 = 0; i8 < 8; i8++) {
                coordsN8[i8] = (coords8[i8] + 1.0F) / 2.0F;
            }

            // Reset per face; only the contour and freckles passes set it.
            drawMask = false;
            // last holds a reference to the texture as it was before this face's passes. It is
            // used in the final blend and released at the end of the iteration.
            tmp = ret.retain();
            // Eye geometry is computed once per face and stored on renderTarget, so every filter
            // that shares that mask renderer masks with this face.
            EyeGeometry.EyePoints eyePoints = EyeGeometry.create(lm212, region, rw, rh);
            renderTarget.setMaskBean(eyePoints);

            // === 美牙效果 ===
            Texture last = tmp;
            if (teethEnabled && belleInfo.teethIntensity > 0.0F) {
                QuadCoords qc = LandmarkRegions.teethRegion(lm212, rw, rh);
                teethFilter.setCoords(qc.textureCoords, qc.vertexCoords);
                teethFilter.setMaskRenderer(renderTarget);
                teethFilter.setRenderContext(glContext);
                // Teeth intensity is scaled by 0.8, so a slider value of 1.0 reaches the filter as
                // 0.8.
                tmp = teethFilter.process(ret, rw, rh, belleInfo.teethIntensity * 0.8F);
                ret.release();
                ret = tmp;
            }

            // === 黑眼圈 ===
            if (darkCirclesEnabled && belleInfo.darkCirclesIntensity > 0.0F) {
                FaceLandmarks fl;
                // Dark circles use the expanded landmark set of the face frame at currentTime
                // rather than lm212. If there is no frame or no face at targetIndex, the pass is
                // skipped.
                FaceFrame ff = getLandmarkOrFallback(currentTime);

                if (ff == null) {
                    fl = null;
                } else {
                    fl = ff.getFaceAt(belleInfo.targetIndex);
                }

                if (fl != null) {
                    float[] lm216d = fl.getExpandedLandmarks();
                    QuadCoords qc = LandmarkRegions.eyeRegion(lm216d, rw, rh);
                    darkCirclesFilter.updateGeometry(qc.textureCoords, qc.vertexCoords);
                    darkCirclesFilter.setFboAdapter(glContext);

                    // Half the face box width and height; abs keeps the sizes positive whatever
                    // the sign of the box extents.
                    float[] wh = new float[]{Math.abs(rect.width()) / 2.0F, Math.abs(rect.height()) / 2.0F};
                    tmp = darkCirclesFilter.render(ret, rw, rh, belleInfo.darkCirclesIntensity, lm216d, wh, renderTarget);
                    ret.release();
                    ret = tmp;
                }
            }

            // === 眼袋效果 ===
            if (eyebagEnabled && belleInfo.eyebagIntensity > 0.0F) {
                QuadCoords qc = LandmarkRegions.eyeRegion(lm212, rw, rh);
                eyebagFilter.setCoords(qc.textureCoords, qc.vertexCoords);
                eyebagFilter.setMaskRenderer(renderTarget);
                eyebagFilter.setRenderContext(glContext);

                // The eyebag pass receives the same half-size pair as dark circles, computed the
                // same way.
                float bx = Math.abs(rect.width()) * 0.5F;
                float by = Math.abs(rect.height()) * 0.5F;
                tmp = eyebagFilter.process(ret, rw, rh, belleInfo.eyebagIntensity, lm212, new float[]{bx, by});
                ret.release();
                ret = tmp;
            }

            // === 法令纹效果 ===
            if (nasolabialEnabled && belleInfo.nasolabialIntensity > 0.0F) {
                QuadCoords qc = LandmarkRegions.nasolabialRegion(lm212, rw, rh);
                nasolabialFilter.setCoords(qc.textureCoords, qc.vertexCoords);
                nasolabialFilter.setMaskRenderer(renderTarget);
                nasolabialFilter.setRenderContext(glContext);
                nasolabialFilter.setRegionSize(Math.abs(rect.width()), Math.abs(rect.height()));
                tmp = nasolabialFilter.process(ret, rw, rh, belleInfo.nasolabialIntensity);
                ret.release();
                ret = tmp;
            }

            // === 提亮眼睛 ===
            if (brightenEyeEnabled && belleInfo.brightenEyeIntensity > 0.0F) {
                // Eye brightening works on the expanded face quad rather than on a landmark
                // sub-region.
                brightenElroBex.setCoords(coords8, coordsN8);
                brightenElroBex.setFrameCache(glContext);
                tmp = brightenElroBex.applyBrighten(ret, rw, rh, belleInfo.brightenEyeIntensity, lm212);
                ret.release();
                ret = tmp;
            }

            // === 亮唇效果 ===
            if (lipsBrightenEnabled && belleInfo.lipsBrightenIntensity > 0.0F) {
                QuadCoords qc = LandmarkRegions.lipsRegion(lm212, rw, rh);
                lipsBrightenFilter.setMatrices(qc.textureCoords, qc.vertexCoords);
                lipsBrightenFilter.setImageLoader(renderTarget);
                lipsBrightenFilter.setRenderContext(glContext);
                tmp = lipsBrightenFilter.apply(ret, rw, rh, belleInfo.lipsBrightenIntensity);
                ret.release();
                ret = tmp;
            }

            // === 磨皮效果 ===
            if (smoothEnabled && belleInfo.smoothIntensity > 0.0F) {
                smoothFilter.setPoints(coords8, coordsN8);
                smoothFilter.setMaskRenderer(renderTarget);
                smoothFilter.setRenderContext(glContext);
                // Smoothing uses the scale from this face's eye geometry, so its strength follows
                // the face's size.
                tmp = smoothFilter.process(ret, rw, rh, eyePoints.scale, belleInfo.smoothIntensity);
                ret.release();
                ret = tmp;
            }

            // === 肤色均匀 ===
            if (evenSkinEnabled && belleInfo.evenIntensity > 0.0F) {
                evenSkinFilter.setFboAdapter(glContext);
                evenSkinFilter.setRegion(rectN);
                evenSkinFilter.setFaceMaskGenerator(renderTarget);
                tmp = evenSkinFilter.process(ret, belleInfo.evenIntensity, rw, rh);
                ret.release();
                ret = tmp;
            }

            // === 纹理效果 ===
            if (textureEnabled && belleInfo.textureIntensity > 0.0F) {
                textureFilter.setMatrices(coords8, coordsN8);
                textureFilter.setImageLoader(renderTarget);
                textureFilter.setRenderContext(glContext);
                tmp = textureFilter.applySkinSmooth(ret, rw, rh, belleInfo.textureIntensity);
                ret.release();
                ret = tmp;
            }

            // === 祛痘效果 ===
            if (acneEnabled && belleInfo.acneIntensity > 0.0F && DeviceTier.hasEnoughRamForTier()) {
                if (acneFilter == null) {
                    acneFilter = new AcneFilter();
                }
                if (acneHelper == null) {
                    acneHelper = new AcneHelper();
                }

                LandmarkDetector.MaskResult maskInfo = landmarkDetector.getMask(belleInfo.targetIndex);
                // A null mask means the detector has no result for this face yet, and the acne
                // pass is skipped for this frame.
                if (maskInfo != null) {
                    // Clones keep lm212 and region in NDC for the matte, anti-red and makeup
                    // passes that follow.
                    float[] adjusted = lm212.clone();
                    float[] faceRegion = region.clone();

                    // Converts to 1×1 pixel space, reorders the points, then normalizes them to
                    // the face rect, so the helper gets landmarks relative to the face box.
                    LandmarkGeometry.toPixelCoords(adjusted, 1, 1);
                    LandmarkGeometry.toPixelCoords(faceRegion, 1, 1);

                    float[] swapped = FaceDetector2.reorderLandmarks(adjusted);
                    RectArrays.normalize(faceRegion);
                    RectF faceRect = new RectF(faceRegion[0], faceRegion[1], faceRegion[2], faceRegion[3]);
                    LandmarkGeometry.normalizeToRect(swapped, faceRect);

                    Texture blurOut;
                    Texture maskTexture = maskInfo.texture;
                    // The mask is redrawn at its own size with the detector's transform and the
                    // landmarks. The source mask texture is released right after being drawn.
                    blurOut = glContext.obtain(maskTexture.getWidth(), maskTexture.getHeight());
                    glContext.bindTarget(blurOut);
                    acneHelper.draw(maskTexture, maskInfo.transform, swapped);
                    glContext.unbind();
                    maskTexture.release();

                    acneFilter.setFaceRegion(blurOut, faceRect);
                    acneFilter.target = glContext;
                    acneFilter.setMaskLoader(renderTarget);

                    // renderTarget is switched off for the copy and the acne pass, then switched
                    // back on so the later passes see it enabled again.
                    renderTarget.setEnabled(false);
                    // copyWithBlend consumes ret, so this branch has no ret.release(). The second
                    // copyWithBlend likewise consumes result while producing the new ret.
                    Texture src = copyWithBlend(ret);
                    Texture result = acneFilter.process(src, belleInfo.acneIntensity);
                    blurOut.release();
                    src.release();
                    renderTarget.setEnabled(true);
                    ret = copyWithBlend(result);
                }
            }

            // === 水光哑光效果 ===
            if (matteEnabled && belleInfo.matteIntensity > 0.0F || highlightEnabled && belleInfo.highlightIntensity > 0.0F) {
                float mi = matteEnabled ? belleInfo.matteIntensity : 0.0F;
                float hi = highlightEnabled ? belleInfo.highlightIntensity : 0.0F;
                matteFilter.setMatrices(coords8, coordsN8);
                matteFilter.setImageLoader(renderTarget);
                matteFilter.setRenderContext(glContext);
                tmp = matteFilter.applyMaskedBlend(ret, rw, rh, mi, hi);
                ret.release();
                ret = tmp;
            }

            // === 抗红效果 ===
            if (antiRedEnabled && belleInfo.antiRedIntensity > 0.0F) {
                // Created here as well as in its setters, so the pass has a filter even when only
                // the flag was raised.
                if (antiRedFilter == null) {
                    antiRedFilter = new AntiRedFilter();
                }
                antiRedFilter.setFramePool(glContext);
                antiRedFilter.setCallback(renderTarget);
                tmp = antiRedFilter.applyAntiRed(ret, rw, rh, belleInfo.antiRedIntensity);
                ret.release();
                ret = tmp;
            }

            // === 化妆效果 - 修容 ===
            if (contourEnabled && (double) belleInfo.contourIntensity > 0.0) {
                // The contour item is fetched by contourIndex. A null item makes
                // applyContourMakeup return the input unchanged, yet drawMask is still set.
                int rid = belleInfo.contourIndex;
                tmp = applyContourMakeup(ret, AutoBeautyManager.getInstance().getContourItem(rid), lm212, rw, rh, belleInfo.contourIntensity);
                ret.release();
                ret = tmp;
                drawMask = true;
            }

            // === 化妆效果 - 雀斑 ===
            if (frecklesEnabled && (double) belleInfo.frecklesIntensity > 0.0) {
                // Same flow as contour, using the freckles item looked up by frecklesIndex.
                int rid = belleInfo.frecklesIndex;
                tmp = applyFreckleMakeup(ret, AutoBeautyManager.getInstance().getFrecklesItem(rid), lm212, rw, rh, belleInfo.frecklesIntensity);
                ret.release();
                ret = tmp;
                drawMask = true;
            }

            // After makeup, the result is redrawn only inside the face quad on a transparent
            // target before it is blended with last.
            if (drawMask) {
                tmp = renderMaskOverlay(ret, coords8, coordsN8);
                ret.release();
                ret = tmp;
            }

            // Clearing the buffer and resetting the renderer makes the next face's makeup rebuild
            // its mesh from that face's own landmarks.
            if (maskBuffer != null) {
                maskBuffer = null;
            }

            MakeupRenderer renderer = makeupRenderer;
            if (renderer != null) {
                renderer.reset();
            }
            // 将本人脸的处理结果与处理前的纹理混合输出
            if (!ret.equals(last)) {
                tmp = glContext.obtain(rw, rh);
                glContext.bindTarget(tmp);
                blendPass.setFlip(false);
                blendPass.blend(last.getId(), ret.getId(), null, null);
                glContext.unbind();
                ret.release();
                ret = tmp;
            }

            // Drops the snapshot reference taken at the start of this face.
            last.release();
        }

        // ret carries across iterations, so each face's passes are applied on top of the results
        // for the faces before it.
        return ret;
    }

    /**
     * 应用肤色调整（白平衡）
     */
    private Texture applySkinTone(Texture input, int rw, int rh, List infos) {
        // 初始判断逻辑：空输入或效果未启用
        Texture ret = input.retain();
        // With no infos or with skin tone off, the retained input is returned unchanged.
        if (infos != null && infos.size() != 0 && skinToneEnabled) {
            float total = 0.0F;

            for (Object o : infos) {
                BelleRedactInfo info = (BelleRedactInfo) o;
                total += info.skinIntensity;
            }

            // The total is divided by 8, not by the number of infos. Two infos at 0.4 give avg
            // 0.1, invCube 1-0.9³=0.271, then (1.271)/2=0.6355, and after the 1.5× stretch 0.703.
            // An avg of -0.1 gives 0.297.
            float avg = total / 8.0F;
            int sign = avg < 0.0F ? -1 : 1;
            float invCube = (float) (1.0 - Math.pow(1.0F - Math.abs(avg), 3.0));
            float adjusted = Math.abs(invCube) * (float) sign + 1.0F;

            adjusted /= 2.0F;
            // 跳过默认值 0.5 的调整
            if (adjusted != 0.5F) {
                // 将偏离 0.5 的幅度放大 1.5 倍
                adjusted = (adjusted - 0.5F) * 1.5F + 0.5F;
                whiteBalanceFilter.setStrength(adjusted);
                whiteBalanceFilter.setRenderer(glContext);
                // The filter reads input rather than ret, and its output replaces ret.
                Texture copy = whiteBalanceFilter.process(input, rw, rh);
                ret.release();
                ret = copy;
            }
        }
        return ret;
    }

    /**
     * 加载化妆位图（带缓存）
     */
    private Texture loadMakeupBitmap(String imagePath) {
        // The cache keeps one reference per path and each caller gets its own retained reference.
        if (this.bitmapCache.containsKey(imagePath)) {
            return ((Texture) this.bitmapCache.get(imagePath)).retain();
        } else {
            android.graphics.Bitmap bitmap = BitmapUtil.loadBitmap(imagePath);
            // If loading fails, a blank 10×10 bitmap is used and cached under that path, so the
            // same path is not loaded again.
            if (bitmap == null) {
                bitmap = android.graphics.Bitmap.createBitmap(10, 10, android.graphics.Bitmap.Config.ARGB_8888);
            }

            Texture texture = new Texture(bitmap);
            // The bitmap is recycled right after the Texture is built from it; only the Texture is
            // cached.
            bitmap.recycle();
            this.bitmapCache.put(imagePath, texture);
            return texture.retain();
        }
    }

    /**
     * 检查是否有任何美颜效果启用
     */
    private boolean hasAnyEffect() {
        // When this returns false, applyEffect skips the segment lookup and returns the input
        // retained.
        return this.teethEnabled
                || this.eyebagEnabled
                || this.darkCirclesEnabled
                || this.nasolabialEnabled
                || this.brightenEyeEnabled
                || this.lipsBrightenEnabled
                || this.smoothEnabled
                || this.matteEnabled
                || this.highlightEnabled
                || this.acneEnabled
                || this.skinToneEnabled
                || this.contourEnabled
                || this.antiRedEnabled
                || this.frecklesEnabled
                || this.textureEnabled
                || this.evenSkinEnabled;
    }

    /**
     * 初始化渲染器
     */
    private void initRenderers() {
        // Each renderer is created only if missing; the constructor calls this after super has set
        // glContext.
        if (this.blendPass == null) {
            this.blendPass = new BlendPass();
        }

        if (this.colorRenderer == null) {
            this.colorRenderer = new ShowFilter2();
        }

        if (this.renderTarget == null) {
            this.renderTarget = new MaskRenderer(this.glContext);
        }
    }

    // ========== 公共配置方法 ==========

    public void setHighlightEnabled(boolean enabled) {
        // Plain setters return early when the value is unchanged and create the filter before
        // raising the flag, so applyBeautyEffects never sees an enabled flag with a null filter.
        // onAttach calls them directly.
        if (enabled == this.highlightEnabled) {
            return;
        }
        if (matteFilter == null) {
            matteFilter = new MatteFilter();
        }
        this.highlightEnabled = enabled;
    }

    public void setLipsBrightenEnabled(boolean enabled) {
        if (enabled != this.lipsBrightenEnabled) {
            if (this.lipsBrightenFilter == null) {
                this.lipsBrightenFilter = new LipsBrightenFilter();
            }

            this.lipsBrightenEnabled = enabled;
        }
    }

    public void setMatteEnabled(boolean enabled) {
        if (enabled == this.matteEnabled) {
            return;
        }
        if (matteFilter == null) {
            matteFilter = new MatteFilter();
        }
        this.matteEnabled = enabled;
    }

    public void setNasolabialEnabled(boolean enabled) {
        if (enabled != this.nasolabialEnabled) {
            if (this.nasolabialFilter == null) {
                this.nasolabialFilter = new NasolabialFilter();
                // The new filter is sized to the current view, and onSizeChanged keeps it in step
                // afterwards.
                this.nasolabialFilter.setSize(this.viewWidth, this.viewHeight);
            }

            this.nasolabialEnabled = enabled;
        }
    }

    public void setSkinToneEnabled(boolean enabled) {
        if (enabled == this.skinToneEnabled) {
            return;
        }
        if (whiteBalanceFilter == null) {
            whiteBalanceFilter = new WhiteBalanceFilter();
            // White balance is configured at creation with MODE_WB and 0; applySkinTone only
            // changes its strength.
            whiteBalanceFilter.setModeAndBlur(WhiteBalanceFilter.Mode.MODE_WB, 0);
        }
        this.skinToneEnabled = enabled;
    }

    public void setSmoothEnabled(boolean enabled) {
        if (enabled != this.smoothEnabled) {
            if (this.smoothFilter == null) {
                this.smoothFilter = new SmoothFilter();
            }

            this.smoothEnabled = enabled;
        }
    }

    public void setTeethEnabled(boolean enabled) {
        if (enabled != this.teethEnabled) {

            if (this.teethFilter == null) {
                this.teethFilter = new TeethWhitenFilter();
                // Sized at creation like nasolabial; onSizeChanged updates it later.
                this.teethFilter.setSize(this.viewWidth, this.viewHeight);
            }

            this.teethEnabled = enabled;
        }
    }

    public void setTextureEnabled(boolean enabled) {
        if (enabled == this.textureEnabled) {
            return;
        }
        if (this.textureFilter == null) {
            this.textureFilter = new TextureFilter();
        }
        this.textureEnabled = enabled;
    }

    public void setSkipBeauty(boolean skipBeauty) {
        // The flag is written on the GL thread through renderHost, the same path the Async setters
        // use.
        renderHost.runOnGlThread(() -> this.skipBeauty = skipBeauty);
    }

    public void setAcneEnabledAsync(boolean enabled) {
        // Async setters compare against the flag on the calling thread, then queue filter creation
        // and the flag write together as one task on the GL thread.
        if (enabled == this.acneEnabled) {
            return;
        }
        renderHost.runOnGlThread(() -> {
            if (this.acneFilter == null) {
                this.acneFilter = new AcneFilter();
            }
            this.acneEnabled = enabled;
        });
    }

    public void setAntiRedEnabledAsync(boolean enabled) {
        if (enabled == this.antiRedEnabled) {
            return;
        }
        renderHost.runOnGlThread(() -> {
            if (this.antiRedFilter == null) {
                this.antiRedFilter = new AntiRedFilter();
            }
            this.antiRedEnabled = enabled;
        });
    }

    public void setBrightenEyeEnabledAsync(boolean enabled) {
        if (enabled == this.brightenEyeEnabled) {
            return;
        }
        renderHost.runOnGlThread(() -> {
            if (this.brightenElroBex == null) {
                // The eye brightening filter is always constructed with true, in both the async
                // and the plain setter.
                this.brightenElroBex = new elrobex.EyeBrightenFilter(true);
            }
            this.brightenEyeEnabled = enabled;
        });
    }

    public void setContourEnabledAsync(boolean enabled) {
        if (enabled == this.contourEnabled) {
            return;
        }
        // Contour and freckles need no filter here; only the flag is queued.
        renderHost.runOnGlThread(() -> this.contourEnabled = enabled);
    }

    public void setDarkCirclesEnabledAsync(boolean enabled) {
        if (enabled == this.darkCirclesEnabled) {
            return;
        }
        renderHost.runOnGlThread(() -> {
            if (this.darkCirclesFilter == null) {
                this.darkCirclesFilter = new app.config2.MaskRenderer();
            }

            this.darkCirclesEnabled = enabled;
        });
    }

    public void setEvenSkinEnabledAsync(boolean enabled) {
        if (enabled == this.evenSkinEnabled) {
            return;
        }
        renderHost.runOnGlThread(() -> {
            // The flag is raised before the filter exists, but both happen inside the same queued
            // task.
            this.evenSkinEnabled = enabled;
            if (this.evenSkinFilter == null) {
                this.evenSkinFilter = new EvenSkinFilter();
            }
        });
    }

    public void setEyebagEnabledAsync(boolean enabled) {
        if (enabled == this.eyebagEnabled) {
            return;
        }
        renderHost.runOnGlThread(() -> {
            if (this.eyebagFilter == null) {
                this.eyebagFilter = new EyebagFilter();
            }

            this.eyebagEnabled = enabled;
        });
    }

    public void setFrecklesEnabledAsync(boolean enabled) {
        if (enabled == this.frecklesEnabled) {
            return;
        }
        renderHost.runOnGlThread(() -> this.frecklesEnabled = enabled);
    }

    public void setHighlightEnabledAsync(boolean enabled) {
        if (enabled == this.highlightEnabled) {
            return;
        }
        renderHost.runOnGlThread(() -> {
            if (this.matteFilter == null) {
                this.matteFilter = new MatteFilter();
            }
            this.highlightEnabled = enabled;
        });
    }

    public void setLipsBrightenEnabledAsync(boolean enabled) {
        if (enabled == this.lipsBrightenEnabled) {
            return;
        }
        renderHost.runOnGlThread(() -> {
            if (this.lipsBrightenFilter == null) {
                this.lipsBrightenFilter = new LipsBrightenFilter();
            }

            this.lipsBrightenEnabled = enabled;
        });
    }

    public void setMatteEnabledAsync(boolean enabled) {
        if (enabled == this.matteEnabled) {
            return;
        }
        renderHost.runOnGlThread(() -> {
            if (this.matteFilter == null) {
                this.matteFilter = new MatteFilter();
            }
            this.matteEnabled = enabled;
        });
    }

    public void setNasolabialEnabledAsync(boolean enabled) {
        if (enabled == this.nasolabialEnabled) {
            return;
        }
        renderHost.runOnGlThread(() -> {
            if (this.nasolabialFilter == null) {
                this.nasolabialFilter = new NasolabialFilter();
                this.nasolabialFilter.setSize(this.viewWidth, this.viewHeight);
            }

            this.nasolabialEnabled = enabled;
        });
    }

    public void setSkinToneEnabledAsync(boolean enabled) {
        if (enabled == this.skinToneEnabled) {
            return;
        }
        renderHost.runOnGlThread(() -> {
            if (this.whiteBalanceFilter == null) {
                this.whiteBalanceFilter = new WhiteBalanceFilter();
                this.whiteBalanceFilter.setModeAndBlur(WhiteBalanceFilter.Mode.MODE_WB, 0);
            }
            this.skinToneEnabled = enabled;
        });

    }

    public void setSmoothEnabledAsync(boolean enabled) {
        if (enabled == this.smoothEnabled) {
            return;
        }
        renderHost.runOnGlThread(() -> {
            if (this.smoothFilter == null) {
                this.smoothFilter = new SmoothFilter();
            }

            this.smoothEnabled = enabled;
        });
    }

    public void setTeethEnabledAsync(boolean enabled) {
        if (enabled == this.teethEnabled) {
            return;
        }
        renderHost.runOnGlThread(() -> {
            if (this.teethFilter == null) {
                this.teethFilter = new TeethWhitenFilter();
                this.teethFilter.setSize(this.viewWidth, this.viewHeight);
            }

            this.teethEnabled = enabled;
        });
    }

    public void setTextureEnabledAsync(boolean enabled) {
        if (enabled == this.textureEnabled) {
            return;
        }

        renderHost.runOnGlThread(() -> {
            if (this.textureFilter == null) {
                this.textureFilter = new TextureFilter();
            }

            this.textureEnabled = enabled;
        });
    }

    @Override
    public void onSizeChanged(int width, int height, int drawFBO, int drawFBO2) {
        // Only the smooth, teeth and nasolabial filters are resized; the other filters get no size
        // here.
        super.onSizeChanged(width, height, drawFBO, drawFBO2);
        if (this.smoothFilter != null) {
            this.smoothFilter.setSize(width, height);
        }

        if (this.teethFilter != null) {
            this.teethFilter.setSize(width, height);
        }

        if (this.nasolabialFilter != null) {
            this.nasolabialFilter.setSize(width, height);
        }
    }

    @Override
    public void release() {
        // Each filter is released and nulled. The makeup textures in the bitmap cache are released
        // and the map cleared, so a later render reloads them from disk.
        super.release();
        if (this.smoothFilter != null) {
            this.smoothFilter.release();
            this.smoothFilter = null;
        }
        if (this.blendPass != null) {
            this.blendPass.release();
            this.blendPass = null;
        }

        if (this.renderTarget != null) {
            this.renderTarget.release();
            this.renderTarget = null;
        }
        if (this.teethFilter != null) {
            this.teethFilter.release();
            this.teethFilter = null;
        }
        if (this.eyebagFilter != null) {
            this.eyebagFilter.release();
            this.eyebagFilter = null;
        }

        if (this.brightenElroBex != null) {
            this.brightenElroBex.release();
            this.brightenElroBex = null;
        }
        if (this.evenSkinFilter != null) {
            this.evenSkinFilter.release();
            this.evenSkinFilter = null;
        }
        if (this.lipsBrightenFilter != null) {

            this.lipsBrightenFilter.release();
            this.lipsBrightenFilter = null;
        }
        if (this.nasolabialFilter != null) {

            this.nasolabialFilter.release();
            this.nasolabialFilter = null;
        }
        if (this.matteFilter != null) {
            this.matteFilter.release();
            this.matteFilter = null;
        }

        if (this.whiteBalanceFilter != null) {
            this.whiteBalanceFilter.release();
            this.whiteBalanceFilter = null;
        }

        if (this.darkCirclesFilter != null) {
            this.darkCirclesFilter.release();
            this.darkCirclesFilter = null;
        }

        if (this.landmarkDetector != null) {
            this.landmarkDetector.release();
            this.landmarkDetector = null;
        }

        if (this.contourPass != null) {
            this.contourPass.release();
            this.contourPass = null;
        }

        if (this.frecklesPass != null) {
            this.frecklesPass.release();
            this.frecklesPass = null;
        }

        if (this.makeupRenderer != null) {
            this.makeupRenderer.release();
            this.makeupRenderer = null;
        }

        for (Object o : this.bitmapCache.values()) {
            Texture tex = (Texture) o;
            if (tex != null) {
                tex.release();
            }
        }
        this.bitmapCache.clear();
    }

    @Override
    public void onAttach() {
        super.onAttach();

        // Scans every beauty segment and enables an effect if any segment uses it. Smooth, even,
        // teeth, eyebag, dark circles, nasolabial, brighten eye, lips, highlight and matte need a
        // value above 0. Skin, freckles, contour, anti-red and texture need a value other than 0,
        // so negatives also enable them.
        boolean smoothNeeded = false;
        boolean evenNeeded = false;
        boolean teethNeeded = false;
        boolean eyebagNeeded = false;
        boolean darkCirclesNeeded = false;
        boolean nasolabialNeeded = false;
        boolean brightenEyeNeeded = false;
        boolean lipsNeeded = false;
        boolean highlightNeeded = false;
        boolean matteNeeded = false;
        boolean skinToneNeeded = false;
        boolean antiRedNeeded = false;
        boolean textureNeeded = false;
        boolean contourNeeded = false;
        boolean frecklesNeeded = false;

        for (Object segObj : RedactSegmentPool.getInstance().getBeautyRedactSegmentList()) {
            RedactSegment seg = (RedactSegment) segObj;
            // Segments without editInfo are ignored; the others are read as BelleRedactInfo.
            if (seg.editInfo != null) {
                BelleRedactInfo info = (BelleRedactInfo) seg.editInfo;
                if ((double) info.smoothIntensity > 0.0) {
                    smoothNeeded = true;
                }

                if ((double) info.evenIntensity > 0.0) {
                    evenNeeded = true;
                }
                if ((double) info.teethIntensity > 0.0) {
                    teethNeeded = true;
                }
                if ((double) info.eyebagIntensity > 0.0) {
                    eyebagNeeded = true;
                }
                if ((double) info.darkCirclesIntensity > 0.0) {
                    darkCirclesNeeded = true;
                }
                if ((double) info.nasolabialIntensity > 0.0) {
                    nasolabialNeeded = true;
                }
                if ((double) info.brightenEyeIntensity > 0.0) {
                    brightenEyeNeeded = true;
                }
                if ((double) info.lipsBrightenIntensity > 0.0) {
                    lipsNeeded = true;
                }
                if ((double) info.highlightIntensity > 0.0) {
                    highlightNeeded = true;
                }
                if ((double) info.matteIntensity > 0.0) {
                    matteNeeded = true;
                }
                if ((double) info.skinIntensity != 0.0) {
                    skinToneNeeded = true;
                }
                if ((double) info.frecklesIntensity != 0.0) {
                    frecklesNeeded = true;
                }
                if ((double) info.contourIntensity != 0.0) {
                    contourNeeded = true;
                }
                if ((double) info.antiRedIntensity != 0.0) {
                    antiRedNeeded = true;
                }
                if ((double) info.textureIntensity != 0.0) {
                    textureNeeded = true;
                }
            }
        }
        // Applies the scan through the plain setters, which also create any filter that is needed.
        this.setSmoothEnabled(smoothNeeded);
        this.setTeethEnabled(teethNeeded);
        this.setEyebagEnabled(eyebagNeeded);
        this.setDarkCirclesEnabled(darkCirclesNeeded);
        this.setNasolabialEnabled(nasolabialNeeded);
        this.setBrightenEyeEnabled(brightenEyeNeeded);
        this.setLipsBrightenEnabled(lipsNeeded);
        this.setMatteEnabled(matteNeeded);
        this.setHighlightEnabled(highlightNeeded);
        this.setSkinToneEnabled(skinToneNeeded);
        this.setAntiRedEnabled(antiRedNeeded);
        this.setTextureEnabled(textureNeeded);
        this.setContourEnabled(contourNeeded);
        this.setFrecklesEnabled(frecklesNeeded);
        this.setEvenSkinEnabled(evenNeeded);
    }

    @Override
    public Texture applyEffect(Texture input, int rw, int rh) {
        // 初始判断逻辑：美颜跳过或无有效效果
        Texture ret = input.retain();
        // The shared infos list is refilled with the entries active at currentTime. If none are
        // found, the input passes through retained.
        if (!skipBeauty && hasAnyEffect()) {
            List infos = this.beautyInfos;
            RedactSegmentPool.getInstance().getBeautyEditInfo(infos, currentTime);
            if (infos.size() > 0) {
                // The detector is fed before the landmarks are read, and per-face passes run
                // before the frame-wide skin tone.
                this.updateFaceInfo(RedactSegmentPool.getInstance().getBeautyRedactSegmentList());
                float[] lm = getLandmarkPoints(currentTime);
                Texture beautyTmp = applyBeautyEffects(ret, rw, rh, lm);
                ret.release();
                ret = beautyTmp;
                beautyTmp = applySkinTone(ret, rw, rh, infos);
                ret.release();
                ret = beautyTmp;
            }
        }
        return ret;
    }

    public void updateLandmarkTime(long time) {
        // Forwards a frame time to the landmark detector; it must not be called after release,
        // which nulls the detector.
        this.landmarkDetector.addTimestamp(time);
    }

    /**
     * 应用修容效果
     */
    public Texture applyContourMakeup(Texture input, AutoBeautyResBean info, float[] landmarks, int rw, int rh, float alpha) {
        // A null item returns the input retained. Otherwise the pass is prepared, which also
        // creates makeupRenderer, and each effect layer is applied in array order on top of the
        // previous one; an empty array returns the retained input.
        if (info == null) {
            return input.retain();
        } else {
            if (this.contourPass == null) {
                this.contourPass = new FaceBlendFilter();
            }
            prepareMakeupPass(this.contourPass, landmarks, rw, rh);
            Texture ret = input.retain();

            MakeupEffectItem[] effects = info.effects;
            if (effects != null && effects.length != 0) {
                for (MakeupEffectItem effect : effects) {
                    Texture tmp = applyMakeupItem(this.contourPass, effect, ret, alpha);
                    ret.release();
                    ret = tmp;
                }
            }
            return ret;
        }
    }

    /**
     * 应用雀斑效果
     */
    public Texture applyFreckleMakeup(Texture input, AutoBeautyResBean info, float[] landmarks, int rw, int rh, float alpha) {
        // Same flow as applyContourMakeup but with its own frecklesPass, so the freckle blend
        // settings do not disturb the contour ones.
        if (info == null) {
            return input.retain();
        } else {
            if (this.frecklesPass == null) {
                this.frecklesPass = new FaceBlendFilter();
            }
            prepareMakeupPass(this.frecklesPass, landmarks, rw, rh);
            Texture ret = input.retain();

            MakeupEffectItem[] effects = info.effects;
            if (effects != null && effects.length != 0) {
                for (MakeupEffectItem effect : effects) {
                    Texture tmp = applyMakeupItem(this.frecklesPass, effect, ret, alpha);
                    ret.release();
                    ret = tmp;
                }
            }
            return ret;
        }
    }

    /**
     * 应用单个化妆项
     */
    public Texture applyMakeupItem(FaceBlendFilter pass, MakeupEffectItem item, Texture input, float alpha) {
        // The overlay image comes from the path cache. The item supplies the blend mode and its
        // own intensity, the face's slider value becomes opacity, and makeupRenderer's result and
        // face rect mask the blend.
        String overlayPath = AutoBeautyManager.resPath(item.image);
        Texture overlay = this.loadMakeupBitmap(overlayPath);
        pass.setBlendModeName(item.blend);
        pass.intensity = item.intensity;
        pass.setOverlay(overlay);
        pass.opacity = alpha;
        MakeupRenderer renderer = this.makeupRenderer;
        pass.setMask(renderer.getResult(), renderer.getFaceRect());
        return pass.apply(input, this.glContext);
    }

    public void setAntiRedEnabled(boolean enabled) {
        // Same pattern as the other plain setters: no-op when unchanged, filter created before the
        // flag is raised.
        if (enabled == this.antiRedEnabled) {
            return;
        }
        if (antiRedFilter == null) {
            antiRedFilter = new AntiRedFilter();
        }
        this.antiRedEnabled = enabled;
    }

    public void setBrightenEyeEnabled(boolean enabled) {
        if (enabled == this.brightenEyeEnabled) {
            return;
        }
        if (brightenElroBex == null) {
            brightenElroBex = new elrobex.EyeBrightenFilter(true);
        }
        this.brightenEyeEnabled = enabled;
    }

    public void setContourEnabled(boolean enabled) {
        // Only flips the flag; contourPass is created when contour is first drawn.
        if (enabled == this.contourEnabled) {
            return;
        }
        this.contourEnabled = enabled;
    }

    /**
     * Creates the app.config2.MaskRenderer used for dark circles if it is missing.
     */
    public void setDarkCirclesEnabled(boolean enabled) {
        if (enabled != this.darkCirclesEnabled) {
            if (this.darkCirclesFilter == null) {
                this.darkCirclesFilter = new app.config2.MaskRenderer();
            }

            this.darkCirclesEnabled = enabled;
        }
    }

    public void setEvenSkinEnabled(boolean enabled) {
        if (enabled == this.evenSkinEnabled) {
            return;
        }

        // The filter is created before the flag is raised, unlike the async variant, which raises
        // the flag first.
        if (this.evenSkinFilter == null) {
            this.evenSkinFilter = new EvenSkinFilter();
        }

        this.evenSkinEnabled = enabled;
    }

    public void setEyebagEnabled(boolean enabled) {
        if (enabled != this.eyebagEnabled) {
            if (this.eyebagFilter == null) {
                this.eyebagFilter = new EyebagFilter();
            }
            this.eyebagEnabled = enabled;
        }
    }

    public void setFrecklesEnabled(boolean enabled) {
        if (enabled == this.frecklesEnabled) {
            return;
        }
        // Only flips the flag; frecklesPass is created when freckles are first drawn.
        this.frecklesEnabled = enabled;
    }
}
