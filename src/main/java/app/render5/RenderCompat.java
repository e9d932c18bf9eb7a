/*
 * Reports whether a shader program is supported; every program is reported as supported.
 */
package app.render5;

public abstract class RenderCompat {
    public static boolean isSupported(ShaderProgram program) {
        return true;
    }
}
