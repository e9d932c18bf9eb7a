/*
 * Maps blend-mode names to integer codes, picks a fragment shader asset for each code, and draws
 * two textures blended with an opacity. A name goes through blendModeFromName to a code. The
 * constructor turns that code into a shader file name through blendShaderName and compiles it with
 * the shared blend vertex shader. drawBlend then binds the source at texture unit 0 and the second
 * image at unit 1 before drawing. The shader is chosen at construction, and assigning blendMode
 * afterwards does not load a different one.
 */
package app.gl.effect2;

import android.opengl.GLES20;
import android.text.TextUtils;

import java.util.Locale;

import app.sticker.layout.BaseGlFilter;

public class BlendProgram extends BaseGlFilter {

    private final String assetDir = "shader/effect/blend/";
    private String vertexShaderName = "blend_vs";
    private String fragmentShaderName;

    public int blendMode;

    public BlendProgram(int blendMode) {
        this.blendMode = blendMode;
        fragmentShaderName = blendShaderName(blendMode);
        // Both paths share the asset directory prefix; for mode 2 they become
        // shader/effect/blend/blend_vs and shader/effect/blend/blend_multiply_fs.
        initFromAssets(assetDir+vertexShaderName, assetDir+fragmentShaderName);
    }

    public static int blendModeFromName(String blendName){
        // A null or empty name yields 1, the same code as NORMAL.
        if (TextUtils.isEmpty(blendName))return 1;
        // Uppercasing with Locale.US makes matching case-insensitive whatever the device locale,
        // so "multiply" and "Multiply" both give 2.
        switch (blendName.toUpperCase(Locale.US)) {
            case "NORMAL":
                return 1;
            case "MULTIPLY":
                return 2;
            case "SCREEN":
                return 3;
            case "OVERLAY":
                return 4;
            case "DARKEN":
                return 5;
            case "LIGHTEN":
                return 6;
            case "COLORDODGE":
                return 7;
            case "COLORBURN":
                return 8;
            case "HARDLIGHT":
                return 9;
            case "SOFTLIGHT":
                return 10;
            case "DIFFERENCE":
                return 11;
            case "EXCLUSION":
                return 12;
            case "HARDMIX":
                return 13;
            case "DIVIDE":
                return 14;
            case "VIVIDLIGHT":
                return 15;
            case "DRAKER":
                return 16;
            case "LIGHTER":
                return 17;
            case "LINEBURN":
                return 18;
            case "LINEDODGE":
                return 19;
            case "SUBTRACT":
                return 20;
            case "LINEARLIGHT":
                return 21;
            case "PINLIGHT":
                return 22;
            case "HUE":
                return 23;
            case "SATURATION":
                return 24;
            case "COLOR":
                return 25;
            case "LUMINOSITY":
                return 26;
        }
        // Any unrecognised name returns 0, which blendShaderName sends to the normal shader
        // through its default branch.
        return 0;
    }

    /**
     * Codes with no case of their own, including 0, 1, 14, 15, 16, 20 and 22 and anything out of
     * range, fall back to blend_normal_fs.
     */
    public static String blendShaderName(int blendMode){

        switch (blendMode){
            case 2:
                return "blend_multiply_fs";
            case 3:
                return "blend_screen_fs";
            case 4:
                return "blend_overlay_fs";
            case 5:
                return "blend_darken_fs";
            case 6:
                return "blend_lighten_fs";
            case 7:
                return "blend_colordodge_fs";
            case 8:
                return "blend_colorburn_fs";
            case 9:
                return "blend_hardlight_fs";
            case 10:
                return "blend_softlight_fs";
            case 11:
                return "blend_difference_fs";
            case 12:
                return "blend_exclusion_fs";
            case 13:
                return "blend_hardmix_fs";
            case 17:
                return "blend_lightercolor_fs";
            case 18:
                return "blend_linearburn_fs";
            case 19:
                return "blend_lineardodge_fs";
            case 21:
                return "blend_linearlight_fs";
            case 23:
                return "blend_hue_fs";
            case 24:
                return "blend_saturation_fs";
            case 25:
                return "blend_color_fs";
            case 26:
                return "blend_luminosity_fs";
            default:
                return "blend_normal_fs";
        }

    }

    /**
     * Needs a current GL context; mix is written to the opacity uniform before the base class draw
     * runs.
     */
    public void drawBlend(int srcFrame, int mappingFrame, float mix) {
        GLES20.glUseProgram(program);

        bindTexture("inputImageTexture", srcFrame, 0);
        bindTexture("inputImageTexture2", mappingFrame, 1);
        setUniform("opacity", "1f", mix);

        super.draw();
    }
}
