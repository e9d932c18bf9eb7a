package render2;

import android.opengl.GLES20;
import android.text.TextUtils;

import com.welnolix.perfectme.bean.effect.layer.StickerEffectLayer;

import app.gl.effect2.BlendProgram;
import app.effect2.StickerRenderer;
import app.gl4.Texture;
import app.gl6.GlUtil;
import texture.EffectResourceManager;

public class StickerLayerRenderer extends BaseLayerRenderer {
    private EffectResourceManager factory;

    public StickerLayerRenderer(StickerRenderer stickerRenderer, EffectResourceManager effectResourceManager) {
        super(stickerRenderer);
        this.factory = effectResourceManager;
    }

    /**
     * Only layers with a segmentation path and the "kiss" program go through the extra pass; all
     * others get processed back unchanged.
     */
    private Texture applyKissEffect(Texture input, Texture processed, Texture segmentMask, StickerEffectLayer stickerLayer) {
        if (!TextUtils.isEmpty(stickerLayer.segmentPath)) {
            String program = stickerLayer.program;

            if ("kiss".equals(program)) {
                // The pass writes into a fresh frame, so processed is released here and result
                // takes its place as the output.
                Texture result = this.createTexture(input.getWidth(), input.getHeight());
                this.factory.getMaskBlendFilter().blend(processed.getId(), input.getId(), segmentMask.getId());
                this.flushEngine();
                processed.release();
                return result;
            }
        }
        return processed;
    }

