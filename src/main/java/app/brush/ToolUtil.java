/*
 * Holds one static hook taking a brush callback and two flags.
 */
package app.brush;

public abstract class ToolUtil {
    public static void updateCallback(BrushTool.Callback callback, boolean eraser, boolean showCursor) {

    }
}
