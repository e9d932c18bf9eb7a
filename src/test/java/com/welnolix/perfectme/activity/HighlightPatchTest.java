package com.welnolix.perfectme.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.DupOs;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.gledit.GLBackdropActivity;
import com.welnolix.perfectme.activity.gledit.GLHighLightActivity;
import com.welnolix.perfectme.activity.gledit.GLPatchActivity;
import com.welnolix.perfectme.config.PriceConfig;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.data.ProManager;
import com.welnolix.perfectme.data.ProPriceManager;
import com.welnolix.perfectme.editplate.adapter.FuncL1Adapter;
import com.welnolix.perfectme.editplate.adapter.FuncL3Adapter;
import com.welnolix.perfectme.view.gltouch.GLHighLightTouchView;
import com.welnolix.perfectme.view.gltouch.GLPatchTouchView;
import com.welnolix.perfectme.view.texture.BaseTextureView;
import com.welnolix.perfectme.view.texture.HighLightTextureView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** J4 highlight and J8 patch: each opens from the hub on a photo, its edit is a paid one held at done until a purchase, then returns to the hub;
 * J8 backdrop opens on its bundled background. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DupOs.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HighlightPatchTest {

    /** Each case starts, and leaves, unpaid. */
    @Before
    @After
    public void unpaid() {
        ProManager.saveFlag(ProPriceManager.getYearlySku(PriceConfig.getInstance().getPriceIndex()), false);
    }

    private static Intent settle(Activity a) throws InterruptedException {
        for (int i = 0; i < 20; i++) { ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS); Thread.sleep(25); }
        return shadowOf(a).getNextStartedActivity();
    }

    /** The hub's tool with the given function id, in whichever plate list holds it, scrolled into view. */
    private static View tool(View v, int id) {
        if (v instanceof RecyclerView) {
            RecyclerView rec = (RecyclerView) v;
            RecyclerView.Adapter<?> a = rec.getAdapter();
            int at = a instanceof FuncL1Adapter ? ((FuncL1Adapter) a).indexOfId(id) : a instanceof FuncL3Adapter ? ((FuncL3Adapter) a).indexOfId(id) : -1;
            if (at >= 0) {
                rec.scrollToPosition(at);
                rec.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
                rec.layout(0, 0, 1080, 300);
                View item = rec.findViewHolderForAdapterPosition(at).itemView;
                return a instanceof FuncL3Adapter ? item.findViewById(R.id.img) : item;
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = tool(((ViewGroup) v).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    /** Shares a blue photo with a red middle into the app, opens the hub's tool with the given id and hands its texture view a surface and the window focus (as a device does once the window draws). */
    private static <T extends Activity> T openScreen(int id, Class<T> type) throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "hp.png");
        Bitmap bmp = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFF3366CC);
        for (int y = 100; y < 140; y++) for (int x = 140; x < 180; x++) bmp.setPixel(x, y, 0xFFFF0000);
        try (FileOutputStream out = new FileOutputStream(photo)) { bmp.compress(Bitmap.CompressFormat.PNG, 100, out); }
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png")
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, share).setup().get();
        splash.onWindowFocusChanged(true);
        Intent next = null;
        for (int i = 0; i < 40 && next == null; i++) next = settle(splash);
        CoreActivity hub = Robolectric.buildActivity(CoreActivity.class, next).setup().visible().get();
        settle(hub);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        tool(hub.binding.corePlate, id).performClick();
        next = settle(hub);
        assertEquals(type.getName(), next.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, next).setup().visible().get();
        settle(screen);
        BaseTextureView texture = find(screen.getWindow().getDecorView(), BaseTextureView.class);
        texture.onSurfaceTextureAvailable(new SurfaceTexture(0), texture.getWidth(), texture.getHeight());
        screen.onWindowFocusChanged(true);
        settle(screen);
        return screen;
    }

    private static void click(Activity screen, int id) throws InterruptedException {
        screen.findViewById(id).performClick();
        settle(screen);
    }

    private static void buy() {
        ProManager.markPurchased(ProPriceManager.getYearlySku(PriceConfig.getInstance().getPriceIndex()));
    }

    @Test
    public void aHighlightStrokeIsUndoneRedoneHeldAtDoneUntilBoughtThenReturnsToTheHub() throws Exception {
        GLHighLightActivity highlight = openScreen(41, GLHighLightActivity.class);
        GLHighLightTouchView touch = find(highlight.getWindow().getDecorView(), GLHighLightTouchView.class);
        View v = touch;
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
        for (int i = 1; i <= 5; i++) v.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, 100 + 20 * i, 200 + 10 * i, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, 200, 250, 0));
        settle(highlight);
        assertEquals(1, touch.mPaths.size());   // the stroke is one mask path
        assertEquals(View.VISIBLE, highlight.findViewById(R.id.rl_strength).getVisibility());   // and the strength bar shows
        click(highlight, R.id.iv_undo);
        assertEquals(0, touch.mPaths.size());
        click(highlight, R.id.iv_redo);
        assertEquals(1, touch.mPaths.size());
        HighLightTextureView texture = highlight.findViewById(R.id.texture_view);
        assertEquals(0.8f, texture.getStrength(), 0.01f);   // the strength the screen starts at
        int steps = PageCache.getInstance().getUndoList().size();
        click(highlight, R.id.iv_done);   // a painted highlight is a paid face retouch
        assertFalse(highlight.isFinishing());
        buy();
        click(highlight, R.id.iv_done);
        assertTrue(highlight.isFinishing());
        assertEquals(steps + 1, PageCache.getInstance().getUndoList().size());   // one hub undo step
        assertEquals(320, PageCache.getInstance().getBitmap().getWidth());
    }

    @Test
    public void patchCopiesTheRedMiddleCircleOntoTheBlueAndIsDoneBackToTheHubOnceBought() throws Exception {
        GLPatchActivity patch = openScreen(25, GLPatchActivity.class);
        GLPatchTouchView touch = find(patch.getWindow().getDecorView(), GLPatchTouchView.class);
        touch.onWindowFocusChanged(true);   // the window's focus reaches the circles' view, which sets them up
        settle(patch);
        click(patch, 2131363411);   // apply: the circle at the middle (source) is copied to the second circle
        assertEquals(1, touch.historyList.size());
        click(patch, R.id.iv_undo);
        assertEquals(0, touch.historyList.size());
        click(patch, R.id.iv_redo);
        assertEquals(1, touch.historyList.size());
        int[] src = touch.computeRegion(touch.historyList.get(0), touch.historyList.get(0).getPointF1(), true);
        int[] dst = touch.computeRegion(touch.historyList.get(0), touch.historyList.get(0).getPointF2(), true);
        int cx = dst[0] + dst[2] / 2, cy = dst[1] + dst[3] / 2;
        Bitmap before = PageCache.getInstance().getBackupBitmap();
        assertEquals(Color.RED, before.getPixel(src[0] + src[2] / 2, src[1] + src[3] / 2));   // the source circle's middle is red
        assertEquals(0xFF3366CC, before.getPixel(cx, cy));   // the destination's is blue
        click(patch, R.id.iv_done);   // patch is a Pro ('vippack') edit: done is held back
        assertFalse(patch.isFinishing());
        buy();
        int steps = PageCache.getInstance().getUndoList().size();
        click(patch, R.id.iv_done);
        assertTrue(patch.isFinishing());
        assertTrue(PageCache.getInstance().getUndoList().size() > steps);   // a hub undo step (two today: the screen's own and the base's, see report)
        Bitmap after = PageCache.getInstance().getBitmap();
        assertEquals(320, after.getWidth());
        assertTrue(Color.red(after.getPixel(cx, cy)) > 200 && Color.blue(after.getPixel(cx, cy)) < 60);   // the red circle landed there
    }

    @Test
    public void theBackdropScreenPutsItsBundledBackgroundBehindOnOpening() throws Exception {
        GLBackdropActivity backdrop = openScreen(17, GLBackdropActivity.class);
        RecyclerView items = backdrop.findViewById(R.id.tabs);
        assertEquals(2, items.getAdapter().getItemCount());   // "add" and bg_1.png of backdrop.json
        items.scrollToPosition(1);
        items.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 1080, 300);
        // found in the app's backdrop assets, it is preselected, loaded and put behind: its entry shows selected
        assertTrue(items.findViewHolderForAdapterPosition(1).itemView.isSelected());
    }

    /** The first view of the given type in the view tree. */
    private static <V extends View> V find(View v, Class<V> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            V found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
