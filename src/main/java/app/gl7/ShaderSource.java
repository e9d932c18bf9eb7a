/*
 * Adds float-texture detection to the program base class and prepends the ENABLE_FLOAT_TEXTURE
 * define to shader source when the device can render to float.
 */
package app.gl7;

import glinfo.GlCapabilities;

public abstract class ShaderSource extends GlProgram{


    /**
     * GLSL Shader 统一辅助入口
     *
     * - 统一判断是否启用 float texture
     * - 统一注入对应的 shader 宏
     */
    public static boolean isFloatTextureEnabled() {
        return GlCapabilities.canRenderFloat();
    }

    public static String withFloatTextureDefine(String shader) {
        return isFloatTextureEnabled()
                ? "#define ENABLE_FLOAT_TEXTURE\n" + shader
                : shader;
    }
}
