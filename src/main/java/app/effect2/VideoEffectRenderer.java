/*
 * Blends the current frame of a video layer over the input using the layer's blend program. The
 * decoder texture may be chroma-keyed into a frame at the video's size and may be cropped to the
 * output size. It is then drawn together with the input into a new output frame at the layer's
 * intensity. A missing video item, decoder or blend program, or a texture id of -1, falls back to
 * a copy of the input.
 */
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

public class VideoEffectRenderer extends LayerRenderer {

    private EffectLayerManager videoSourceProvider;

    public VideoEffectRenderer(EffectResourceManager effectResourceManager, EffectLayerManager videoSourceProvider, RenderContext renderContext) {
        super(effectResourceManager, renderContext);
        this.videoSourceProvider = videoSourceProvider;
    }

    @Override
    Texture renderLayer(Texture inputTexture, Texture src2, Texture mask, int width, int height, EffectLayerBean layer) {
        return renderVideo(inputTexture, width, height, (VideoEffectLayer) layer);
    }

    @Override
    public void release() {
        super.release();
    }

    public int cropTexture(int textureID, int crop, int videoWidth, int videoHeight, int outputWidth, int outputHeight) {
        // Only crop mode 1 renders through the crop filter; any other mode returns the texture id
        // unchanged.
        if (crop == 1) {
            textureID = this.engine.getCropFilter().renderToTexture(textureID, videoWidth, videoHeight, outputWidth, outputHeight);
        }
        return textureID;
    }

    public Texture renderVideo(Texture inputTexture, int outputWidth, int outputHeight, VideoEffectLayer videoEffectLayer) {
        VideoTextureItem videoItem = this.videoSourceProvider.findVideoLayer(videoEffectLayer);
        BlendProgram blendProgram = this.engine.getTexture(videoEffectLayer.blendMode);
        if (videoItem == null || videoItem.decoder == null || blendProgram == null) {
            return copyInput(inputTexture, outputWidth, outputHeight);
        }
        int textureId = videoItem.decoder.getTextureId();
        if (textureId == -1) {
            return copyInput(inputTexture, outputWidth, outputHeight);
        }
        Texture keyedFrame = null;
        if (!TextUtils.isEmpty(videoEffectLayer.chromakey)) {
            ChromaKeyFilter chromaKeyFilter = this.engine.getChromaKeyFilter();
            chromaKeyFilter.setChromakey(videoEffectLayer.chromakey);
            keyedFrame = allocFrame(videoItem.getWidth(), videoItem.getHeight());
            chromaKeyFilter.render(textureId);
            // The keying draw is flushed before its frame's id replaces the decoder's, so later
            // passes read the completed key. The keyed frame is released only after the final
            // blend.
            flush();

            textureId = keyedFrame.getId();
        }
        textureId = cropTexture(textureId, videoEffectLayer.cropMode, videoItem.getWidth(), videoItem.getHeight(), outputWidth, outputHeight);
        Texture output = allocFrame(outputWidth, outputHeight);
        blendProgram.setMatrix(GlUtil.IDENTITY_MATRIX);
        // The layer's own intensity is multiplied by getIntensity; for example, 0.8 and 0.5 give
        // 0.4.
        blendProgram.drawBlend(inputTexture.getId(), textureId, videoEffectLayer.intensity * getIntensity(videoEffectLayer));
        flush();
        if (keyedFrame != null) {
            keyedFrame.release();
        }
        return output;

    }
}
