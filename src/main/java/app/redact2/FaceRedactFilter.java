/*
 * Retouches each detected face in a frame by running up to five stages in a fixed order: eye bag,
 * nasolabial, broad smoothing, acne, and matte/highlight. Each stage is gated by its enabled flag
 * and by the segment stored for that face at currentTime. After the stages, the result is blended
 * with a snapshot taken before the face was touched. Hand-drawn brush strokes are drawn by
 * strokeRenderer into cached frames keyed by three ints. renderSegment then fits those frames to
 * the face via FaceMesh and FaceTrackMaskConverter, blurs them, and blends them over a blank image
 * to make per-stage masks. maskRenderer, blankImage and the stroke cache are shared by all stages.
 * Stroke edits are posted to the render thread, and initFilters must have run before a preview
 * mask is built, since only it creates mixRenderer.
 */
package app.redact2;

import app.beauty5.AcneFilter;
import app.beauty5.AcneHelper;
import app.beauty5.LandmarkDetector;

import app.blur.EyeGeometry;
import app.blur.FaceDetector2;
import app.beauty3.MatteFilter;
import filter.blur.GaussianBlur;
import app.gl.ShowFilter2;
import app.gl.base.BlendRenderer;
import app.gl.base.EyebagFilter;
import app.gl.base.NasolabialFilter;
import app.gl.base.SmoothFilter;
import app.gl4.Texture;
import app.gl8.LandmarkRegions;
import app.gl8.QuadCoords;
import app.gl6.GlUtil;
import app.glow.BlendPass;
import app.mask.MaskRenderer;
import app.rect.RectArrays;
import app.util2.DeviceTier;
import app.util6.LandmarkGeometry;
import mask.FaceInfo;
import mask.FaceTrackMaskConverter;
import mask.FaceTrackMaskRenderer;
import mask.MaskFillFilter;
import mesh.FaceMesh;
import preview.BaseDrawer;
import preview.PreviewDrawer;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Size;

import com.welnolix.perfectme.util.BitmapUtil;
import com.welnolix.video.redact.RedactSegment;
import com.welnolix.video.redact.RedactSegmentPool;
import com.welnolix.video.redact.info.ManualFaceRedactInfo;
import com.welnolix.video.redact.info.SimpleRedactInfo;
import com.welnolix.video.redact.segments.RedactSegmentWrapper;

import java.util.List;

/**
 * 人脸美化特效
 */
public class FaceRedactFilter extends BaseLandmarkFilter {

    /**
     * Created with the filter and only started on first acne use; release() always releases it.
     */
    private final LandmarkDetector landmarkDetector = new LandmarkDetector();
    protected ShowFilter2 drawer;
    /**
     * An 8x8 blank texture created on first need and handed out retained as the "no mask" image.
     */
    private Texture blankImage;
    protected BlendPass diffBlender;
    private MaskRenderer maskRenderer;
    private FaceMesh meshProcessor;
    //根据facemesh生成mask
    private FaceTrackMaskConverter sizeRenderer;
    //绘制笔刷效果
    private FaceTrackMaskRenderer strokeRenderer;
    //mask filter blur blend
    private GaussianBlur blurRenderer;
    private MaskFillFilter mixRenderer;
    //mask改变blend
    private BlendRenderer lightRenderer;
    //眼袋
    private EyebagFilter eyeBagRenderer;
    private boolean eyeBagEnabled;
    //法令纹
    private NasolabialFilter nasRenderer;
    private boolean nasEnabled;
    //广谱磨皮
    private SmoothFilter smoothRenderer;
    private boolean smoothEnabled;
    //痘痘
    private AcneFilter acneFilter;
    private AcneHelper acneMaskHelper;
    private boolean acneEnabled;
    //哑光和高光
    private MatteFilter mattePipeline;
    private boolean matteEnabled, highlightEnabled;

    public FaceRedactFilter(BaseDrawer baseDrawer) {
        super(baseDrawer);
        initHelpers();
    }

