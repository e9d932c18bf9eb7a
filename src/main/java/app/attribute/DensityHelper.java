/*
 * Records the device's starting display density and rewrites DisplayMetrics so that layouts either
 * fit a fixed 414 dp design width or return to the recorded values. init must run first, because
 * until then both restoreDensity and adaptWidthDensity return the Resources untouched. Both
 * methods edit metrics in place: the metrics of the given Resources and, when one is passed, those
 * of the application.
 */
package app.attribute;

import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import app.util6.Logger;

public abstract class DensityHelper {

    /**
     * Density captured by init. A value of zero means init has not run, and init and both density
     * methods check for it.
     */
    public static float baseDensity;
    /**
     * Font-scaled density, refreshed by the callback that init registers whenever the
     * configuration changes.
     */
    public static float baseScaledDensity;
    /**
     * Screen size in dp, rounded to the nearest whole number. Both stay zero until init, so
     * isSmallScreen reports true before then.
     */
    public static int screenWidthDp = 0;
    public static int screenHeightDp = 0;

    public static void init(final Application application) {
        if (baseDensity == 0) {
            DisplayMetrics displayMetrics = application.getResources().getDisplayMetrics();
            baseDensity = displayMetrics.density;
            DensityHelper.baseScaledDensity = displayMetrics.scaledDensity;
            // Adding 0.5 before the cast rounds to the nearest value: 1080 px at density 2.625 is
            // 411.43, which gives 411 dp.
            screenWidthDp = (int) (displayMetrics.widthPixels / baseDensity + 0.5f);
            screenHeightDp = (int) (displayMetrics.heightPixels / baseDensity + 0.5f);
            Logger.logDebug("AppCompator", "initOriDensity: " + DensityHelper.baseScaledDensity);
            // The callback keeps baseScaledDensity in step with later font-size changes. This
            // class never updates baseDensity after the first capture.
            application.registerComponentCallbacks(new ComponentCallbacks() {

                @Override
                public void onConfigurationChanged(Configuration newConfig) {
                    if (newConfig.fontScale > 0) {
                        baseScaledDensity = application.getResources().getDisplayMetrics().scaledDensity;
                        Logger.logDebug("AppCompator", "initOriDensity: " + DensityHelper.baseScaledDensity);
                    }
                }

                @Override
                public void onLowMemory() {
                }
            });

        }
    }

    /**
     * True only when both dp dimensions are under the limits: a 360 x 640 dp screen counts as
     * small, but 411 x 820 does not.
     */
    public static boolean isSmallScreen() {
        return screenWidthDp < 370 && screenHeightDp < 650;
    }

    /**
     * Writes the recorded base values back into the given metrics, and into the application's
     * metrics if an application is passed. Returns the same Resources object.
     */
    public static Resources restoreDensity(Resources resources, Application application) {
        DisplayMetrics dm = resources.getDisplayMetrics();
        if (baseDensity == 0) {
            return resources;
        }

        final float targetDensity = baseDensity;
        final float targetScaledDensity = baseScaledDensity;
        // Dpi follows the 160-per-density-unit rule, so density 2.625 gives 420.
        final int targetDensityDpi = (int) (160 * targetDensity);

        dm.density = targetDensity;
        dm.densityDpi = targetDensityDpi;
        dm.scaledDensity = targetScaledDensity;

        // A null application is allowed; in that case only the passed Resources change.
        if (application != null) {
            DisplayMetrics appDm = application.getResources().getDisplayMetrics();
            appDm.density = targetDensity;
            appDm.densityDpi = targetDensityDpi;
            appDm.scaledDensity = targetScaledDensity;
        }
        return resources;
    }


    /**
     * Scales density so that the screen's pixel width spans exactly 414 dp, with the same null and
     * not-yet-initialized handling as restoreDensity.
     */
    public static Resources adaptWidthDensity(Resources resources, Application application) {
        final DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        if (baseDensity == 0) {
            return resources;
        }

        final int designWidth = 414;
        // For a screen 1080 px wide, density becomes 1080 / 414 ≈ 2.609, and densityDpi becomes
        // 417 after truncating 417.4.
        final float targetDensity = displayMetrics.widthPixels / (float) designWidth;
        // Keeps the user's font-scale ratio: a base scaled density of 3.15 over a base density of
        // 2.625 is a ratio of 1.2, so the new scaled density is 1.2 × 2.609 ≈ 3.13.
        final float targetScaledDensity = baseScaledDensity / baseDensity * targetDensity;
        final int targetDensityDpi = (int) (160 * targetDensity);

        displayMetrics.density = targetDensity;
        displayMetrics.densityDpi = targetDensityDpi;
        displayMetrics.scaledDensity = targetScaledDensity;

        if (application != null) {
            DisplayMetrics appDm = application.getResources().getDisplayMetrics();
            appDm.density = targetDensity;
            appDm.densityDpi = targetDensityDpi;
            appDm.scaledDensity = targetScaledDensity;
        }
        Logger.logDebug("AppCompator", "setDensity: " + displayMetrics);
        return resources;
    }
}
