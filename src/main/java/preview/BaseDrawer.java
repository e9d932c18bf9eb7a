/*
 * Builds a chain of image effect passes and runs video frames through it, starting from an
 * external OES texture. initAll creates the OES texture and then, through initResources, the
 * texture copier, the render context and the ordered pass list. For each frame, renderPasses
 * copies the OES texture into a new texture and feeds it through every pass in list order,
 * checking reference counts as textures move from one pass to the next. The dispatch methods
 * forward playback and seek events to every pass, and releaseAll frees the passes and GL objects.
 * Subclasses supply redraw requests and thread handling through requestRender and the abstract
 * run/post methods.
 */
package preview;

import android.opengl.GLES20;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import app.gl.TextureFormatFilter;
import app.gl4.RenderContext;
import app.gl4.Texture;
import app.gl6.GlUtil;
import com.welnolix.perfectme.util.ScreenUtil;

import app.redact2.MeldeVexRedactFilter;
import app.redact2.AutoReshapeFilter;
import app.redact2.AutoSkinColorFilter;
import app.redact2.BaseEffectFilter;
import app.redact2.BaseLandmarkFilter;
import app.redact2.BeautyRenderer;
import app.redact2.CalvaLinFilter;
import app.redact2.BodySmoothFilter;
import app.redact2.EffectRedactFilter;
import app.redact2.EyeRedactRenderer;
import app.redact2.FacePlumpRenderer;
import app.redact2.FaceRedactFilter;
import app.redact2.FaceRedactRenderer;
import app.redact2.FilterRenderer;
import app.redact2.MagnifierFilter;
import app.redact2.MakeupRedactFilter;
import app.redact2.ManualSlimFaceFilter;
import app.redact2.MaskBlendFilter;
import app.redact2.OffsetTextureFilter;
import app.redact2.OverlayFilter;
import app.redact2.RedactRenderFilter;
import app.redact2.ShrinkRedactFilter;
import app.redact2.ToningFilter;
import app.redact2.OutlineFilter;
import app.redact2.RedactMaskFilter;

public abstract class BaseDrawer implements GlRenderer {
    /**
     * Draws the OES texture into whatever target glCore has bound; it is created in initResources
     * and released and nulled in releaseAll.
     */
    protected TextureFormatFilter executor;
    /**
     * Supplies the textures the passes render into (obtainCompact) and binds and unbinds render
     * targets; it is trimmed after each full chain run and released, but not nulled, in
     * releaseAll.
     */
    protected RenderContext glCore;
    /**
     * Set true by addDefaultPasses and initAll and false by releaseAll. While it is false,
     * renderPasses only asks for a redraw and initAll rebuilds everything.
     */
    protected boolean initialized;
    /**
     * Output size handed to every pass; it is written only inside the setSize task on the encode
     * thread.
     */
    protected int width;
    protected int height;
    /**
     * Full surface size; renderPasses uses it for the viewport it clears while isReady() is false.
     */
    protected int bufferWidth;
    protected int bufferHeight;
    /**
     * When true, renderPasses skips the chain and sends the copied frame straight to
     * redactRenderFilter; setFlipY changes it on the encode thread.
     */
    private boolean flipY;
    /**
     * Texture coordinate transform used when copying the OES frame; PreviewDrawer.onTextureReady
     * refreshes it from the SurfaceTexture before each render.
     */
    protected float[] transformMatrix = new float[16];
    /**
     * GL id of the external frame texture, or -1 while none exists; ensureTexture creates it and
     * releaseTexture deletes it.
     */
    protected int oesTexture = -1;

    /**
     * Deletes the texture once and resets the id to -1, so ensureTexture can create a new one
     * after a release.
     */
    private void releaseTexture() {
        if (oesTexture != -1) {
            GlUtil.deleteTexture(oesTexture);
            oesTexture = -1;
        }
    }

    /**
     * Copies the current frame into a new width×height texture by drawing oesTexture through
     * executor with transformMatrix. The caller owns one reference to the result and must release
     * it.
     */
    private Texture createFramebuffer(int width, int height) {
        Texture texture = glCore.obtainCompact(width, height);
        glCore.bindTarget(texture);
        executor.draw(oesTexture, GlUtil.identityMatrix, transformMatrix);
        glCore.unbind();
        return texture;
    }

    /**
     * Appends in call order, which is the order renderPasses runs the passes.
     */
    private void addPass(BaseEffectFilter pass) {
        passes.add(pass);
    }