    /**
     * Works on its own retained reference, so the caller keeps and releases its input separately.
     * Each face's output becomes the next face's input, so faces are processed cumulatively.
     */
    private Texture applyRedaction(Texture texture, int width, int height, float[] landmarkPoints2D) {
        texture = texture.retain();
        float[] pointRect = new float[4];
        float[] pointsRef = new float[212];
        //遍历每个人脸开始绘制
        for (int i = 0; i < landmarkPoints2D[0]; i++) {
            if (!copyRegion216(landmarkPoints2D, i, pointsRef, pointRect)) {
                continue;
            }
            // Snapshot of the image before this face's stages, used for the final blend and
            // released at the end of the iteration.
            Texture beforeTexture = texture.retain();
            RectF faceRect = new RectF(pointRect[0], pointRect[1], pointRect[2], pointRect[3]);
            // The face box is widened by 15% of its width on each side, moved 42% of its height
            // past top and 25% past bottom, then clamped to [-1, 1]. For example, left -0.2 and
            // right 0.2 become -0.26 and 0.26.
            PointF pleftTop = new PointF(Math.max(-1, faceRect.left - faceRect.width() * 0.15f), Math.max(-1, faceRect.top - faceRect.height() * 0.42f));
            PointF pRightBottom = new PointF(Math.min(1, faceRect.right + faceRect.width() * 0.15f), Math.min(1, faceRect.bottom + faceRect.height() * 0.25f));

            // Corner order is (right, top), (left, top), (right, bottom), (left, bottom);
            // faceRectCoord below keeps the same order.
            float[] faceRectPosition = new float[]{
                    pRightBottom.x, pleftTop.y,
                    pleftTop.x, pleftTop.y,
                    pRightBottom.x, pRightBottom.y,
                    pleftTop.x, pRightBottom.y
            };

            float[] faceRectCoord = new float[faceRectPosition.length];
            // Maps [-1, 1] positions into [0, 1] coordinates, e.g. -0.26 becomes 0.37 and 1
            // becomes 1.
            for (int j = 0; j < faceRectCoord.length; j++) {
                faceRectCoord[j] = (faceRectPosition[j] + 1) / 2.0f;
            }

            // Computed once per face and installed in the shared maskRenderer, which every stage
            // below is given.
            EyeGeometry.EyePoints eyePoints = EyeGeometry.create(pointsRef, pointRect, width, height);
            //处理masker
            maskRenderer.setMaskBean(eyePoints);
            //眼袋
            float eyeBagIntensity = getSegmentIntensity(RedactSegmentPool.getInstance().getEyeBagSegments(), i);
            if (eyeBagEnabled && eyeBagIntensity != 0) {
                if (eyeBagRenderer == null) {
                    eyeBagRenderer = new EyebagFilter();
                }
                QuadCoords eyeBagSamplers = LandmarkRegions.eyeRegion(pointsRef, width, height);
                eyeBagRenderer.setCoords(eyeBagSamplers.vertexCoords, eyeBagSamplers.textureCoords);
                eyeBagRenderer.setMaskRenderer(maskRenderer);
                eyeBagRenderer.setRenderContext(glContext);
                // Eye-bag scale uses half of the face box size, while the nasolabial stage below
                // uses the full size.
                float scaleX = Math.abs(faceRect.width()) * 0.5f;
                float scaleY = Math.abs(faceRect.height()) * 0.5f;
                Texture eyeBagImage = eyeBagRenderer.process(texture, width, height, eyeBagIntensity, pointsRef, new float[]{scaleX, scaleY});
                texture.release();
                texture = eyeBagImage;
            }
            //法令纹
            float nasIntensity = getSegmentIntensity(RedactSegmentPool.getInstance().getNasSegments(), i);
            if (nasEnabled && nasIntensity != 0) {
                if (nasRenderer == null) {
                    nasRenderer = new NasolabialFilter();
                    // Sized from the view only at creation; later changes come through
                    // onSizeChanged.
                    nasRenderer.setSize(viewWidth, viewHeight);
                }
                QuadCoords samplers = LandmarkRegions.nasolabialRegion(pointsRef, width, height);
                nasRenderer.setCoords(samplers.vertexCoords, samplers.textureCoords);
                nasRenderer.setMaskRenderer(maskRenderer);
                nasRenderer.setRenderContext(glContext);

                float scaleX = Math.abs(faceRect.width());
                float scaleY = Math.abs(faceRect.height());
                nasRenderer.setRegionSize(scaleX, scaleY);

                Texture eyeBagImage = nasRenderer.process(texture, width, height, nasIntensity);
                texture.release();
                texture = eyeBagImage;
            }
            //广谱磨皮
            FaceInfo smoothInfo = getSegmentInfo(RedactSegmentPool.getInstance().getSmoothSegment2(), i);
            if (smoothEnabled && smoothInfo.isValid()) {
                if (smoothRenderer == null) {
                    smoothRenderer = new SmoothFilter();
                }
                //生成mask
                Texture segMask = renderSegmentMask(eyePoints, smoothInfo.faceCount, i, 8, smoothInfo.faces, pointsRef, width, height);
                smoothRenderer.setPoints(faceRectPosition, faceRectCoord);
                smoothRenderer.setMaskRenderer(maskRenderer);
                smoothRenderer.setSegmentMask(segMask);
                smoothRenderer.setRenderContext(glContext);
                Texture smoothImage = smoothRenderer.render(texture, width, height, eyePoints.scale, smoothInfo.widthRatio, smoothInfo.heightRatio);
                segMask.release();
                texture.release();
                texture = smoothImage;
            }
            //痘痘
            FaceInfo acneInfo = getSegmentInfo(RedactSegmentPool.getInstance().getAcneSegment(), i);
            // Acne also requires enough device RAM, and prepareAcneTracking repeats that check
            // before starting the detector.
            if (acneEnabled && acneInfo.isValid() && DeviceTier.hasEnoughRamForTier()) {
                if (acneFilter == null) {
                    acneFilter = new AcneFilter();
                }
                if (acneMaskHelper == null) {
                    acneMaskHelper = new AcneHelper();
                }

                // Runs every frame so the detector always holds the current acne segments and
                // startTime.
                prepareAcneTracking();
                LandmarkDetector.MaskResult acneHelper = landmarkDetector.getMask(i);
                // A null result, for example before the detector has produced a mask for face i,
                // skips acne for this frame.
                if (acneHelper != null) {
                    // Works on copies so pointsRef and pointRect stay intact for the
                    // matte/highlight stage below.
                    float[] tempPoints = pointsRef.clone();
                    float[] tempRect = pointRect.clone();
                    LandmarkGeometry.toPixelCoords(tempPoints, 1, 1);
                    LandmarkGeometry.toPixelCoords(tempRect, 1, 1);
                    tempPoints = FaceDetector2.reorderLandmarks(tempPoints);
                    RectArrays.normalize(tempRect);
                    RectF acneRect = new RectF(tempRect[0], tempRect[1], tempRect[2], tempRect[3]);
                    LandmarkGeometry.normalizeToRect(tempPoints, acneRect);//再转回来

                    Texture acneMask = acneHelper.texture;
                    // The detector mask is redrawn through acneMaskHelper at its own size before
                    // the source mask is released.
                    Texture tempMask = glContext.obtain(acneMask.getWidth(), acneMask.getHeight());
                    glContext.bindTarget(tempMask);
                    acneMaskHelper.draw(acneMask, acneHelper.transform, tempPoints);
                    glContext.unbind();
                    acneMask.release();

                    Texture segMask = renderSegmentMask(eyePoints, acneInfo.faceCount, i, 9, acneInfo.faces, pointsRef, width, height);
                    // The segment mask is copied into a full-frame pooled texture so segMask can
                    // be released right away.
                    Texture tempTex = glContext.obtain(width, height);
                    glContext.bindTarget(tempTex);
                    drawer.draw(segMask.getId(), GlUtil.VERTEX_MATRIX, null);
                    glContext.unbind();
                    segMask.release();

                    acneFilter.setFaceRegion(tempMask, acneRect);
                    acneFilter.setMaskTexture(tempTex);
                    acneFilter.target = glContext;
                    // maskRenderer is turned off only for the acne pass and turned back on after
                    // it, so later stages and faces still use it.
                    maskRenderer.setEnabled(false);
                    acneFilter.setMaskLoader(maskRenderer);
                    // copyImage releases its argument, so this both copies and drops the current
                    // texture reference.
                    segMask = copyImage(texture);
                    Texture acneImage = acneFilter.processScaled(segMask, acneInfo.widthRatio, acneInfo.heightRatio);
                    tempTex.release();
                    tempMask.release();
                    segMask.release();
                    // Again copyImage consumes acneImage, leaving texture as the only reference to
                    // the new result.
                    texture = copyImage(acneImage);
                    maskRenderer.setEnabled(true);
                }
            }
            //分别处理高光和哑光
            Texture matteImage, highlightImage;
            FaceInfo matteInfo = getSegmentInfo(RedactSegmentPool.getInstance().getMatteSegment(), i);
            FaceInfo highlightInfo = getSegmentInfo(RedactSegmentPool.getInstance().getHighlightSegment(), i);
            // The pipeline runs if either layer is active; the inactive layer is fed a retained
            // blank image so both inputs are always set.
            if ((matteEnabled && matteInfo.isValid()) || (highlightEnabled && highlightInfo.isValid())) {
                if (mattePipeline == null) {
                    mattePipeline = new MatteFilter();
                }
                //哑光
                if (matteEnabled) {
                    matteImage = renderSegmentMask(eyePoints, matteInfo.faceCount, i, 42, matteInfo.faces, pointsRef, width, height);
                } else {
                    matteImage = getBlankImage();
                }

                if (highlightEnabled) {
                    highlightImage = renderSegmentMask(eyePoints, highlightInfo.faceCount, i, 41, highlightInfo.faces, pointsRef, width, height);
                } else {
                    highlightImage = getBlankImage();
                }
                mattePipeline.setMatrices(faceRectPosition, faceRectCoord);
                mattePipeline.setImageLoader(maskRenderer);
                mattePipeline.setRenderContext(glContext);
                mattePipeline.setFirstInput(matteImage);
                mattePipeline.setSecondInput(highlightImage);
                // Argument order interleaves the two layers: matte width, highlight width, matte
                // height, highlight height.
                Texture t = mattePipeline.applyDualLayer(texture, width, height, matteInfo.widthRatio,
                        highlightInfo.widthRatio, matteInfo.heightRatio, highlightInfo.heightRatio);
                matteImage.release();
                highlightImage.release();
                texture.release();
                texture = t;
            }
            // Blending runs only when some stage replaced texture. The blended result replaces it,
            // and the stage output is released.
            if (!texture.equals(beforeTexture)) {
                //结果与处理前的图做一个blend
                Texture t = glContext.obtain(width, height);
                glContext.bindTarget(t);
                diffBlender.setFlip(false);
                diffBlender.blend(beforeTexture.getId(), texture.getId(), null, null);
                glContext.unbind();
                texture.release();
                texture = t;
            }
            beforeTexture.release();
        }
        return texture;
    }

