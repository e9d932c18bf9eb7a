package app.effect2;

import android.text.TextUtils;

import com.welnolix.perfectme.bean.effect.layer.EffectLayerBean;
import com.welnolix.perfectme.bean.effect.layer.VideoEffectLayer;

import app.effect3.EffectLayerManager;
import app.effect3.VideoTextureItem;
import app.gl4.RenderContext;
import app.gl4.Texture;
import app.gl6.GlUtil;
import teldetec.ChromaKeyFilter;
import texture.EffectResourceManager;
import app.gl.effect2.BlendProgram;

/**
 * Blends the current frame of the layer's video over the input. It can apply a chroma key and a
 * crop first.
 */
public class VideoEffectRenderer extends LayerRenderer {

    private EffectLayerManager videoSourceProvider;

    public VideoEffectRenderer(EffectResourceManager effectResourceManager, EffectLayerManager videoSourceProvider, RenderContext renderContext) {
        super(effectResourceManager, renderContext);
        this.videoSourceProvider = videoSourceProvider;
    }

    @Override
    Texture renderLayer(Texture inputTexture, Texture texture2, Texture texture3, int i, int i2, EffectLayerBean layer) {
        return renderVideo(inputTexture, i, i2, (VideoEffectLayer) layer);
    }

    @Override
    public void release() {
        super.release();
    }

    public int cropTexture(int textureID, int crop, int videoWidth, int videoHeight, int outputWidth, int outputHeight) {
        if (crop == 1) {
            textureID = this.engine.getCropFilter().renderToTexture(textureID, videoWidth, videoHeight, outputWidth, outputHeight);
        }
        return textureID;
    }

    public Texture renderVideo(Texture inputTexture, int outputWidth, int outputHeight, VideoEffectLayer videoEffectLayer) {
        VideoTextureItem findVideoLayer = this.videoSourceProvider.findVideoLayer(videoEffectLayer);
        BlendProgram brushProgram = this.engine.getTexture(videoEffectLayer.blendMode);
        // A missing video, decoder or blend program leaves the input as it is, returned as a copy
        // so the caller still owns the result.
        if (findVideoLayer == null || findVideoLayer.decoder == null || brushProgram == null) {
            return copyInput(inputTexture, outputWidth, outputHeight);
        }
        int textureId = findVideoLayer.decoder.getTextureId();
        if (textureId == -1) {
            return copyInput(inputTexture, outputWidth, outputHeight);
        }
        Texture frameBufferPtask = null;
        if (!TextUtils.isEmpty(videoEffectLayer.chromakey)) {
            ChromaKeyFilter chromaKeyFilter = this.engine.getChromaKeyFilter();
            chromaKeyFilter.setChromakey(videoEffectLayer.chromakey);
            // The keyed frame uses the video's own size. Cropping to the output size happens only
            // after this step.
            frameBufferPtask = allocFrame(findVideoLayer.getWidth(), findVideoLayer.getHeight());
            chromaKeyFilter.render(textureId);
            flush();

            // From here on the keyed texture stands in for the decoder texture. It is released
            // only after the blend has read it.
            textureId = frameBufferPtask.getId();
        }
        textureId = cropTexture(textureId, videoEffectLayer.cropMode, findVideoLayer.getWidth(), findVideoLayer.getHeight(), outputWidth, outputHeight);
        Texture allocFrame = allocFrame(outputWidth, outputHeight);
        brushProgram.setMatrix(GlUtil.IDENTITY_MATRIX);
        // The effective strength is the layer's own intensity times its adjustable intensity. For
        // example, 0.8 × 0.5 gives 0.4.
        brushProgram.drawBlend(inputTexture.getId(), textureId, videoEffectLayer.intensity * getIntensity(videoEffectLayer));
        flush();
        if (frameBufferPtask != null) {
            frameBufferPtask.release();
        }
        return allocFrame;

    }
}