    /**
     * Switches the overlay only when its current state (tickFrame) differs from the request, and
     * does the switch on the encode thread. The null check is repeated inside the task because
     * releaseAll can null overlayFilter before the task runs.
     */
    public void setPassEnabled(boolean enabled) {
        if (overlayFilter != null && overlayFilter.tickFrame() != enabled) {
            postToEncodeThread(() -> {
                if (overlayFilter == null) {
                    return;
                }
                overlayFilter.setEnabledAndCopyAssets(enabled);
            });
        }
    }

    /**
     * Hook for subclasses to hold back rendering; the base version reports ready.
     */
    protected boolean isReady() {
        return true;
    }

    /**
     * The early exits are tried in this order: not initialized (ask for a redraw), not ready
     * (clear the buffer-sized viewport), flipY (run only the redact render pass), and overlay
     * output available (send that output to the redact render pass). Otherwise the full chain
     * runs.
     */
    public void renderPasses(int width, int height) {
        if (!initialized) {
            requestRender();
            return;
        }
        if (!isReady()) {
            GLES20.glViewport(0, 0, bufferWidth, bufferHeight);
            ScreenUtil.clearScreen();
            return;
        }
        if (flipY) {
            Texture input = createFramebuffer(width, height);
            Texture output = redactRenderFilter.applyEffect(input, width, height);
            // As in the main loop, this method releases both the copied input and the pass output.
            input.release();
            output.release();
            return;
        }
        // tickFrame() is read here as the overlay's enabled state, the same value setPassEnabled
        // compares against.
        if (overlayFilter != null && overlayFilter.tickFrame() &&
                overlayFilter.hasOutput()) {
            Texture output = overlayFilter.getOutput();
            getRedactRenderFilter()
                    .applyEffect(output, width, height)
                    .release();
            return;
        }
        glCore.clear();

        Texture input = createFramebuffer(width, height);
        // Each output becomes the next input, so after the loop input holds the last pass's
        // output.
        for (final BaseEffectFilter pass : (List<BaseEffectFilter>) passes) {
            // Reference count before the pass, used to check how the pass treated its input.
            int retain = input.getRefCount();
            Texture output = pass.applyEffect(input, width, height);
            // A pass that returns its input must add one reference to it. For example, a count of
            // 1 before and 2 after is released back to 1 and handed on. If the count is still 1,
            // the error is logged and no release is done, so the texture is not freed under the
            // next pass.
            if (input.equals(output)) {
                if (output.getRefCount() < ++retain) {
                    Log.e("Drawer", "!!! FBOAdapter 输入输出为相同纹理时，需要retain+1，请修改#" + pass.getClass().getName());
                } else {
                    input.release();
                }
            } else {
                // A pass that returns a new texture must leave the input count as it found it. A
                // higher count is logged as a possible leak and a lower one as a release inside
                // the pass; in every case the input is then released.
                if (input.getRefCount() > retain) {
                    Log.e("Drawer", "!!! FBOAdapter 输入纹理可能存在内存泄漏，请检查#" + pass.getClass().getName());
                } else if (input.getRefCount() < retain) {
                    Log.e("Drawer", "!!! FBOAdapter 输入纹理在pass内被释放了，请检查#" + pass.getClass().getName());
                }
                input.release();
            }
            input = output;
        }
        // Drops this method's reference to the final output before trimming the render context.
        input.release();
        glCore.trim();
    }

    /**
     * Creates the texture only when none exists, so repeated calls keep the same id.
     */
    protected void ensureTexture() {
        if (oesTexture == -1) {
            oesTexture = GlUtil.createLinearTexture();
        }
    }

    /**
     * Ordered pass list filled by addDefaultPasses and initResources; it is a raw type, so each
     * loop casts it to List<BaseEffectFilter>.
     */
    private final List passes = new ArrayList<>(8);
    /**
     * Named references to individual passes, assigned by addDefaultPasses and initResources to the
     * instances they add to passes.
     */
    private MeldeVexRedactFilter meldeVexRedactFilter;
    private AutoReshapeFilter autoReshapeFilter;
    private BeautyRenderer beautyRenderer;
    private CalvaLinFilter calvaLinFilter;
    private EffectRedactFilter effectRedactFilter;
    private EyeRedactRenderer eyeRedactRenderer;
    private FaceRedactRenderer faceRedactRenderer;
    private FacePlumpRenderer facePlumpRenderer;
    private FilterRenderer filterRenderer;
    private FaceRedactFilter faceRedactFilter;
    private MagnifierFilter magnifierFilter;
    private MakeupRedactFilter makeupRedactFilter;
    private ManualSlimFaceFilter manualSlimFaceFilter;
    private MaskBlendFilter maskBlendFilter;
    private AutoSkinColorFilter autoSkinColorFilter;
    private RedactRenderFilter redactRenderFilter;
    private BodySmoothFilter bodySmoothFilter;
    private ShrinkRedactFilter shrinkRedactFilter;
    private ToningFilter toningFilter;
    private OverlayFilter overlayFilter;
    private OffsetTextureFilter offsetTextureFilter;