    /**
     * Returns a pooled texture the caller must release; mixRenderer is only created by
     * initFilters, so that must run first.
     */
    private Texture blendImages(Texture base, Texture overlay, int width, int height) {
        Texture ret = glContext.obtain(width, height);
        glContext.bindTarget(ret);
        mixRenderer.renderFill(base.getId(), overlay.getId(), 0x99ff5571, false);
        glContext.unbind();
        return ret;
    }

    /**
     * The longest side is capped at 720 before blurring. A 1920x1080 input gives ratio 0.375 and
     * 720x405 targets, and the int compound assignment truncates fractions.
     */
    private Texture blurImage(Texture texture, int width, int height, float currentIntensity) {
        float ratio = 1.0f;
        float maxSize = Math.max(width, height);
        if (maxSize > 720) {
            ratio = 720.0f / maxSize;
        }
        width *= ratio;//缩小
        height *= ratio;
        Texture hTex = glContext.obtain(width, height);
        Texture vTex = glContext.obtain(width, height);
        Texture rlt;
        glContext.bindTarget(hTex);
        // Two separable passes: the first offsets along one axis by intensity divided by the
        // scaled height, the second along the other by intensity divided by the scaled width.
        blurRenderer.drawBlur(texture.getId(), 0.0f, currentIntensity / (float) height);
        glContext.unbind();

        glContext.bindTarget(vTex);
        blurRenderer.drawBlur(hTex.getId(), currentIntensity / (float) width, 0.0f);
        glContext.unbind();

        // The intermediate pass texture is returned to the pool; the input texture is not released
        // here.
        glContext.recycle(hTex);
        rlt = vTex;
        return rlt;
    }

