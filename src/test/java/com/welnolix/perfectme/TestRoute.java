package com.welnolix.perfectme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.activity.CoreActivity;
import com.welnolix.perfectme.activity.MainActivity;
import com.welnolix.perfectme.activity.SplashActivity;
import com.welnolix.perfectme.activity.gledit.GLBasicsFaceActivity;
import com.welnolix.perfectme.activity.splash.SplashVideoActivity;
import com.welnolix.perfectme.bean.MainDisplayGroup;
import com.welnolix.perfectme.config.PriceConfig;
import com.welnolix.perfectme.data.ProManager;
import com.welnolix.perfectme.data.ProPriceManager;
import com.welnolix.perfectme.editplate.adapter.FuncL1Adapter;
import com.welnolix.perfectme.editplate.adapter.FuncL3Adapter;
import com.welnolix.perfectme.manager.MainConfigManager;
import com.welnolix.perfectme.view.texture.BaseTextureView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Steps the screen tests share: waiting on the app, the shared-photo route to the editor hub, the hub's cells. */
public final class TestRoute {
    private TestRoute() {}

    /** Background work runs on real threads and posts to the main looper, whose clock is fake: both get a turn. */
    private static void round() throws InterruptedException {
        // The fake clock moves 25 ms for posted work, then the real thread sleeps 25 ms so
        // background threads can run.
        ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
        Thread.sleep(25);
    }

    /** Lets the app run on for a while when nothing in particular is awaited (20 rounds of 25 ms). */
    public static void idle() throws InterruptedException {
        // About 500 ms of both the fake and the real clock.
        for (int i = 0; i < 20; i++) round();
    }

    /** idle(), then the activity started meanwhile (null if none). */
    public static Intent settle(Activity a) throws InterruptedException {
        idle();
        // getNextStartedActivity takes the intent off the queue, so a later call won't see it
        // again.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Lets the app run until the condition holds (at most 800 rounds of 25 ms); whether it holds. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        // Checked after each idle and before the sleep, up to about 20 s of real time. Callers
        // that ignore false see a null result instead.
        for (int i = 0; i < 800; i++) {
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return true;
            Thread.sleep(25);
        }
        return false;
    }

    /**
     * Static, so the gap holds across tests in one JVM. The first tap never waits.
     */
    private static long lastTap;

    /**
     * Taps the view as a user would: 600 ms at least after the previous tap(), since the app drops a tap that comes
     * within 300-500 ms of the last one on the real clock (app.util7.ClickThrottle, CoreActivity.isClickThrottled).
     */
    public static void tap(View v) throws InterruptedException {
        // Counted on the real clock, because the app's throttle uses it, not the looper's.
        long wait = lastTap + 600 - System.currentTimeMillis();
        if (wait > 0) Thread.sleep(wait);
        v.performClick();
        lastTap = System.currentTimeMillis();
    }

