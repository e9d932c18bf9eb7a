/*
 * Owns an ordered list of render passes and drives each frame through them, handing every pass the
 * texture produced by the one before. init builds the shared RenderContext pool and the passes
 * once. processFrame runs the passes with pool.clear before the loop and pool.trim after it.
 * processFrameWithRotation first tells BaseFilter passes when the rotation changed. onSizeChanged
 * forwards sizes to every pass, releaseAll tears everything down, and the enable setters post
 * their changes through postToEncodeThread.
 */
package app.camera;

import app.gl4.RenderContext;
import app.gl4.Texture;
import app.gl6.GlUtil;
import app.redact2.BaseEffectFilter;
import app.util2.DeviceTier;
import app.util6.Assertions;
import camera.control.TransformMatrices;
import preview.GlRenderer;

import java.util.ArrayList;
import java.util.List;

public abstract class FilterChain implements GlRenderer {
    /**
     * Holds the passes in the order init adds them, which is also the order they run in. Elements
     * are cast to BaseEffectFilter when used, so only such filters may be added.
     */
    protected final List passes = new ArrayList(8);
    protected boolean initialized;
    protected RenderContext pool;
    protected int width;
    protected int height;
    protected int viewWidth;
    protected int viewHeight;
    protected TexturePass oesPass;
    private EffectParams blendPass;
    private CropPass cropPass;
    private RecordPass recordPass;
    private SoftenFilter softenFilter;
    private IrisProcessor irisProcessor;
    private LutPass lutPass;
    private EffectLayerFilter maskPass;
    private EffectLayerFilter.SubLayerFilter subLayerFilter;
    private MakeupFilter makeupFilter;
    private FaceReshapeFilter faceReshapeFilter;
    private ShapeWarpFilter shapeWarpFilter;
    private final TransformMatrices transformMatrices = new TransformMatrices();

    private void addPass(BaseEffectFilter filter) {
        this.passes.add(filter);
    }

    @Override
    public RenderContext getConfig() {
        return pool;
    }

    @Override
    public Texture createSurface(int width, int height) {
        // Takes a pooled texture of the requested size and binds it as the render target before
        // returning it.
        Texture texture = pool.obtainCompact(width, height);
        pool.bindTarget(texture);
        return texture;
    }

    public boolean processFrame(int materialWidth, int materialHeight) {
        GlUtil.clearScreen();
        // The screen is cleared even when this returns false. So an uninitialized chain, or a zero
        // or negative material size, still yields a cleared frame.
        if (!initialized || materialWidth <= 0 || materialHeight <= 0) {
            return false;
        }
        pool.clear();
        Texture input = null;
        // 依次执行各个pass
        for (Object pass : passes) {
            Texture output = ((BaseEffectFilter) pass).applyEffect(input, materialWidth, materialHeight);
            if (input != null) {
                input.release();
            }
            input = output;
        }
        if (input != null) {
            input.release();
        }
        pool.trim();
        return true;
    }

    public boolean processFrameWithRotation(int materialWidth, int materialHeight, int rotation) {
        // 旋转变化时通知各个pass
        int lastRotation = transformMatrices.getFixedMode();
        transformMatrices.setRotation(rotation);
        if (lastRotation != rotation) {
            for (Object pass : passes) {
                if (pass instanceof BaseFilter) {
                    BaseFilter filter = (BaseFilter) pass;
                    filter.onViewportChanged(materialWidth, materialHeight, rotation);
                }
            }
        }
        return processFrame(materialWidth, materialHeight);
    }

    public SoftenFilter getLutPass() {
        SoftenFilter filter = softenFilter;
        if (filter == null) {
            // A missing pass trips the assertion. The fallback instance built here is not added to
            // passes, so processFrame never runs it.
            Assertions.assertTrueMsg(false, "不应为空");
            filter = new SoftenFilter(this);
        }
        return filter;
    }

    public EffectParams getBlendPass() {
        EffectParams filter = blendPass;
        if (filter == null) {
            Assertions.assertTrueMsg(false, "不应为空");
            filter = new EffectParams(this);
        }
        return filter;
    }

    public CropPass getCropPass() {
        CropPass filter = cropPass;
        if (filter == null) {
            Assertions.assertTrueMsg(false, "不应为空");
            filter = new CropPass(this);
        }
        return filter;
    }