    /**
     * 把笔刷图转换成人脸上的mask
     *
     * @param curImage,      笔刷图
     * @param point2DRef,    人脸点位图
     * @param eyePoints,     masker眼睛的点位
     * @param flowType,      segment的类型
     * @param mWidth,        输出图像的宽度
     * @param mHeight,       输出图像的高度
     * @param showMaskOnTop, 是否需要显示底部图像
     */
    private Texture renderSegment(Texture curImage, float[] point2DRef, EyeGeometry.EyePoints eyePoints, int flowType, int mWidth, int mHeight, boolean showMaskOnTop) {

        // The stroke image is warped onto the face mesh for the given size, then blurred. Flow
        // type 41 gets 2.0 blur, anything else 1.3.
        meshProcessor.setPoints(point2DRef, new Size(mWidth, mHeight));
        sizeRenderer.setFaceData(meshProcessor);
        sizeRenderer.setFaceRect(eyePoints);
        sizeRenderer.setFrameBufferPool(glContext);

        Texture ret = sizeRenderer.convert(curImage, mWidth, mHeight,  !showMaskOnTop);
        float blurAmount = flowType == 41 ? 2.0f : 1.3f;
        Texture blured = blurImage(ret, ret.getWidth(), ret.getHeight(), blurAmount);
        Texture mask;
        // Preview mode passes the converted mask through blendImages. Otherwise the blurred mask
        // serves as both mask inputs of the final blend.
        if (showMaskOnTop) {
            mask = blendImages(ret, ret, ret.getWidth(), ret.getHeight());
        } else {
            mask = blured;
        }
        ret.release();

        ensureBlankImage();
        Texture rlt = glContext.obtain(mWidth, mHeight);
        glContext.bindTarget(rlt);
        // Result is composed over the blank texture, so areas without strokes come out like the
        // blank image.
        lightRenderer.blend(blankImage.getId(), mask.getId(), blured.getId(), 1.0f, true);
        glContext.unbind();
        if (showMaskOnTop) {
            mask.release();
        }
        blured.release();
        return rlt;
    }