    /** Waits for the next activity started (by the given screen or another) and returns it; null if none comes. */
    public static Intent started(Activity a) throws InterruptedException {
        Intent[] next = new Intent[1];
        // The array carries the intent out of the lambda, which cannot assign a local.
        await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    /** A photo file in the app's cache (PNG if the name ends with .png, else JPEG). */
    public static File photo(String name, Bitmap bmp) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The format and quality follow the name's suffix: PNG, or JPEG at 95.
            bmp.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, name.endsWith(".png") ? 100 : 95, out);
        }
        return f;
    }

    /** A 64x48 photo of one colour. */
    public static File photo(String name, int color) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        return photo(name, bmp);
    }

    /** The intent with which another app shares the photo into this one. */
    public static Intent share(File photo) {
        // The MIME type follows the same suffix rule as photo().
        return new Intent(Intent.ACTION_SEND).setType(photo.getName().endsWith(".png") ? "image/png" : "image/jpeg")
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
    }

    /** Shares the photo in; the intent the splash then starts (to the editor hub), or null. */
    public static Intent toHub(File photo) throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, share(photo)).setup().get();
        // The splash goes on only on window focus, which setup() does not give.
        splash.onWindowFocusChanged(true);
        return started(splash);
    }

    /** The home screen, as a user reaches it from the launcher past the intro, with the media and camera permissions given. */
    public static MainActivity home() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        grant(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        splash.onWindowFocusChanged(true);
        SplashVideoActivity intro = Robolectric.buildActivity(SplashVideoActivity.class, started(splash)).setup().get();
        ((ViewGroup) ((ViewGroup) intro.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();   // skip
        MainActivity home = Robolectric.buildActivity(MainActivity.class, started(intro)).setup().get();
        // Taking it here keeps started() on home from returning the arrival's intent.
        arrival = settle(home);   // what home starts on arrival is taken off the queue (kept in arrival)
        return home;
    }

    /** What home() saw the home screen start on arrival (null if nothing). */
    public static Intent arrival;

    /** Home's item with the function key in its group row (main/config/main_groups_v3.json), laid out for a tap; null if none. */
    public static View homeItem(MainActivity home, String func) {
        List<MainDisplayGroup> groups = MainConfigManager.getInstance().getMainGroups();
        for (int g = 0; g < groups.size(); g++) {
            for (int i = 0; i < groups.get(g).items.size(); i++) {
                if (func.equals(groups.get(g).items.get(i).func)) {
                    // The group's row sits at g + 1. The item's row in that row's own list is i.
                    return row(row(home.findViewById(R.id.main_recycler), g + 1).findViewById(R.id.item_rv), i);   // row 0 is the header
                }
            }
        }
        return null;
    }

    /** A 120x160 green-grey photo (no skin tone) with an oval: a skin-toned face if asked, else a blue disc (no skin tone). */
    public static File face(boolean withFace) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFF40A060);
        Paint skin = new Paint();
        skin.setColor(withFace ? 0xFFE0A080 : 0xFF80A0E0);   // the blue: the skin tone with red and blue swapped
        new Canvas(bmp).drawOval(30, 30, 90, 120, skin);
        return photo("face.jpg", bmp);
    }

    /** The hub's face tab, then its tool with the function id: the screen, shown, as detect() leaves it. */
    public static <T extends GLBasicsFaceActivity> T faceTool(CoreActivity hub, int funcId, Class<T> type) throws InterruptedException {
        tap(cell(hub, 3));   // the face tab
        // Gives the main looper 600 ms for the tab switch before its cells are searched.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // The tool's cell may appear later. If it never does, open() gets no view to tap.
        await(() -> cell(hub, funcId) != null);
        return detect(open(hub, funcId, type));
    }

    /** Hands the face screen its surface and the window focus, on which it detects faces: until its detecting overlay is gone. */
    public static <T extends GLBasicsFaceActivity> T detect(T screen) throws InterruptedException {
        // The surface comes before focus, so detection has somewhere to draw.
        surface(screen, BaseTextureView.class);
        idle();
        screen.onWindowFocusChanged(true);
        await(() -> !screen.faceDialog.isVisible());
        idle();   // the faces' first render, 400 ms later on the render thread, shows nothing to wait on
        idle();
        return screen;
    }

    /** The editor hub, visible, from the given intent, with its plate laid out; what it starts on opening is left unread. */
    public static CoreActivity hub(Intent toHub) throws InterruptedException {
        CoreActivity hub = Robolectric.buildActivity(CoreActivity.class, toHub).setup().visible().get();
        idle();
        // A further 600 ms on the main looper for the plate to lay out.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        return hub;
    }

    /** The editor hub on the photo, shared in. */
    public static CoreActivity hub(File photo) throws InterruptedException {
        return hub(toHub(photo));
    }

    /** The hub's cell with the function id, in whichever plate list holds it, scrolled into view (a row, or a level-3 row's image). */
    public static View cell(CoreActivity hub, int funcId) {
        return cell((View) hub.findViewById(R.id.core_plate), funcId);
    }

    /** The cell with the function id under the view (a hub's or the video editor's plate). */
    public static View cell(View plate, int funcId) {
        if (plate instanceof RecyclerView) {
            RecyclerView.Adapter<?> a = ((RecyclerView) plate).getAdapter();
            // Only these two adapters can map an id to a position. Any other list is searched
            // through its children.
            int at = a instanceof FuncL1Adapter ? ((FuncL1Adapter) a).indexOfId(funcId) : a instanceof FuncL3Adapter ? ((FuncL3Adapter) a).indexOfId(funcId) : -1;
            if (at >= 0) {
                View item = row((RecyclerView) plate, at);
                // For a level-3 row, the tap target is its image, not the whole row.
                return a instanceof FuncL3Adapter ? item.findViewById(R.id.img) : item;
            }
        }
        // Depth-first in child order, so the first match wins.
        for (int i = 0; plate instanceof ViewGroup && i < ((ViewGroup) plate).getChildCount(); i++) {
            View found = cell(((ViewGroup) plate).getChildAt(i), funcId);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the hub's cell with the function id; the screen it starts, as show(next, type, false). */
    public static <T extends Activity> T open(CoreActivity hub, int funcId, Class<T> type) throws InterruptedException {
        tap(cell(hub, funcId));
        return show(started(hub), type, false);
    }

    /** The started screen (of that type, asserted), created and visible (with window focus if asked), idled. */
    public static <T extends Activity> T show(Intent next, Class<T> type, boolean focus) throws InterruptedException {
        // next must not be null. A screen of another type fails here, before anything is built.
        assertEquals(type.getName(), next.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(type, next).setup().visible();
        // Focus is given before get(), so the screen's focus handling has run by the time it is
        // returned.
        T screen = (focus ? c.windowFocusChanged(true) : c).get();
        idle();
        return screen;
    }

    /** Scrolls the list to the position, lays it out and returns that row's view. */
    public static View row(RecyclerView list, int at) {
        list.scrollToPosition(at);
        // Scrolling alone makes no view holder. Laying the list out at 1080x300 binds the row,
        // which must then exist.
        layout(list, 1080, 300);
        return list.findViewHolderForAdapterPosition(at).itemView;
    }

    /** Measures and lays the view out at w x h pixels. */
    public static void layout(View v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
    }

    /** The first view of the type in the tree. */
    public static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            V found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Hands the screen's texture view the surface Android gives it once the window draws (Robolectric draws none). */
    public static <T extends TextureView> T surface(Activity a, Class<T> type) {
        T tv = find(a.getWindow().getDecorView(), type);
        // The view must already have a listener. Its width and height are 0 if it hasn't been laid
        // out.
        tv.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), tv.getWidth(), tv.getHeight());
        return tv;
    }

    /** One finger down at (x0, y0), moved to (x1, y1) in equal steps 10 ms apart, and lifted. */
    public static void drag(View v, float x0, float y0, float x1, float y1, int moves) {
        // All events share down time 0. With moves = 1: down at 0 ms, one move to the end at 10
        // ms, up at 20 ms.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= moves; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / moves, y0 + (y1 - y0) * i / moves, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(0, (moves + 1) * 10, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** Drags the seek bar from the middle of its touch area to 80%, as a finger does. */
    public static void seek(View bar) {
        View area = bar.findViewById(R.id.touch_area);   // in the bar's coordinates
        int[] b = new int[2], t = new int[2];
        bar.getLocationInWindow(b);
        area.getLocationInWindow(t);
        // The area's left edge and vertical middle in bar coordinates. An area at x 100, 400 wide,
        // drags from 300 to 420.
        float x0 = t[0] - b[0], y = t[1] - b[1] + area.getHeight() / 2f, w = area.getWidth();
        drag(bar, x0 + w / 2, y, x0 + w * 0.8f, y, 1);
    }

    /** Grants the app these runtime permissions. */
    public static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** The yearly Pro purchase (true), or its flag cleared (false). */
    public static void pro(boolean paid) {
        String sku = ProPriceManager.getYearlySku(PriceConfig.getInstance().getPriceIndex());
        // Only the yearly SKU for the current price index is set or cleared.
        if (paid) ProManager.markPurchased(sku); else ProManager.saveFlag(sku, false);
    }

    /** The config CDN's stand-in (stubs/ HostStandIn), the CDN setting pointed at it. */
    public static app.standin.HostStandIn cdn() throws Exception {
        app.standin.HostStandIn cdn = new app.standin.HostStandIn();
        app.device2.EncryptUtil.cdnBaseUrl = cdn.url();
        return cdn;
    }

    /** A copy of the picture the hub holds now (PageCache's). */
    public static Bitmap picture() {
        // A copy, so later edits to the hub's picture don't change what the test holds.
        return com.welnolix.perfectme.data.PageCache.getInstance().getBitmap().copy(Bitmap.Config.ARGB_8888, false);
    }

    /** The picture's mean difference from the photo per channel (0-255; a blank picture is far from any photo), both of one size (asserted). */
    public static double diff(Bitmap photo, Bitmap picture) {
        assertEquals(photo.getWidth() + "x" + photo.getHeight(), picture.getWidth() + "x" + picture.getHeight());
        long sum = 0;
        for (int y = 0; y < photo.getHeight(); y++) for (int x = 0; x < photo.getWidth(); x++) {
            int a = photo.getPixel(x, y), b = picture.getPixel(x, y);
            // All four bytes count, alpha included.
            for (int shift = 0; shift < 32; shift += 8) sum += Math.abs((a >>> shift & 0xFF) - (b >>> shift & 0xFF));
        }
        // The sum over 4 channels per pixel. Pixels differing by 255 in red, green and blue only
        // give 191.25.
        return sum / (4.0 * photo.getWidth() * photo.getHeight());
    }

    /** How many pixels are strongly blue. */
    public static int blue(Bitmap b) {
        int n = 0;
        // Only the blue channel is checked, so white pixels count as well.
        for (int y = 0; y < b.getHeight(); y++) for (int x = 0; x < b.getWidth(); x++) if (Color.blue(b.getPixel(x, y)) > 200) n++;
        return n;
    }
}