    public EffectLayerFilter getMaskPass() {
        EffectLayerFilter filter = maskPass;
        if (filter == null) {
            Assertions.assertTrueMsg(false, "不应为空");
            filter = new EffectLayerFilter(this);
        }
        return filter;
    }

    public TexturePass getOesPass() {
        TexturePass filter = oesPass;
        if (filter == null) {
            Assertions.assertTrueMsg(false, "不应为空");
            filter = new TexturePass(this);
        }
        return filter;
    }

    public int getTextureId() {
        // Reads oesPass directly, so init must have run and releaseAll must not have cleared it
        // yet.
        return oesPass.getTextureId();
    }

    public RecordPass getRecordPass() {
        RecordPass filter = recordPass;
        if (filter == null) {
            Assertions.assertTrueMsg(false, "不应为空");
            filter = new RecordPass(this);
        }
        return filter;
    }

    protected TransformMatrices getGlStateHolder() {
        return this.transformMatrices;
    }

    protected void releaseAll() {
        if (oesPass != null) {
            oesPass.release();
            oesPass = null;
        }
        for (Object pass : passes) {
            ((BaseEffectFilter) pass).release();
        }
        passes.clear();
        if (pool != null) {
            pool.release();
        }
        // Cleared so that a later init call rebuilds the pool and all passes.
        initialized = false;
    }

    protected void init() {
        // Stops repeated calls from building a second pool and a second set of passes.
        if (initialized) {
            return;
        }

        pool = new RenderContext();
        // The source pass comes first and CropPass and RecordPass come last; processFrame follows
        // this order exactly.
        addPass(oesPass = new TexturePass(this));
        addPass(irisProcessor = new IrisProcessor(this));
        addPass(blendPass = new EffectParams(this));
        addPass(lutPass = new LutPass(this));
        addPass(maskPass = new EffectLayerFilter(this));
        addPass(faceReshapeFilter = new FaceReshapeFilter(this));
        addPass(makeupFilter = new MakeupFilter(this));
        addPass(shapeWarpFilter = new ShapeWarpFilter(this));
        // SubLayerFilter is an inner class created from maskPass, so maskPass must already exist
        // here.
        addPass(this.subLayerFilter = maskPass.new SubLayerFilter(this));
        addPass(softenFilter = new SoftenFilter(this));
        addPass(cropPass = new CropPass(this));
        addPass(recordPass = new RecordPass(this));

        // Starts with hasLut false: LutPass is enabled, and the landmark-based passes depend on
        // the device check.
        applyEnabledState(false);
        initialized = true;
    }

    protected void onSizeChanged(int inputWidth, int inputHeight, int outWidth, int outHeight) {
        this.width = inputWidth;
        this.height = inputHeight;
        this.viewWidth = outWidth;
        this.viewHeight = outHeight;
        for (Object pass : passes) {
            ((BaseEffectFilter) pass).onSizeChanged(
                    width, height, outWidth, outHeight);
        }
    }

    public void setLutEnabled(boolean apply) {
        // Runs through postToEncodeThread. Every LandmarkFilter in passes, which includes LutPass,
        // gets the same bypass flag.
        postToEncodeThread(() -> {
            for (Object pass : passes) {
                if (pass instanceof LandmarkFilter) {
                    ((LandmarkFilter) pass).setBypassed(apply);
                }
            }
        });
    }

    public void setBlendEnabled(boolean apply) {
        postToEncodeThread(() -> {
            applyEnabledState(apply);
        });
    }

    public void applyEnabledState(boolean hasLut) {
        // The landmark passes are enabled only when DeviceTier.hasAtLeast6GbRam() is true and
        // hasLut is false. Passing hasLut true disables them and LutPass on any device.
        boolean hasLandmark = DeviceTier.hasAtLeast6GbRam() && !hasLut;
        maskPass.setEnabled(hasLandmark);
        subLayerFilter.setEnabled(hasLandmark);
        faceReshapeFilter.setEnabled(hasLandmark);
        shapeWarpFilter.setEnabled(hasLandmark);
        makeupFilter.setEnabled(hasLandmark);
        lutPass.setEnabled(!hasLut);
    }
}
