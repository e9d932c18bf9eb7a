/*
 * Converts dp and sp values to pixels and reads the screen height, width and status bar height,
 * caching each measurement in a static field after its first non-zero read. Every method goes
 * through appContext, so setAppContext must be called before any of them; until then they fail
 * with a NullPointerException. getCachedHeight and getCachedWidth both take their values from
 * getDisplayMetrics2, which queries the window manager afresh on each call.
 */
package app.util2;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.welnolix.perfectme.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;

import org.opencv.core.Point;

import app.util6.ArgbColor;
import app.util6.Vector2D;

public abstract class DisplayUtils {
    /**
     * Zero means not yet measured, so a measurement that comes back 0 is retried on the next call
     * instead of being cached; this holds for all three cached sizes.
     */
    private static int cachedHeight;
    private static int cachedStatusBarHeight;
    private static int cachedWidth;
    private static Context appContext;
    // Starts at 5 and only counts down, so the guarded blocks below never run.
    private static int guardCounter = 5;

    /**
     * Scales by the display density and adds 0.5 before truncating, which rounds positive values
     * to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px. Negative inputs
     * truncate toward zero, so -10 dp gives -27.
     */
    public static int dpToPx(float value) {
        return (int) ((value * appContext.getResources().getDisplayMetrics().density) + 0.5f);
    }

    public static DisplayMetrics getDisplayMetrics2() {
        if (guardCounter > 5) {
            int[] pixels = new int[200];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].isLessThan(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor baseColor = colors[0];
            for (int i = -3; i <= 3; i++) {
                for (int j = -3; j <= 3; j++) {
                    int radius = (int) Math.sqrt(j * j + i * i);
                    if (radius <= 3) {
                        float ratio = radius * 1.0F / 3;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).multiply(ratio);
                        color.add(baseColor.multiply(1.0F - ratio));
                        pixels[1206] = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
                    }
                }
            }
        }
        if (--guardCounter > 5) {
            guardCounter = 5;
        }
        // A fresh DisplayMetrics is returned on each call; with no window manager its size fields
        // stay 0, which leaves the callers' caches empty so they query again next time.
        WindowManager windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        }
        return displayMetrics;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static int getCachedHeight() {
        if (guardCounter > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length <= 0) {
                    InputStream input = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream output = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int read = input.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        output.write(buffer, 0, read);
                    }
                    output.flush();
                    input.close();
                    output.close();
                } else if (!new File("ad/").mkdirs()) {
                    Log.d("mkdir", "can't make folder");
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        if (--guardCounter > 5) {
            guardCounter = 5;
        }
        // The first non-zero height is kept for the life of the process, so later changes to the
        // display, such as rotation, are not picked up here.
        if (cachedHeight == 0) {
            cachedHeight = getDisplayMetrics2().heightPixels;
        }
        return cachedHeight;
    }

    public static int getCachedWidth() {
        if (guardCounter > 5) {
            int[] pixels = new int[100];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].isLessThan(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor baseColor = colors[0];
            for (int i = -5; i <= 5; i++) {
                for (int j = -5; j <= 5; j++) {
                    int radius = (int) Math.sqrt(j * j + i * i);
                    if (radius <= 5) {
                        float ratio = radius * 1.0F / 5;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).multiply(ratio);
                        color.add(baseColor.multiply(1.0F - ratio));
                        pixels[808] = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
                    }
                }
            }
            double center;
            new Point(center = 50, center);
            for (int i = 0; i < 100; i++) {
                for (int j = 0; j < 100; j++) {
                    ArgbColor color = new ArgbColor(255, 255, 255, 255);
                    float half = 100 / 2.0F;
                    float distance = Vector2D.distance(i, j, half, half);
                    float limit = 5;
                    if (distance < limit) {
                        ArgbColor sample1 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor sample2 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor sample3 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor sample4 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor average = new ArgbColor((sample1.red + sample2.red + sample3.red + sample4.red) / 4,
                                (sample1.green + sample2.green + sample3.green + sample4.green) / 4,
                                (sample1.blue + sample2.blue + sample3.blue + sample4.blue) / 4,
                                (sample1.alpha + sample2.alpha + sample3.alpha + sample4.alpha) / 4);
                        float weight = distance / limit;
                        color.red = (int) (color.red * weight);
                        color.green = (int) (color.green * weight);
                        color.blue = (int) (color.blue * weight);
                        float averageRed = average.red;
                        float inverse = 1.0F - weight;
                        int red = average.red = (int) (averageRed * inverse);
                        int green = average.green = (int) (average.green * inverse);
                        int blue = average.blue = (int) (average.blue * inverse);
                        color.red += red;
                        color.green += green;
                        color.blue += blue;
                    }
                }
            }
        }
        if (--guardCounter > 5) {
            guardCounter = 5;
        }
        // The width follows the same caching rule as the height. If the two were first read at
        // different times, they may describe different orientations.
        if (cachedWidth == 0) {
            cachedWidth = getDisplayMetrics2().widthPixels;
        }
        return cachedWidth;
    }

    /**
     * Uses scaledDensity, which adds the user's font size setting on top of the display density,
     * and rounds the same way as dpToPx.
     */
    public static int spToPx(float value) {
        return (int) ((value * appContext.getResources().getDisplayMetrics().scaledDensity) + 0.5f);
    }

    public static int getCachedStatusBarHeight() {
        // A cached 0 counts as unknown, so on a device where both lookups fail they are repeated
        // on every call.
        if (cachedStatusBarHeight != 0){
            return cachedStatusBarHeight;
        }

        // getIdentifier returns 0 when no such resource exists, which sends control to the
        // reflective fallback below.
        int statusBarHeightId = appContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarHeightId > 0) {
            cachedStatusBarHeight = appContext.getResources().getDimensionPixelSize(statusBarHeightId);
        } else {
            try {
                // The fallback loads the platform's internal dimen class by reflection and reads
                // its status_bar_height field. Its value is a resource id that is passed to
                // getDimensionPixelSize; any failure is printed and leaves the height at 0.
                Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
                Object obj = dimenClass.newInstance();
                Field field = dimenClass.getField("status_bar_height");

                // field.get returns the boxed int, and parsing its string form turns it back into
                // the id.
                int temp = Integer.parseInt(field.get(obj).toString());
                if (temp > 0) {
                    cachedStatusBarHeight = appContext.getResources().getDimensionPixelSize(temp);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        return cachedStatusBarHeight;
    }

}
