/*
 * Keeps views clear of system bars, and optionally the keyboard, by turning window insets into
 * extra margins or padding; it also sets system UI flags for immersive and transparent status bar
 * modes. applyMarginInsets and applyPaddingInsets record the view's current margins or padding
 * once and install an insets listener. That listener adds the chosen sides of getInsetsWithIme to
 * those base values. Both then request insets, waiting until the view is attached if needed. The
 * remaining methods change flags on an activity's or window's decor view directly.
 */
package app.util2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.welnolix.perfectme.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

//这个工具类实现了 导航栏 和状态栏 悬浮效果
public abstract class WindowInsetsHelper {

    private static int callCountdown = 5;

    /**
     * Handles only views whose layout params carry margins; for any other view it returns before
     * installing a listener. typeMask selects the inset types, each apply flag enables one side,
     * and the last two flags go to getInsetsWithIme.
     */
    public static void applyMarginInsets(View view, int typeMask, boolean applyLeft, boolean applyTop, boolean applyRight, boolean applyBottom, boolean consumeInsets, boolean ignoreVisibility) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams initialLayoutParams = (ViewGroup.MarginLayoutParams) params;
        // Margins are read once so that each dispatch recomputes from the base. With a 16 px top
        // margin and a 60 px status bar, the top margin becomes 76; a later dispatch with a 0
        // inset restores 16 instead of adding up.
        int initialLeftMargin = initialLayoutParams.leftMargin;
        int initialTopMargin = initialLayoutParams.topMargin;
        int initialRightMargin = initialLayoutParams.rightMargin;
        int initialBottomMargin = initialLayoutParams.bottomMargin;
        // setOnApplyWindowInsetsListener replaces any listener already on this view, so calling
        // this twice keeps only the second setup.
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> {
            Insets newInsets = getInsetsWithIme(windowInsets, typeMask, consumeInsets, ignoreVisibility);
            //放在onApply里面的意思是 它可能会动态改变,这个监听一直存在
            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) layoutParams;
                lp.setMargins(
                        initialLeftMargin + (applyLeft ? newInsets.left : 0),
                        initialTopMargin + (applyTop ? newInsets.top : 0),
                        initialRightMargin + (applyRight ? newInsets.right : 0),
                        initialBottomMargin + (applyBottom ? newInsets.bottom : 0)
                );
                // Setting the params again requests a new layout, so the changed margins take
                // effect.
                v.setLayoutParams(lp);
            }
            // The insets are returned unconsumed, so child views still receive them whatever
            // consumeInsets says; that flag only controls keyboard merging.
            return windowInsets;
        });
        // Without this the listener would wait for the next dispatch; this asks for one now, or as
        // soon as the view is attached.
        requestInsetsWhenAttached(view);
    }

    /**
     * Padding version of applyMarginInsets. It needs no layout params check because every view has
     * padding, and it captures the base padding once in the same way.
     */
    public static void applyPaddingInsets(View view, int typeMask, boolean left, boolean top, boolean right, boolean bottom, boolean consumeInsets, boolean ignoreVisibility) {
        int initialLeftPadding = view.getPaddingLeft();
        int initialTopPadding = view.getPaddingTop();
        int initialRightPadding = view.getPaddingRight();
        int initialBottomPadding = view.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> {
            Insets newInsets = getInsetsWithIme(windowInsets, typeMask, consumeInsets, ignoreVisibility);
            v.setPadding(
                    initialLeftPadding + (left ? newInsets.left : 0),
                    initialTopPadding + (top ? newInsets.top : 0),
                    initialRightPadding + (right ? newInsets.right : 0),
                    initialBottomPadding + (bottom ? newInsets.bottom : 0)
            );
            return windowInsets;
        });
        requestInsetsWhenAttached(view);
    }

    /**
     * Casts context to Activity, so any other kind of context throws ClassCastException. It hides
     * the status and navigation bars; with the sticky flag, a swipe shows them briefly and they
     * hide again.
     */
    public static void setImmersiveMode(Context context) {
        // 计数器从 5 开始只减不增，此分支不会执行
        if (callCountdown > 5) {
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
        if (--callCountdown > 5) {
            callCountdown = 5;
        }
        ((Activity) context).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Takes the insets for typeMask; with ignoreVisibility, bars that are hidden still count. With
     * consumeInsets, each side becomes the larger of those insets and the keyboard's: a 48 px
     * navigation bar and an 800 px keyboard give a bottom of 800, and 48 again once the keyboard
     * closes. typeMask must not include the IME type when ignoreVisibility is true, because the
     * library rejects it.
     */
    private static Insets getInsetsWithIme(WindowInsetsCompat windowInsets, int typeMask, boolean consumeInsets, boolean ignoreVisibility) {
        Insets insets = ignoreVisibility
                ? windowInsets.getInsetsIgnoringVisibility(typeMask)
                : windowInsets.getInsets(typeMask);
        if (!consumeInsets) {
            return insets;
        }
        Insets insWithIme = windowInsets.getInsets(WindowInsetsCompat.Type.ime());
        return Insets.of(
                Math.max(insets.left, insWithIme.left),
                Math.max(insets.top, insWithIme.top),
                Math.max(insets.right, insWithIme.right),
                Math.max(insets.bottom, insWithIme.bottom)
        );
    }

    // 设置状态栏为透明
    public static void makeStatusBarTransparent(Window window) {
        // A null window is ignored.
        if (window == null) return;

        // The layout flags let content draw under the bars, and the hide flags then hide the bars;
        // with sticky, they hide again after a swipe reveals them.
        int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN;
        window.getDecorView().setSystemUiVisibility(flags);

        // A transparent color lets content drawn behind the status bar show through.
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    // 确保 View 附加到 Window 后才请求 Insets
    private static void requestInsetsWhenAttached(final View view) {
        // Insets are dispatched only to views attached to a window, so the request waits for
        // attachment when needed.
        if (ViewCompat.isAttachedToWindow(view)) {
            // 如果已经附加到 Window，立即请求 Insets
            ViewCompat.requestApplyInsets(view);
        } else {
            // 如果未附加，注册一个监听器，等附加后请求 Insets
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.removeOnAttachStateChangeListener(this); // 移除监听器避免重复调用
                    ViewCompat.requestApplyInsets(v);          // 请求应用 Insets
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
    }

    /**
     * Lays content out behind a transparent status bar and, from API 23, asks for dark status bar
     * icons. It returns NotchUtil.hasNotch(activity), which is read before the flags change.
     */
    public static boolean applyStatusBarStyle(Activity activity) {
        boolean isNotch = NotchUtil.hasNotch(activity);
        int flag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(flag);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        return isNotch;
    }

}