    /**
     * Each getter creates its object on first use if the field is still null. addDefaultPasses and
     * initResources assign fresh instances regardless, so an object fetched before initialization
     * is not the one placed in passes.
     */
    public MeldeVexRedactFilter getFrameCache() {
        if (meldeVexRedactFilter == null) {
            meldeVexRedactFilter = new MeldeVexRedactFilter(this);
        }
        return meldeVexRedactFilter;
    }

    public AutoReshapeFilter getAutoReshapeFilter() {
        if (autoReshapeFilter == null) {
            autoReshapeFilter = new AutoReshapeFilter(this);
        }
        return autoReshapeFilter;
    }

    public BeautyRenderer getBeautyRenderer() {
        if (beautyRenderer == null) {
            beautyRenderer = new BeautyRenderer(this);
        }
        return beautyRenderer;
    }

    public CalvaLinFilter getCalvaLinFilter() {
        if (calvaLinFilter == null) {
            calvaLinFilter = new CalvaLinFilter(this);
        }
        return calvaLinFilter;
    }

    public EffectRedactFilter getEffectRedactFilter() {
        if (effectRedactFilter == null) {
            effectRedactFilter = new EffectRedactFilter(this);
        }
        return effectRedactFilter;
    }

    public EyeRedactRenderer getEyeRedactRenderer() {
        if (eyeRedactRenderer == null) {
            eyeRedactRenderer = new EyeRedactRenderer(this);
        }
        return eyeRedactRenderer;
    }

    public FaceRedactRenderer getFaceRedactRenderer() {
        if (faceRedactRenderer == null) {
            faceRedactRenderer = new FaceRedactRenderer(this);
        }
        return faceRedactRenderer;
    }