    /**
     * 获取segment强度
     */
    private float getSegmentIntensity(RedactSegmentWrapper segments, int faceIndex) {
        // Returns 0 when no segment for this face covers currentTime.
        final RedactSegment segment = segments.findContainTimeSegment(currentTime, faceIndex);
        if (segment != null) {
            final SimpleRedactInfo info = (SimpleRedactInfo) segment.editInfo;
            return info.intensity;
        }
        return 0;
    }

    /**
     * 获取FaceInfo信息
     */
    private FaceInfo getSegmentInfo(RedactSegmentWrapper segments, int faceIndex) {
        // faceCount receives the segment id, widthRatio the automatic intensity, heightRatio the
        // manual intensity, and faces the manual stroke list.
        final RedactSegment segment = segments.findContainTimeSegment(currentTime, faceIndex);
        FaceInfo faceInfo = new FaceInfo();
        if (segment != null) {
            final ManualFaceRedactInfo info = (ManualFaceRedactInfo) segment.editInfo;
            if (info != null) {
                faceInfo.faceCount = segment.id;
                faceInfo.widthRatio = info.autoIntensity;
                faceInfo.heightRatio = info.manualIntensity;
                faceInfo.faces = info.getManualInfos();
            }
        }
        return faceInfo;
    }

    /**
     * 获取一个空的mask
     */
    private Texture getBlankImage() {
        ensureBlankImage();
        // Each call returns a retained reference that the receiver must release, while blankImage
        // itself stays owned here.
        return blankImage.retain();
    }

