/*
 * Renders a text layer with a renderer taken from TextEffectPool and composites it over the input
 * frame. The text output is drawn on top of the input into a newly allocated frame, which is then
 * mixed back with the input by layer intensity. Both intermediate textures are released before the
 * blended result is returned.
 */
package app.effect2;

import app.gl4.RenderContext;
import app.gl4.Texture;
import app.gl6.GlUtil;
import app.textfx.TextEffectPool;
import texture.EffectResourceManager;

import com.welnolix.perfectme.bean.effect.layer.EffectLayerBean;
import com.welnolix.perfectme.bean.effect.layer.TextEffectLayer;

public class TextEffectRenderer extends LayerRenderer {
    public TextEffectPool rendererFactory;

    public TextEffectRenderer(EffectResourceManager effectResourceManager, RenderContext renderContext, TextEffectPool textEffectRendererFactory) {
        super(effectResourceManager, renderContext);
        this.rendererFactory = textEffectRendererFactory;
    }

    private Texture drawText(int width, int height, TextEffectLayer textEffectLayer) {
        app.textfx.TextEffectRenderer drawTextureRenderer = rendererFactory.getRenderer(textEffectLayer.program, textEffectLayer.drawer);
        drawTextureRenderer.setSize(width, height);
        drawTextureRenderer.render(textEffectLayer);

        return drawTextureRenderer.getOutput();
    }


    @Override
    Texture renderLayer(Texture input, Texture src2, Texture mask, int width, int height, EffectLayerBean layer) {
        return renderText(input, width, height, (TextEffectLayer) layer);
    }

    public Texture renderText(Texture inputTexture, int width, int height, TextEffectLayer textEffectLayer) {
        Texture drawText = drawText(width, height, textEffectLayer);
        // A null result or id -1 means no text was drawn, so the input is copied instead of
        // blended.
        if (drawText == null || drawText.getId() == -1) {
            return copyInput(inputTexture, width, height);
        }
        // The input is drawn first and the text is blended over it, so the text sits above the
        // frame in the new target.
        Texture allocFrame = allocFrame(width, height);
        this.engine.getShowFilter().draw(inputTexture.getId(), null, null);
        this.engine.getShowFilter().drawBlend(drawText.getId(), GlUtil.CUBE_MATRIX_B, null, false, true);
        flush();
        Texture applyBlendWithIntensity = applyBlendWithIntensity(inputTexture, allocFrame, width, height, textEffectLayer);
        allocFrame.release();
        drawText.release();
        return applyBlendWithIntensity;
    }
}