    public FacePlumpRenderer getFacePlumpRenderer() {
        if (facePlumpRenderer == null) {
            facePlumpRenderer = new FacePlumpRenderer(this);
        }
        return facePlumpRenderer;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public FilterRenderer getFilterRenderer() {
        if (filterRenderer == null) {
            filterRenderer = new FilterRenderer(this);
        }
        return filterRenderer;
    }

    public MagnifierFilter getMagnifierFilter() {
        if (magnifierFilter == null) {
            magnifierFilter = new MagnifierFilter(this);
        }
        return magnifierFilter;
    }

    public MakeupRedactFilter getMakeupRedactFilter() {
        if (makeupRedactFilter == null) {
            makeupRedactFilter = new MakeupRedactFilter(this);
        }
        return makeupRedactFilter;
    }

    public ManualSlimFaceFilter getManualSlimFaceFilter() {
        if (manualSlimFaceFilter == null) {
            manualSlimFaceFilter = new ManualSlimFaceFilter(this);
        }
        return manualSlimFaceFilter;
    }

    public MaskBlendFilter getMaskBlendFilter() {
        if (maskBlendFilter == null) {
            maskBlendFilter = new MaskBlendFilter(this);
        }
        return maskBlendFilter;
    }

    public RedactRenderFilter getRedactRenderFilter() {
        if (redactRenderFilter == null) {
            redactRenderFilter = new RedactRenderFilter(this);
        }
        return redactRenderFilter;
    }

    public ShrinkRedactFilter getShrinkRedactFilter() {
        if (shrinkRedactFilter == null) {
            shrinkRedactFilter = new ShrinkRedactFilter(this);
        }
        return shrinkRedactFilter;
    }

    public FaceRedactFilter getFaceRedactFilter() {
        if (faceRedactFilter == null) {
            faceRedactFilter = new FaceRedactFilter(this);
        }
        return faceRedactFilter;
    }

    public AutoSkinColorFilter getAutoSkinColorFilter() {
        if (autoSkinColorFilter == null) {
            autoSkinColorFilter = new AutoSkinColorFilter(this);
        }
        return autoSkinColorFilter;
    }

    public BodySmoothFilter getBodySmoothFilter() {
        if (bodySmoothFilter == null) {
            bodySmoothFilter = new BodySmoothFilter(this);
        }
        return bodySmoothFilter;
    }

    public ToningFilter getToningFilter() {
        if (toningFilter == null) {
            toningFilter = new ToningFilter(this);
        }
        return toningFilter;
    }

    @Override
    public RenderContext getConfig() {
        return glCore;
    }

    public OffsetTextureFilter getOffsetTextureFilter() {
        if (offsetTextureFilter == null) {
            offsetTextureFilter = new OffsetTextureFilter(this);
        }
        return offsetTextureFilter;
    }

    /**
     * Builds the chain in the order renderPasses runs it. effectRedactFilter itself is not added;
     * its two inner mode filters are, both bound to the same outer instance, one near the start
     * and one near the end. It must therefore be created before either of them.
     */
    protected void addDefaultPasses() {
        addPass(new RedactMaskFilter(this));
        addPass(new OutlineFilter(this));
        effectRedactFilter = new EffectRedactFilter(this);
        addPass(effectRedactFilter.new FirstModeFilter(this));

        addPass(autoSkinColorFilter = new AutoSkinColorFilter(this));
        addPass(makeupRedactFilter = new MakeupRedactFilter(this));

        addPass(beautyRenderer = new BeautyRenderer(this));

        addPass(faceRedactFilter = new FaceRedactFilter(this));
        addPass(bodySmoothFilter = new BodySmoothFilter(this));

        addPass(faceRedactRenderer = new FaceRedactRenderer(this));
        addPass(eyeRedactRenderer = new EyeRedactRenderer(this));
        addPass(facePlumpRenderer = new FacePlumpRenderer(this));
        addPass(shrinkRedactFilter = new ShrinkRedactFilter(this));
        addPass(calvaLinFilter = new CalvaLinFilter(this));
        addPass(meldeVexRedactFilter = new MeldeVexRedactFilter(this));
        addPass(autoReshapeFilter = new AutoReshapeFilter(this));
        addPass(toningFilter = new ToningFilter(this));
        addPass(filterRenderer = new FilterRenderer(this));
        addPass(manualSlimFaceFilter = new ManualSlimFaceFilter(this));

        addPass(effectRedactFilter.new SecondModeFilter(this));
        addPass(overlayFilter = new OverlayFilter(this));
        addPass(maskBlendFilter = new MaskBlendFilter(this));
        addPass(offsetTextureFilter = new OffsetTextureFilter(this));
        initialized = true;
    }

    /**
     * Creates the copier and render context before the passes are built, then appends the redact
     * render and magnifier passes after the defaults so they run last.
     */
    protected void initResources() {
        executor = new TextureFormatFilter();
        glCore = new RenderContext();
        addDefaultPasses();
        addPass(redactRenderFilter = new RedactRenderFilter(this));
        addPass(magnifierFilter = new MagnifierFilter(this));
    }

    /**
     * Calls onSeek on every pass; PreviewDrawer calls it from onPositionSync.
     */
    public void dispatchDecode(long frame) {
        for (final BaseEffectFilter processor : (List<BaseEffectFilter>) passes) {
            processor.onSeek(frame);
        }
    }

    /**
     * Returns a fresh texture already bound as the render target; it stays bound until flushGl or
     * another bind changes the target.
     */
    @Override
    public Texture createSurface(int width, int height) {
        Texture texture = glCore.obtainCompact(width, height);
        glCore.bindTarget(texture);
        return texture;
    }

    /**
     * Calls onPlayTick on every pass; PreviewDrawer.onProgress drives it.
     */
    public void dispatchRange(long frame, long start, long end, long duration) {
        for (final BaseEffectFilter processor : (List<BaseEffectFilter>) passes) {
            processor.onPlayTick(frame, start, end, duration);
        }
    }

    /**
     * Calls onPlayTickSync on every pass; PreviewDrawer.onSeekDecoded passes the four values after
     * startTimeUs.
     */
    public void dispatchMeta(long start, long end, long size, long video) {
        for (final BaseEffectFilter processor : (List<BaseEffectFilter>) passes) {
            processor.onPlayTickSync(start, end, size, video);
        }
    }

    /**
     * Calls onTimeSync on every pass; PreviewDrawer calls it from onSeekStart.
     */
    public void dispatchTick(long offset) {
        for (final BaseEffectFilter processor : (List<BaseEffectFilter>) passes) {
            processor.onTimeSync(offset);
        }
    }

    /**
     * Calls onRefresh on every pass; PreviewDrawer calls it from onPlayStart.
     */
    public void dispatchSeekDone() {
        for (final BaseEffectFilter processor : (List<BaseEffectFilter>) passes) {
            processor.onRefresh();
        }
    }

    /**
     * Frees the frame texture, the copier and every pass, then empties the list so that a later
     * initAll starts from scratch. overlayFilter is also released directly and nulled, so
     * setPassEnabled and the overlay branch of renderPasses skip it afterwards.
     */
    protected void releaseAll() {
        releaseTexture();
        if (executor != null) {
            executor.release();
            executor = null;
        }
        for (final BaseEffectFilter processor : (List<BaseEffectFilter>) passes) {
            processor.release();
        }
        passes.clear();
        if (overlayFilter != null) {
            overlayFilter.release();
            overlayFilter = null;
        }
        if (glCore != null) {
            glCore.release();
        }
        initialized = false;
    }

    /**
     * Initializes once: the frame texture is created before initResources builds the passes. A
     * second call does nothing until releaseAll clears initialized.
     */
    protected void initAll() {
        if (this.initialized) {
            return;
        }
        ensureTexture();
        initResources();
        this.initialized = true;
    }

    /**
     * Uses the same size for pass output and buffer; PreviewDrawer overrides this with a cropped
     * output size.
     */
    public void onViewportChanged(int width, int height) {
        setSize(width, height, width, height);
    }

    /**
     * Stores all four sizes and notifies every pass inside one task on the encode thread, so the
     * fields and the pass sizes change together relative to other tasks on that thread.
     */
    public void setSize(int width, int height, int bufferWidth, int bufferHeight) {
        postToEncodeThread(() -> {
            BaseDrawer.this.width = width;
            BaseDrawer.this.height = height;
            BaseDrawer.this.bufferWidth = bufferWidth;
            BaseDrawer.this.bufferHeight = bufferHeight;
            for (final BaseEffectFilter processor : (List<BaseEffectFilter>) passes) {
                processor.onSizeChanged(width, height, bufferWidth, bufferHeight);
            }
        });
    }

    /**
     * Calls onAttach on every pass; PreviewDrawer.runAfterRender runs it on the renderer thread.
     */
    public void dispatchRender() {
        for (final BaseEffectFilter processor : (List<BaseEffectFilter>) passes) {
            processor.onAttach();
        }
    }

    /**
     * Sends the current time to every pass. PreviewDrawer calls it for decoded frames, from
     * shouldRender and after seeks.
     */
    public void dispatchPosition(long offset) {
        for (final BaseEffectFilter processor : (List<BaseEffectFilter>) passes) {
            processor.setCurrentTime(offset);
        }
    }

    /**
     * Asks the subclass to schedule a redraw; renderPasses calls it while not yet initialized.
     */
    public abstract void requestRender();

    /**
     * A pass asking for a redraw.
     */
    @Override
    public void onRelease() {
        requestRender();
    }

    /**
     * The flag is written on the encode thread, where PreviewDrawer also requests a render after
     * the task.
     */
    public void setFlipY(boolean flipY) {
        runOnEncodeThread(() -> BaseDrawer.this.flipY = flipY);
    }

    /**
     * Calls setStartTime on every pass; PreviewDrawer calls it each time a data source is set
     * through setDataSource or setDataSourcePath.
     */
    protected void dispatchAudio(long offset) {
        for (final BaseEffectFilter processor : (List<BaseEffectFilter>) passes) {
            processor.setStartTime(offset);
        }
    }

    /**
     * Unbinds whatever target glCore has bound, such as the one left by createSurface.
     */
    public void flushGl() {
        glCore.unbind();
    }

    /**
     * Only BaseLandmarkFilter passes receive the flag; the others are untouched.
     */
    public void setLooping(boolean loop) {
        for (final BaseEffectFilter processor : (List<BaseEffectFilter>) passes) {
            if (processor instanceof BaseLandmarkFilter) {
                ((BaseLandmarkFilter) processor).setVideo(loop);
            }
        }
    }

    /**
     * Enables or disables effectRedactFilter, whose two inner mode filters sit in the chain; it
     * does nothing before the passes exist.
     */
    public void setCacheEnabled(boolean enabled) {
        if (effectRedactFilter != null) {
            effectRedactFilter.setEnabled(enabled);
        }
    }

    /**
     * Subclasses supply the threads. PreviewDrawer hands all three helpers to its GlRenderHandler
     * through runOnThread.
     */
    @Override
    public abstract void runOnGlThread(Runnable runnable);

    @Override
    public abstract void runOnEncodeThread(Runnable runnable);

    @Override
    public abstract void postToEncodeThread(Runnable runnable);
}
