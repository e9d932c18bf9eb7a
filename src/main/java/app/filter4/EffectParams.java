/*
 * Holds one process-wide float table of effect tuning values and the presets that fill it.
 * resetDefaults writes fixed values into slots 1–9, 52–55 and 101–112, and every other slot keeps
 * Java's default of 0. applyPreset first resets the table and then overrides a few slots for
 * styles 1 to 6. The array is static and public, so every reader sees whichever preset was applied
 * last, including EffectRenderer.resize, which reads slots 109 and 111.
 */
package app.filter4;

public abstract class EffectParams {
    /**
     * Only slots 1 to 112 are ever written here, so a read of any other slot below 200 returns 0.
     */
    public static float[] params = new float[200];
    private static String[] sectionNames = {
            "A", "B", "C", "D", "E", "F", "G", "H"
    };

    static {
        // Runs when the class loads, so the defaults are in place before any code reads params or
        // applies a preset.
        resetDefaults();
    }

    public static void resetDefaults() {
        params[1] = 0.5f;
        params[2] = 0.48f;
        params[3] = 1f;
        params[4] = 0.5f;
        params[5] = 0.39f;
        params[6] = 1f;
        params[7] = 0.5f;
        params[8] = 0.5f;
        params[9] = 0.5f;
        params[52] = 0.57f;
        params[53] = 0.4f;
        params[54] = 0f;
        params[55] = 1f;
        params[101] = 0.5f;
        params[102] = 0.75f;
        params[103] = 1f;
        params[104] = 0f;
        params[105] = 0.35f;
        params[106] = 0.25f;
        params[107] = 0.45f;
        params[108] = 0.45f;
        params[109] = 0.25f;
        params[110] = 0.5f;
        params[111] = 1f;
        params[112] = 1f;
    }

    public static void applyPreset(int style) {
        // Resetting first means each preset starts from the same base, so a value set by the
        // previous style never carries over into the next one.
        EffectParams.resetDefaults();
        // Styles 1 to 6 change only slot 1 and some of slots 105–112. For example, style 1 sets
        // slot 111 to 0.25 and slot 109 to 0.375, where the defaults are 1 and 0.25, and the
        // renderer's resize turns these into larger render frames.
        if (style == 1) {
            float[] params = EffectParams.params;
            params[105] = 0.25F;
            params[106] = 0.0F;
            params[107] = 0.45F;
            params[108] = 0.5F;
            params[109] = 0.375F;
            params[110] = 0.26F;
            params[111] = 0.25F;
            params[112] = 0.8F;
            params[1] = 0.7F;
            return;
        }

        if (style == 2) {
            float[] params2 = EffectParams.params;
            params2[105] = 0.3F;
            params2[106] = 0.0F;
            params2[107] = 0.49F;
            params2[108] = 0.5F;
            params2[109] = 0.375F;
            params2[110] = 0.26F;
            params2[111] = 0.5F;
            params2[1] = 0.7F;
            return;
        }
        if (style == 3) {
            float[] params3 = EffectParams.params;
            params3[105] = 0.35F;
            params3[106] = 0.36F;
            params3[107] = 0.49F;
            params3[108] = 0.5F;
            params3[109] = 0.375F;
            params3[110] = 0.26F;
            params3[111] = 0.25F;
            params3[112] = 0.8F;
            params3[1] = 0.7F;
            return;
        } else if (style == 4) {
            float[] params4 = EffectParams.params;
            params4[105] = 0.45F;
            params4[106] = 0.54F;
            params4[107] = 0.42F;
            params4[108] = 0.5F;
            params4[109] = 0.55F;
            params4[1] = 0.7F;
            return;
        } else if (style == 5) {
            float[] params5 = EffectParams.params;
            params5[105] = 0.35F;
            params5[106] = 0.15F;
            params5[107] = 0.45F;
            params5[108] = 0.45F;
            params5[109] = 0.55F;
            params5[111] = 0.5F;
            params5[1] = 0.7F;
            return;
        } else if (style == 6) {
            float[] params6 = EffectParams.params;
            params6[105] = 0.35F;
            params6[106] = 0.54F;
            params6[107] = 0.44F;
            params6[108] = 0.5F;
            params6[109] = 0.375F;
            params6[1] = 0.6F;
            return;
        } else if (style == 7) {
            float[] params7 = EffectParams.params;
            params7[1] = params7[1] = 0.5f;
            params7[2] = 0.48f;
            params7[3] = 1f;
            params7[4] = 0.5f;
            params7[5] = 0.39f;
            params7[6] = 1f;
            params7[7] = 0.5f;
            params7[8] = 0.5f;
            params7[9] = 0.5f;
            params7[52] = 0.57f;
            params7[53] = 0.4f;
            params7[54] = 0f;
            params7[55] = 1f;
            params7[101] = 0.5f;
            params7[102] = 0.75f;
            params7[103] = 1f;
            params7[104] = 0f;
            params7[105] = 0.35f;
            params7[106] = 0.25f;
            params7[107] = 0.45f;
            params7[108] = 0.45f;
            params7[109] = 0.25f;
            params7[110] = 0.5f;
            params7[111] = 1f;
            params7[112] = 1f;
            return;
        }
    }
}
