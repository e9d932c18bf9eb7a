/*
 * Maps a texture unit index to its sampler name: 0 gives "inputImageTexture", 1 gives
 * "inputImageTexture2".
 */
package app.gl4;

public abstract class UniformNames {
    public static String uniformName(int index) {
        if (index == 0) {
            return "inputImageTexture";
        }
        return "inputImageTexture" + (index + 1);
    }
}
