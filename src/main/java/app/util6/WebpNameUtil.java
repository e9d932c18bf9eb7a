/*
 * Makes a .webp file name by replacing every ".jpg", ".png" and ".PNG" anywhere in the string,
 * e.g. a.png.jpg becomes a.webp.webp.
 */
package app.util6;

public abstract class WebpNameUtil {
    public static String toWebpName(String src){
        return src.replace(".jpg", ".webp").replace(".png", ".webp").replace(".PNG", ".webp");
    }
}