    private void dispatchLayer(Texture target, Texture input, int width, int height, StickerEffectLayer stickerLayer) {
        int landmarkType = stickerLayer.landmarkType;

        // Landmark types 2 and 6 need face data; without it nothing is drawn and the target stays
        // cleared.
        if (landmarkType == 2 || landmarkType == 6) {
            if (stickerLayer.faceLandmarks == null) {
                return;
            }
        }

        // Layers that carry landmarks and a named program other than "config" use the landmark
        // renderer and skip the table below.
        if (stickerLayer.faceLandmarks != null && !TextUtils.isEmpty(stickerLayer.program) && !TextUtils.equals("config", stickerLayer.program)) {
            this.factory.getLayerFitter().drawFaceLandmarksDefault(target, stickerLayer.program, width, height, stickerLayer);
            return;
        }

        String program = stickerLayer.program;

        // Map the program name to a render routine index
        byte type = -1;
        switch (program == null ? "" : program) {
            case "time_4_1": type = 2; break;
            case "worldcup_2_01": type = 41; break;
            case "custom_fit": type = 49; break;
            case "halloween_02_3": type = 23; break;
            case "halloween_02_4": type = 24; break;
            case "config": type = 50; break;
            case "fitBot": type = 37; break;
            case "fitTop": type = 16; break;
            case "ramadan_03_01": type = 30; break;
            case "ramadan_04_02": type = 31; break;
            case "fitLeft": type = 39; break;
            case "fitRight": type = 40; break;
            case "xmas_1_1": type = 29; break;
            case "xmas_1_2": type = 28; break;
            case "32_2": type = 7; break;
            case "hair": type = 6; break;
            case "pv_2": type = 11; break;
            case "pv_3": type = 12; break;
            case "st_1": type = 8; break;
            case "st_2": type = 9; break;
            case "sv_1": type = 14; break;
            case "sv_2": type = 15; break;
            case "151_1": type = 0; break;
            case "151_2": type = 1; break;
            case "151_3": type = 3; break;
            case "151_4": type = 4; break;
            case "151_5": type = 5; break;
            case "fitXY": type = 13; break;
            case "ins_plog1_3": type = 42; break;
            case "ins_plog1_4": type = 43; break;
            case "ins_plog1_5": type = 44; break;
            case "ins_plog2_3": type = 45; break;
            case "ins_plog2_4": type = 46; break;
            case "ins_plog2_5": type = 47; break;
            case "ins_plog2_6": type = 48; break;
            case "fitOffset": type = 51; break;
            case "cropBot": type = 38; break;
            case "centerCrop": type = 52; break;
            case "lu_260_a0_1": type = 32; break;
            case "lu_260_a1_1": type = 35; break;
            case "lu_260_a1_2": type = 36; break;
            case "lu_260_a1_4": type = 33; break;
            case "lu_260_a1_5": type = 34; break;
            case "travel_1": type = 10; break;
            case "heart_01_3": type = 17; break;
            case "heart_02_1": type = 18; break;
            case "heart_02_2": type = 19; break;
            case "heart_02_3": type = 20; break;
            case "heart_03_1": type = 22; break;
            case "heart_03_3": type = 21; break;
            case "ios16_1": type = 25; break;
            case "ios16_2": type = 26; break;
            case "ios16_3": type = 27; break;
            default: type = -1; break;
        }
        // Cases written as characters are still the byte values from the table above: '\f' is 12,
        // ' ' is 32, '!' is 33 and so on up to '3', which is 51. Keep both switches in step when
        // adding a program.
        // The fitter's placement routines carry no program names and no sticker configs are in
        // the tree, so the programs below marked "a guess" were paired by group size and drawing
        // (pairs of one formula, the three 1242x2208 pieces for ios16, the clear/no-blend group
        // beside time_4_1 for 151), with the order inside a group by declaration.
        switch (type) {
            case 0:
                // placement routine chosen by clear/no-blend group, as time_4_1: a guess
                this.factory.getLayerFitter().drawTopBand(target, width, height, stickerLayer);
                return;
            case 1:
                // placement routine chosen by clear/no-blend group, as time_4_1: a guess
                this.factory.getLayerFitter().drawBottomBand(target, width, height, stickerLayer);
                return;
            case 2:
                this.factory.getLayerFitter().drawAboveAnchor(target, width, height, stickerLayer);
                return;
            case 3:
                // placement routine chosen by clear/no-blend group, as time_4_1: a guess
                this.factory.getLayerFitter().drawTopLower(target, width, height, stickerLayer);
                return;
            case 4:
                // placement routine chosen by clear/no-blend group, as time_4_1: a guess
                this.factory.getLayerFitter().drawBottomLower(target, width, height, stickerLayer);
                return;
            case 5:
                // placement routine chosen by elimination: a guess
                this.factory.getLayerFitter().drawBottomFitted(target, width, height, stickerLayer);
                return;
            case 6:
                this.factory.getHairBlendEffect().process(target, width, height, stickerLayer);
                return;
            case 7:
                // placement routine chosen by elimination: a guess
                this.factory.getLayerFitter().drawSquareFit(target, width, height, stickerLayer);
                return;
            case 8:
                // placement routine chosen by pair formula: a guess
                this.factory.getLayerFitter().drawCenterBottomPiece(target, width, height, stickerLayer);
                return;
            case 9:
                // placement routine chosen by pair formula: a guess
                this.factory.getLayerFitter().drawCenterUpperPiece(target, width, height, stickerLayer);
                return;
            case 10:
                // Only travel_1 also receives the source frame.
                this.factory.getLayerFitter().drawMaskedPair(target, input, width, height, stickerLayer);
                return;
            case 11:
                // placement routine chosen by top/bottom pair: a guess
                this.factory.getLayerFitter().drawBottomDoubled(target, width, height, stickerLayer);
                return;
            case '\f':
                // placement routine chosen by top/bottom pair: a guess
                this.factory.getLayerFitter().drawBottomInset(target, width, height, stickerLayer);
                return;
            case '\r':
                this.factory.getLayerFitter().drawFullCanvas(target, width, height, stickerLayer);
                return;
            case 14:
                // placement routine chosen by top/bottom pair: a guess
                this.factory.getLayerFitter().drawBottomStrip(target, width, height, stickerLayer);
                return;
            case 15:
                // placement routine chosen by top/bottom pair: a guess
                this.factory.getLayerFitter().drawBottomAligned(target, width, height, stickerLayer);
                return;
            case 16:
                this.factory.getLayerFitter().drawFitCenter(target, width, height, stickerLayer);
                return;
            case 17:
                // placement routine chosen by family fit: a guess
                this.factory.getLayerFitter().drawCenterWide(target, width, height, stickerLayer);
                return;
            case 18:
                // placement routine chosen by group of three: a guess
                this.factory.getLayerFitter().drawLeftSide(target, width, height, stickerLayer);
                return;
            case 19:
                // placement routine chosen by group of three: a guess
                this.factory.getLayerFitter().drawLeftInset(target, width, height, stickerLayer);
                return;
            case 20:
                // placement routine chosen by group of three: a guess
                this.factory.getLayerFitter().drawTopCenterLarge(target, width, height, stickerLayer);
                return;
            case 21:
                // placement routine chosen by side pair: a guess
                this.factory.getLayerFitter().drawRightLower(target, width, height, stickerLayer);
                return;
            case 22:
                // placement routine chosen by side pair: a guess
                this.factory.getLayerFitter().drawLeftBottom(target, width, height, stickerLayer);
                return;
            case 23:
                // placement routine chosen by top/bottom pair: a guess
                this.factory.getLayerFitter().drawBottomTall(target, width, height, stickerLayer);
                return;
            case 24:
                // placement routine chosen by top/bottom pair: a guess
                this.factory.getLayerFitter().drawBottomShort(target, width, height, stickerLayer);
                return;
            case 25:
                // placement routine chosen by iPhone 2208 canvas group: a guess
                this.factory.getLayerFitter().drawTopPiece(target, width, height, stickerLayer);
                return;
            case 26:
                // placement routine chosen by iPhone 2208 canvas group: a guess
                this.factory.getLayerFitter().drawRightPiece(target, width, height, stickerLayer);
                return;
            case 27:
                // placement routine chosen by iPhone 2208 canvas group: a guess
                this.factory.getLayerFitter().drawLeftEdgePiece(target, width, height, stickerLayer);
                return;
            case 28:
                // placement routine chosen by corner pair: a guess
                this.factory.getLayerFitter().drawCoverFit(target, width, height, stickerLayer);
                return;
            case 29:
                // placement routine chosen by corner pair: a guess
                this.factory.getLayerFitter().drawCornerFit(target, width, height, stickerLayer);
                return;
            case 30:
                // placement routine chosen by side pair: a guess
                this.factory.getLayerFitter().drawLeftOffset(target, width, height, stickerLayer);
                return;
            case 31:
                // placement routine chosen by side pair: a guess
                this.factory.getLayerFitter().drawRightOffset(target, width, height, stickerLayer);
                return;
            case ' ':
                // placement routine chosen by single full-canvas layer: a guess
                this.factory.getLayerFitter().drawCenterFull(target, width, height, stickerLayer);
                return;
            case '!':
                // placement routine chosen by group of four: a guess
                this.factory.getLayerFitter().drawBottomStretched(target, width, height, stickerLayer);
                return;
            case '\"':
                // placement routine chosen by group of four: a guess
                this.factory.getLayerFitter().drawTopMiddle(target, width, height, stickerLayer);
                return;
            case '#':
                // placement routine chosen by group of four: a guess
                this.factory.getLayerFitter().drawBottomWide(target, width, height, stickerLayer);
                return;
            case '$':
                // placement routine chosen by group of four: a guess
                this.factory.getLayerFitter().drawBottomOffset(target, width, height, stickerLayer);
                return;
            case '%':
                this.factory.getLayerFitter().drawFitHeight(target, width, height, stickerLayer);
                return;
            case '&':
                this.factory.getLayerFitter().drawContainFit(target, width, height, stickerLayer);
                return;
            case '\'':
                this.factory.getLayerFitter().drawLeftRatio(target, width, height, stickerLayer);
                return;
            case '(':
                this.factory.getLayerFitter().drawRightRatio(target, width, height, stickerLayer);
                return;
            case ')':
                // placement routine chosen by family fit: a guess
                this.factory.getLayerFitter().drawBottomBanner(target, width, height, stickerLayer);
                return;
            // The ins_plog routines take no layer, so the layer's settings do not reach them.
            case '*':
                this.factory.getLayerFitter().drawLeftMid(target, width, height);
                return;
            case '+':
                this.factory.getLayerFitter().drawUpperRightOffset(target, width, height);
                return;
            case ',':
                this.factory.getLayerFitter().drawLowerLeftOffset(target, width, height);
                return;
            case '-':
                this.factory.getLayerFitter().drawTopRightOffset(target, width, height);
                return;
            case '.':
                this.factory.getLayerFitter().drawTopLeftOffset(target, width, height);
                return;
            case '/':
                this.factory.getLayerFitter().drawBottomRightOffset(target, width, height);
                return;
            case '0':
                this.factory.getLayerFitter().drawRightSide(target, width, height);
                return;
            case '1':
                this.factory.getLayerFitter().drawPositionedRect(target, width, height, stickerLayer.customFitPos);
                return;
            case '2':
                this.factory.getLayerFitter().drawByLandmarkType(target, width, height, stickerLayer);
                return;
            // Engine parameters, when set, override the layer's own offset factors.
            case '3':
                this.factory.getLayerFitter().drawOffsetFit(target, width, height, this.getParamFloatOr("offsetHFactor", stickerLayer.offsetHFactor), this.getParamFloatOr("offsetVFactor", stickerLayer.offsetVFactor), stickerLayer);
                return;
            default:
                // placement routine chosen by default full-frame fit: a guess
                this.factory.getLayerFitter().drawFullFrame(target, width, height, stickerLayer);
        }
    }

