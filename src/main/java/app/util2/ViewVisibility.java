/*
 * Schedules delayed enable and hide actions on the main thread through
 * ThreadUtil.postOnMainDelayed, and also provides a time throttle and two alternating toggles.
 * Each delayed action checks that the activity is neither destroyed nor finishing before it
 * touches a view. disableTemporarily and hideIfLatest each use a static counter as a token, so
 * only the most recent call's action runs. The counters, timestamp and toggles are shared by every
 * caller in the process.
 */
package app.util2;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.welnolix.perfectme.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.opencv.core.Point;

import app.util6.ArgbColor;
import app.util6.ThreadUtil;
import app.util6.Vector2D;

public abstract class ViewVisibility {
    /**
     * Token for disableTemporarily, shared by all views: a newer call for any view stops the
     * pending re-enable from an earlier call, even one for a different view.
     */
    private static int clickCounter = 0;
    private static int hideCounter;
    private static long lastThrottleTime = 0;
    // Starts at 5 and only counts down, so the guarded blocks below never run.
    private static int guardCounter = 5;

    public static void disableTemporarily(Activity activity, View view) {
        // The view is disabled at once and re-enabled after 1000 ms, but only if no other call has
        // replaced the token in the meantime. A second call at 600 ms moves the re-enable to 1600
        // ms.
        final int token = clickCounter + 1;
        clickCounter = token;
        view.setEnabled(false);
        ThreadUtil.postOnMainDelayed(() -> {
            // The activity checks stop a view belonging to a destroyed or finishing activity from
            // being re-enabled.
            if (token == clickCounter && !activity.isDestroyed() && !activity.isFinishing() && view != null) {
                view.setEnabled(true);
            }
        }, 1000L);
    }

    public static void hideAfterDelay(Activity activity, View view) {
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
        // Unlike hideIfLatest, this uses no token, so every call hides the view 350 ms later,
        // whatever calls are made in between.
        ThreadUtil.postOnMainDelayed(() -> {
            if (activity.isDestroyed() || activity.isFinishing() || view == null) {
                return;
            }
            view.setVisibility(View.GONE);
        }, 350L);
    }

    public static void hideIfLatest(Activity activity, View view) {
        // Wraps the counter to 0 once it exceeds 1,000,000 so that it stays bounded.
        if (hideCounter > 1000000) {
            hideCounter = 0;
        }
        // The token is advanced before the null check, so a call with a null view still cancels
        // every earlier pending hide. Calls at 0 and 300 ms take tokens 1 and 2; at 500 ms the
        // first finds 1 not equal to 2 and returns, and at 800 ms the second hides the view.
        final int token = hideCounter + 1;
        hideCounter = token;
        if (view == null) {
            return;
        }
        ThreadUtil.postOnMainDelayed(() -> {
            if (activity.isDestroyed() || activity.isFinishing() || token != hideCounter || view == null) {
                return;
            }
            view.setVisibility(View.GONE);
        }, 500L);
    }

    /**
     * Synchronized on the class, so concurrent callers share one timestamp. Unlike
     * ClickThrottle.tryAcquire, only accepted calls record the time, so the window is measured
     * from the last accepted call: with interval 500, calls at 0, 400 and 500 ms return false,
     * true, false.
     */
    public static synchronized boolean isThrottled(long interval) {
        long now = System.currentTimeMillis();
        long elapsed = now - lastThrottleTime;
        if (elapsed < interval) {
            return true;
        }
        lastThrottleTime = now;
        return false;
    }

    private static int firstToggle = 0;
    public static boolean isEvenToggle() {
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
        // Flips between 1 and 0 on each call, so the first call returns false, the second true,
        // and so on.
        firstToggle = (firstToggle + 1) % 2;
        return firstToggle == 0;
    }

    private static int secondToggle = 0;
    public static boolean isEvenSecondToggle() {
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
        // Kept apart from firstToggle, with the same false, true alternation counted from its own
        // first call.
        secondToggle = (secondToggle + 1) % 2;
        return secondToggle == 0;
    }

   
}