    /**
     * This does not create mixRenderer. That renderer exists only after initFilters runs through
     * updateTracking, addManualStroke or renderPreview.
     */
    private void initHelpers() {
        if (diffBlender == null) {
            diffBlender = new BlendPass();
        }
        if (drawer == null) {
            drawer = new ShowFilter2();
        }

        if (maskRenderer == null) {
            maskRenderer = new MaskRenderer(glContext);
        }

        if (strokeRenderer == null) {
            // Sized from the view at construction; onSizeChanged later resizes it to the frame
            // size.
            strokeRenderer = new FaceTrackMaskRenderer();
            strokeRenderer.resize(viewWidth, viewHeight);
            strokeRenderer.setFrameBufferPool(glContext);
        }

        if (blurRenderer == null) {
            blurRenderer = new GaussianBlur();
        }

        if (sizeRenderer == null) {
            sizeRenderer = new FaceTrackMaskConverter();
        }

        if (meshProcessor == null) {
            meshProcessor = new FaceMesh();
        }

        if (lightRenderer == null) {
            lightRenderer = new BlendRenderer();
        }
    }

    private void ensureBlankImage() {
        if (blankImage == null) {
            //使用空图代替空纹理
            Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            blankImage = new Texture(bitmap);
            BitmapUtil.recycleBitmap(bitmap);
        }
    }

    /**
     * 渲染手动的笔刷效果
     */
    private Texture drawManualStrokes(List redactInfos, int segmentEditType,
                                      int trackId, int myTimestamp, int width, int height) {
        // Replays stored strokes for one face into strokeRenderer, then returns whatever frame is
        // cached for the key.
        if (redactInfos != null) {
            for (int i = 0; i < redactInfos.size(); i++) {
                ManualFaceRedactInfo.ManualInfo info = (ManualFaceRedactInfo.ManualInfo) redactInfos.get(i);
                // Strokes with a negative edit time or one later than startTime are left out.
                if (info.editTime < 0 || info.editTime > startTime) {
                    continue;
                }
                float[] pointRef = getLandmarkPoints(info.editTime);
                // Strokes whose frame had no faces, or where this face cannot be copied, are
                // skipped.
                if (pointRef == null || pointRef[0] < 1) {
                    continue;
                }
                float[] pointsRef = new float[212];
                float[] faceRectRef = new float[4];
                if (!copyRegion216(pointRef, trackId, pointsRef, faceRectRef)) {
                    continue;
                }

                // Radius is relative to width: radius 0.05 at width 720 gives a 36-pixel brush.
                float size = info.radius * width;
                // Each consecutive pair of normalized points becomes one segment scaled to pixels,
                // so a list with fewer than two points draws nothing.
                for (int i1 = 0; i1 < info.pointFList.size() - 1; i1++) {
                    PointF pF0 = info.pointFList.get(i1);
                    PointF pF1 = info.pointFList.get(i1 + 1);
                    strokeRenderer.render(segmentEditType, trackId, myTimestamp, pointsRef,
                            new PointF(pF0.x * width, pF0.y * height),
                            new PointF(pF1.x * width, pF1.y * height),
                            size, info.pencil);
                }
            }
        }
        return strokeRenderer.getCachedFrame(segmentEditType, trackId, myTimestamp);
    }

    private void prepareAcneTracking() {
        // On low-RAM devices the detector is neither started nor fed segments.
        if (!DeviceTier.hasEnoughRamForTier()) {
            return;
        }
        // Started once; its callback requests a new frame only when the environment is a
        // PreviewDrawer.
        if (!landmarkDetector.isReady()) {
            landmarkDetector.start5();
            landmarkDetector.setCallback(() -> {
                if (env instanceof PreviewDrawer) {
                    ((PreviewDrawer) env).requestRender();
                }
            });
        }
        final RedactSegmentWrapper segments = RedactSegmentPool.getInstance().getAcneSegment();
        landmarkDetector.setSegments(segments.getSegments(), startTime);
    }

