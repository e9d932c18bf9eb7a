/*
 * Treats a parameter name as custom unless it exactly and case-sensitively matches one of seven
 * built-in names. A null name also counts as custom.
 */
package app.color.palette;

import java.util.Arrays;
import java.util.List;

public abstract class SelectiveParams {

    /**
     * 内置参数名，不在其中的视为自定义参数
     */
    private static final List builtInNames = Arrays.asList("scope", "sharpen", "grain", "glow", "fade", "clarity", "blur");

    public static boolean isCustom(String name) {
        return !builtInNames.contains(name);
    }


}
