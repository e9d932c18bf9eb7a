package app.video.core.render;

/**
 * The render mode the video editor selected: 0 or 1.
 */
public class RenderMode {
    private static int mode;

    public static void selectModeZero() {
        // Static, so the choice holds for the whole process until changed again.
        mode = 0;
    }

    public static void selectModeOne() {
        mode = 1;
    }
}