    private Texture copyImage(Texture tex) {
        // Consumes its argument: the input is released and a pooled copy of the same size is
        // returned.
        Texture rlt = glContext.obtain(tex.getWidth(), tex.getHeight());
        glContext.bindTarget(rlt);
        drawer.draw(tex.getId(), GlUtil.VERTEX_MATRIX, null);
        glContext.unbind();
        tex.release();
        return rlt;
    }

    /**
     * 清除笔刷的缓存
     */
    public void updateTracking(int myTimestamp, int trackId, int segDebugMode) {
        // Runs on the render thread after initFilters, so strokeRenderer exists before its cache
        // entry is released.
        postRender(() -> {
            initFilters();
            strokeRenderer.releaseCache(myTimestamp, trackId, segDebugMode);
        });
    }

    /**
     * 渲染某一帧的笔刷效果
     *
     * @return 渲染好笔刷效果的图片
     */
    public Texture renderSegmentMask(EyeGeometry.EyePoints eyePoints, int segsId, int faceIndex, int segType, List redactInfos, float[] point2DRef, int width, int height) {
        // Uses the cached stroke frame for the key if present. Otherwise it redraws from
        // redactInfos unless the list is empty or segType is -1, and if still nothing, returns a
        // retained blank image.
        Texture curImage;
        curImage = strokeRenderer.getCachedFrame(segsId, faceIndex, segType);
        if (curImage == null && redactInfos.size() != 0 && segType != -1) {
            curImage = drawManualStrokes(redactInfos, segsId, faceIndex, segType, width, height);
        }
        if (curImage == null || curImage.getId() <= 0) {
            return getBlankImage();
        }
        // Non-preview mode, which never touches mixRenderer, so no initFilters call is needed
        // here.
        Texture rlt = renderSegment(curImage, point2DRef, eyePoints, segType, width, height, false);
        curImage.release();
        return rlt;
    }

    @Override
    public void onSizeChanged(int width, int height, int vw, int vh) {
        super.onSizeChanged(width, height,vw, vh);
        if (nasRenderer != null) {
            nasRenderer.setSize(width, height);
        }
        if (strokeRenderer != null) {
            strokeRenderer.resize(width, height);
        }
    }

    /**
     * 美化工具的预览数据，用来获取笔刷缓存
     *
     * @param segsId   笔刷缓存的键
     * @param redactInfos 要绘制的笔刷缓存进行绘制
     */
    public Texture renderPreview(int segsId, int faceIndex, int segType, List redactInfos) {
        // Builds a preview mask at view size for one face from landmarks at currentTime. It falls
        // back to a retained blank image when the face index is out of range or cannot be copied.
        float[] point2DRef = getLandmarkPoints(currentTime);
        float[] pointsRef = new float[212];
        float[] faceRectRef = new float[4];
        if (point2DRef == null || point2DRef[0] <= faceIndex) {
            return getBlankImage();
        }
        if (!copyRegion216(point2DRef, faceIndex, pointsRef, faceRectRef)) {
            return getBlankImage();
        }
        //根据点位图需要对点位的位置进行转换
        EyeGeometry.EyePoints eyePoints = EyeGeometry.create(pointsRef, faceRectRef, viewWidth, viewHeight);

        Texture curImage = strokeRenderer.getCachedFrame(segsId, faceIndex, segType);

        if (curImage == null && redactInfos.size() != 0 && segType != -1) {
            curImage = drawManualStrokes(redactInfos, segsId, faceIndex, segType, viewWidth, viewHeight);
        }

        if (curImage == null || curImage.getId() <= 0) {
            return getBlankImage();
        }
        // Needed before renderSegment in preview mode because that path calls blendImages, which
        // uses mixRenderer.
        initFilters();
        Texture rlt = renderSegment(curImage, pointsRef, eyePoints, segType, viewWidth, viewHeight, true);
        curImage.release();
        return rlt;
    }

