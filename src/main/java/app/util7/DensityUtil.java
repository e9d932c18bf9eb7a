package app.util7;

public final class DensityUtil {

    public static final DensityUtil instance = new DensityUtil();

    private DensityUtil() {
    }

    /**
     * Truncates toward zero: 1.5 dp at density 2.0 gives 3, but 1.3 dp gives 2 (from 2.6).
     */
    public static final int dpToPx(float dp) {
        return (int) (AppContext.getApplication().getResources().getDisplayMetrics().density * dp);
    }

    public static final int getScreenHeight() {
        return AppContext.getApplication().getResources().getDisplayMetrics().heightPixels;
    }

    public static final int getScreenWidth() {
        return AppContext.getApplication().getResources().getDisplayMetrics().widthPixels;
    }
}