    /**
     * The sticker is drawn into a cleared transparent frame and then blended over target, scaled
     * by the layer intensity times the engine intensity for this layer.
     */
    private Texture renderWithBlend(Texture target, Texture input, Texture segmentMask, int width, int height, StickerEffectLayer stickerLayer) {
        Texture tmpFbo = this.createTexture(width, height);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        // Only the color buffer is cleared to transparent.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        this.dispatchLayer(input, target, width, height, stickerLayer);
        this.flushEngine();
        Texture result = this.createTexture(width, height);
        BlendProgram blendProgram = this.factory.getTexture(stickerLayer.blendMode);
        blendProgram.setMatrix(GlUtil.IDENTITY_MATRIX);
        blendProgram.drawBlend(target.getId(), tmpFbo.getId(), stickerLayer.intensity * this.getLayerIntensity(stickerLayer));
        this.flushEngine();
        // The temporary frame is released after the blend has been flushed, because the blend
        // still reads it until then.
        tmpFbo.release();
        return this.applyKissEffect(target, result, segmentMask, stickerLayer);
    }

    public void reset() {
    }

    @Override
    public Texture renderLayer(Texture input, Texture tmpFbo, Texture segmentMask, int width, int height, StickerEffectLayer stickerLayer) {
        return this.renderWithBlend(input, tmpFbo, segmentMask, width, height, stickerLayer);
    }
}