    @Override
    public void release() {
        super.release();
        if (diffBlender != null) {
            diffBlender.release();
            diffBlender = null;
        }
        if (drawer != null) {
            drawer.release();
            drawer = null;
        }
        if (smoothRenderer != null) {
            smoothRenderer.release();
            smoothRenderer = null;
        }
        if (eyeBagRenderer != null) {
            eyeBagRenderer.release();
            eyeBagRenderer = null;
        }

        if (nasRenderer != null) {
            nasRenderer.release();
            nasRenderer = null;
        }

        if (acneFilter != null) {
            acneFilter.release();
            acneFilter = null;
        }
        if (maskRenderer != null) {
            maskRenderer.release();
            maskRenderer = null;
        }
        if (mattePipeline != null) {
            mattePipeline.release();
            mattePipeline = null;
        }
        if (blankImage != null) {
            blankImage.release();
            blankImage = null;
        }
        if (sizeRenderer != null) {
            sizeRenderer.release();
            sizeRenderer = null;
        }
        if (blurRenderer != null) {
            blurRenderer.release();
            blurRenderer = null;
        }
        if (mixRenderer != null) {
            mixRenderer.release();
            mixRenderer = null;
        }
        if (lightRenderer != null) {
            lightRenderer.release();
            lightRenderer = null;
        }
        landmarkDetector.release();
    }

    /**
     * Idempotent lazy creation; unlike initHelpers it also creates mixRenderer.
     */
    protected void initFilters() {
        if (strokeRenderer == null) {
            strokeRenderer = new FaceTrackMaskRenderer();
            strokeRenderer.resize(viewWidth, viewHeight);
            strokeRenderer.setFrameBufferPool(glContext);
        }
        if (blurRenderer == null) {
            blurRenderer = new GaussianBlur();
        }
        if (mixRenderer == null) {
            mixRenderer = new MaskFillFilter();
        }
        if (lightRenderer == null) {
            lightRenderer = new BlendRenderer();
        }
        if (meshProcessor == null) {
            meshProcessor = new FaceMesh();
        }
    }

    /**
     * Every setter below stores its flag and then calls this, so the change shows up on the next
     * rendered frame.
     */
    public void invalidate() {
        env.requestRender();
    }

    public void setAcneEnabled(boolean acneEnabled) {
        this.acneEnabled = acneEnabled;
        invalidate();
    }

    public void setEyeBagEnabled(boolean eyeBagEnabled) {
        this.eyeBagEnabled = eyeBagEnabled;
        invalidate();
    }

    public void setHighlightEnabled(boolean highlightEnabled) {
        this.highlightEnabled = highlightEnabled;
        invalidate();
    }

    @Override
    public Texture applyEffect(Texture texture, int width, int height) {
        // The method's own retained reference is released after applyRedaction, which keeps its
        // own.
        texture = texture.retain();
        float[] landmarkPoints2D = getLandmarkPoints(currentTime);
        // Frames with no landmark data, or a face count of 0, are returned unchanged.
        if (landmarkPoints2D != null && landmarkPoints2D.length > 1 && landmarkPoints2D[0] != 0) {
            //遍历每个人脸开始绘制
            Texture t = applyRedaction(texture, width, height, landmarkPoints2D);
            texture.release();
            texture = t;
        }
        return texture;
    }

    public void setMatteEnabled(boolean matteEnabled) {
        this.matteEnabled = matteEnabled;
        invalidate();
    }

    public void setNasEnabled(boolean nasEnabled) {
        this.nasEnabled = nasEnabled;
        invalidate();
    }

    public void setSmoothEnabled(boolean smoothEnabled) {
        this.smoothEnabled = smoothEnabled;
        invalidate();

    }

    /**
     * 渲染某一帧的笔刷效果
     *
     * @param segType,   需要绘制的segment的类型
     * @param point2DRef,   landmark
     * @param pLeft,        笔刷的起点
     * @param pRight,       笔刷的终点
     * @param size,         笔刷的大小
     * @param isPencil,     是否是铅笔
     */
    public void addManualStroke(int segsId, int faceIndex, int segType, float[] point2DRef, PointF pLeft, PointF pRight, float size, boolean isPencil) {
        // Queued on the render thread behind initFilters; the key triple must match the one later
        // used by getCachedFrame.
        postRender(() -> {
            initFilters();
            strokeRenderer.render(segsId, faceIndex, segType, point2DRef, pLeft, pRight, size, isPencil);
        });
    }
}
