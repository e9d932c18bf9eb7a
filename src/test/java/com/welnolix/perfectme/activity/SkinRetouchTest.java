package com.welnolix.perfectme.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.DupOs;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.edit.CleanserActivity;
import com.welnolix.perfectme.activity.gledit.GLAutoSkinActivity;
import com.welnolix.perfectme.activity.gledit.GLEvenManualActivity;
import com.welnolix.perfectme.activity.gledit.GLFirmActivity;
import com.welnolix.perfectme.activity.gledit.GLManualSmoothActivity;
import com.welnolix.perfectme.activity.gledit.GLMatteActivity;
import com.welnolix.perfectme.activity.gledit.GLTeethActivity;
import com.welnolix.perfectme.activity.gledit.GLTouchUpActivity;
import com.welnolix.perfectme.config.PriceConfig;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.data.ProManager;
import com.welnolix.perfectme.data.ProPriceManager;
import com.welnolix.perfectme.editplate.adapter.FuncL1Adapter;
import com.welnolix.perfectme.editplate.adapter.FuncL3Adapter;
import com.welnolix.perfectme.util.BitmapUtil;
import com.welnolix.perfectme.view.gltouch.GLBaseEraseTouchView;
import com.welnolix.perfectme.view.gltouch.GLManualSmoothTouchView;
import com.welnolix.perfectme.view.texture.BaseTextureView;
import com.welnolix.perfectme.view.texture.ManualSmoothTextureView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** J4: the skin tools open from the hub on a photo; brush strokes (mask, undo/redo, strength) or a colour from the
 * auto-skin config edit it, Pro edits wait for a purchase, and done returns the result to the hub. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DupOs.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkinRetouchTest {

    /** Each case starts, and leaves, unpaid: the Pro flag a case sets lives in a store that outlasts it. */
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

    private static CoreActivity hub;

    /** Shares a photo into the app and opens the hub's tool with the given id; returns the tool's intent. */
    private static Intent openTool(int id) throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "skin.jpg");
        Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 48; y++) for (int x = 0; x < 64; x++) bmp.setPixel(x, y, 0xFF000000 | (x * 4 << 16) | (y * 5 << 8));
        try (FileOutputStream out = new FileOutputStream(photo)) { bmp.compress(Bitmap.CompressFormat.JPEG, 95, out); }
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, share).setup().get();
        splash.onWindowFocusChanged(true);
        Intent next = null;
        for (int i = 0; i < 40 && next == null; i++) next = settle(splash);
        hub = Robolectric.buildActivity(CoreActivity.class, next).setup().visible().get();
        settle(hub);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        tool(hub.binding.corePlate, id).performClick();
        return settle(hub);
    }

    /** The hub's tool with the given id, as its screen: the texture view gets the window's surface (as a device gives it) and focus. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T openScreen(int id, Class<T> type) throws Exception {
        Intent next = openTool(id);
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

    private static void drag(View v, float x0, float y0, float x1, float y1) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 5; i++) v.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void aManualSmoothStrokeIsUndoneRedoneAndDoneBackToTheHubWhichSavesIt() throws Exception {
        ShadowEnvironment.setIsExternalStorageLegacy(true);   // a device that saves to the app's folder
        GLManualSmoothActivity smooth = openScreen(8, GLManualSmoothActivity.class);
        ManualSmoothTextureView texture = smooth.findViewById(R.id.texture_view);
        GLManualSmoothTouchView touch = smooth.findViewById(2131363373);
        drag(touch, touch.getWidth() * 0.3f, touch.getHeight() * 0.4f, touch.getWidth() * 0.7f, touch.getHeight() * 0.6f);
        settle(smooth);
        assertEquals(1, touch.paths.size());   // the stroke is one mask path
        assertEquals(View.VISIBLE, smooth.findViewById(R.id.root).getVisibility());   // and its strength bar shows
        assertTrue(texture.maskTexture != -1);   // the stroke's mask went up to the smoothing texture view
        click(smooth, R.id.iv_undo);
        assertEquals(0, touch.paths.size());
        click(smooth, R.id.iv_redo);
        assertEquals(1, touch.paths.size());
        View bar = smooth.findViewById(R.id.weight_bar);
        drag(bar, bar.getWidth() * 0.5f, bar.getHeight() / 2f, bar.getWidth() * 0.95f, bar.getHeight() / 2f);
        settle(smooth);
        assertTrue(texture.getStrength() > 0.9f);   // the strength bar dragged up from its 0.7 start
        click(smooth, R.id.iv_done);
        assertTrue(smooth.isFinishing());
        assertEquals(1, PageCache.getInstance().getUndoList().size());   // one hub undo step for the smoothing
        assertEquals(64, PageCache.getInstance().getBitmap().getWidth());   // the result, at the photo's size
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        hub.findViewById(R.id.btn_save).performClick();
        Intent next = null;
        for (int i = 0; i < 40 && next == null; i++) next = settle(hub);
        assertEquals(SaveActivity.class.getName(), next.getComponent().getClassName());
        File[] saved = new File(BitmapUtil.albumDirPath).listFiles((d, n) -> n.endsWith(".jpg"));
        assertEquals(1, saved.length);
        assertEquals(48, BitmapFactory.decodeFile(saved[0].getPath()).getHeight());
    }

    @Test
    public void autoSkinsColourListComesFromItsConfigAndAPickedColourIsDoneBackToTheHub() throws Exception {
        GLAutoSkinActivity skin = openScreen(29, GLAutoSkinActivity.class);
        RecyclerView list = skin.findViewById(R.id.recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());   // the colours of auto_skin/color_config.json
        list.scrollToPosition(1);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 300);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();   // Brown
        settle(skin);
        View strength = skin.findViewById(R.id.seek_bar);
        assertEquals(View.VISIBLE, strength.getVisibility());   // a colour is applied: its strength bar shows
        click(skin, R.id.iv_undo);
        assertEquals(View.INVISIBLE, strength.getVisibility());   // back to no colour
        click(skin, R.id.iv_redo);
        assertEquals(View.VISIBLE, strength.getVisibility());
        int steps = PageCache.getInstance().getUndoList().size();
        click(skin, R.id.iv_done);   // a colour is a Pro edit: done is held back
        assertFalse(skin.isFinishing());
        ProManager.markPurchased(ProPriceManager.getYearlySku(PriceConfig.getInstance().getPriceIndex()));
        click(skin, R.id.iv_done);
        assertTrue(skin.isFinishing());
        assertEquals(steps + 1, PageCache.getInstance().getUndoList().size());   // one hub undo step for the skin colour
        assertEquals(64, PageCache.getInstance().getBitmap().getWidth());
    }

    @Test
    public void theEvenTeethAndMatteBrushesPaintUndoRedoAndArePaidEditsWhileFirmCleanserAndTouchUpReturnToTheHub() throws Exception {
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;   // a device with OpenGL ES 2, which GPUImage (firm) asks for
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        List<Activity> held = new ArrayList<>();
        for (Object[] tool : new Object[][]{{37, GLEvenManualActivity.class}, {38, GLTeethActivity.class}, {42, GLMatteActivity.class}}) {
            Activity screen = openScreen((Integer) tool[0], (Class<Activity>) tool[1]);
            GLBaseEraseTouchView touch = find(screen.getWindow().getDecorView(), GLBaseEraseTouchView.class);
            drag(touch, 100, 200, 200, 250);
            settle(screen);
            assertEquals(1, touch.mPaths.size());
            click(screen, R.id.iv_undo);
            assertEquals(0, touch.mPaths.size());
            click(screen, R.id.iv_redo);
            assertEquals(1, touch.mPaths.size());
            click(screen, R.id.iv_done);   // a brushed face retouch is a Pro edit: done is held back
            assertFalse(screen.isFinishing());
            held.add(screen);
        }
        for (Object[] tool : new Object[][]{{39, GLFirmActivity.class}, {9, CleanserActivity.class}, {36, GLTouchUpActivity.class}}) {
            Activity screen = openScreen((Integer) tool[0], (Class<Activity>) tool[1]);
            click(screen, R.id.iv_done);
            assertTrue(screen.isFinishing());
        }
        ProManager.markPurchased(ProPriceManager.getYearlySku(PriceConfig.getInstance().getPriceIndex()));
        for (Activity screen : held) {
            int steps = PageCache.getInstance().getUndoList().size();
            click(screen, R.id.iv_done);
            assertTrue(screen.isFinishing());
            assertEquals(steps + 1, PageCache.getInstance().getUndoList().size());
        }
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
