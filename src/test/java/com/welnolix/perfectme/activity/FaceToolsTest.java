package com.welnolix.perfectme.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.DupOs;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.gledit.GLAutoBeautyActivity;
import com.welnolix.perfectme.activity.gledit.GLBasicsEditActivity;
import com.welnolix.perfectme.activity.gledit.GLEditEyesActivity;
import com.welnolix.perfectme.activity.gledit.GLEyesManualActivity;
import com.welnolix.perfectme.activity.gledit.GLMakeupActivity;
import com.welnolix.perfectme.activity.gledit.GLSideFaceActivity;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.config.PriceConfig;
import com.welnolix.perfectme.data.ProManager;
import com.welnolix.perfectme.data.ProPriceManager;
import com.welnolix.perfectme.edit.AutoBeautyType;
import com.welnolix.perfectme.edit.AutoEyesType;
import com.welnolix.perfectme.editplate.adapter.FuncL1Adapter;
import com.welnolix.perfectme.editplate.adapter.FuncL3Adapter;
import com.welnolix.perfectme.view.gltouch.GLEyesManualTouchView;
import com.welnolix.perfectme.view.texture.BaseTextureView;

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

/**
 * J3/J5: the hub's auto eyes (and from it the manual eyes brush), side face, auto beauty and
 * makeup screens on a photo with a skin-toned face (found by the stubs/java mnnkit FaceDetector
 * stand-in): a slider, stroke or look goes into the screen's history, and done returns the edit
 * to the hub as an undo step; side face edits are Pro, held back for an unpaid user until the
 * test's own purchase.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DupOs.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceToolsTest {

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
                View item = pick(rec, at);
                return a instanceof FuncL3Adapter ? item.findViewById(R.id.img) : item;
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = tool(((ViewGroup) v).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    private static View pick(RecyclerView rec, int at) {
        rec.scrollToPosition(at);
        rec.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        rec.layout(0, 0, 1080, 300);
        return rec.findViewHolderForAdapterPosition(at).itemView;
    }

    /** A photo with a skin-toned face shared into the hub; the hub's tool funcId opens as its screen, surface and focus given. */
    private static <T extends Activity> T open(int funcId, Class<T> screen) throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.jpg");
        Bitmap bmp = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFF40A060);
        Paint skin = new Paint();
        skin.setColor(0xFFE0A080);
        new Canvas(bmp).drawOval(30, 30, 90, 120, skin);
        try (FileOutputStream out = new FileOutputStream(photo)) { bmp.compress(Bitmap.CompressFormat.JPEG, 95, out); }
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, share).setup().get();
        splash.onWindowFocusChanged(true);
        Intent next = null;
        for (int i = 0; i < 40 && next == null; i++) next = settle(splash);
        CoreActivity hub = Robolectric.buildActivity(CoreActivity.class, next).setup().visible().get();
        settle(hub);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        tool(hub.binding.corePlate, 3).performClick();   // the face tab
        settle(hub);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        tool(hub.binding.corePlate, funcId).performClick();
        next = settle(hub);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        T tool = Robolectric.buildActivity(screen, next).setup().visible().get();
        BaseTextureView texture = find(tool.getWindow().getDecorView(), BaseTextureView.class);
        texture.onSurfaceTextureAvailable(new SurfaceTexture(0), texture.getWidth(), texture.getHeight());
        settle(tool);
        tool.onWindowFocusChanged(true);   // the screen detects the face on first focus
        for (int i = 0; i < 4; i++) settle(tool);
        assertEquals(1, texture.faceList.size());   // the stand-in found the face
        return tool;
    }

    /** Drags a seek bar from its middle to 80%, as a finger does. */
    private static void drag(View bar) {
        View area = bar.findViewById(R.id.touch_area);
        int[] b = new int[2], t = new int[2];
        bar.getLocationInWindow(b);
        area.getLocationInWindow(t);
        float x0 = t[0] - b[0], y = t[1] - b[1] + area.getHeight() / 2f, w = area.getWidth();
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0 + w / 2, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x0 + w * 0.8f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x0 + w * 0.8f, y, 0));
    }

    private static void done(GLBasicsEditActivity screen) throws InterruptedException {
        screen.mIvDone.performClick();
        for (int i = 0; i < 4; i++) settle(screen);
    }

    private static BaseTextureView texture(Activity a) {
        return find(a.getWindow().getDecorView(), BaseTextureView.class);
    }

    private static <V extends View> V find(View v, Class<V> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            V found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void theAutoEyesSliderBrightensTheEyesAndDoneReturnsToTheHub() throws Exception {
        GLEditEyesActivity eyes = open(35, GLEditEyesActivity.class);
        drag(eyes.findViewById(R.id.seekBar));   // the first menu: brighten
        for (int i = 0; i < 3; i++) settle(eyes);
        assertEquals(1, texture(eyes).historyList.size());
        assertNotEquals(0f, AutoEyesType.BRIGHTEN.getValue(), 0f);
        done(eyes);
        assertTrue(eyes.isFinishing());
        assertEquals(1, PageCache.getInstance().getUndoList().size());
        assertEquals(120, PageCache.getInstance().getBitmap().getWidth());
    }

    @Test
    public void theManualEyesBrushFromTheEyesScreenIsDoneBackToTheHub() throws Exception {
        GLEditEyesActivity eyes = open(35, GLEditEyesActivity.class);
        eyes.findViewById(R.id.manual_title).performClick();   // the eyes screen's "manual" tab
        Intent next = null;
        for (int i = 0; i < 20 && next == null; i++) next = settle(eyes);
        assertEquals(GLEyesManualActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(eyes.isFinishing());
        GLEyesManualActivity manual = Robolectric.buildActivity(GLEyesManualActivity.class, next).setup().visible().get();
        BaseTextureView texture = texture(manual);
        texture.onSurfaceTextureAvailable(new SurfaceTexture(0), texture.getWidth(), texture.getHeight());
        settle(manual);
        GLEyesManualTouchView touch = manual.findViewById(R.id.touchView);
        float w = touch.getWidth(), h = touch.getHeight();   // a brighten stroke across the middle
        touch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, w * 0.3f, h * 0.5f, 0));
        for (int i = 1; i <= 5; i++) touch.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, w * (0.3f + 0.08f * i), h * 0.5f, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, w * 0.7f, h * 0.5f, 0));
        for (int i = 0; i < 3; i++) settle(manual);
        assertEquals(1, touch.undoPaths.size());   // the stroke is one history step
        assertTrue(touch.isModeUsed(GLEyesManualActivity.EditMode.BRIGHTEN.ordinal()));
        done(manual);
        assertTrue(manual.isFinishing());
        assertEquals(1, PageCache.getInstance().getUndoList().size());
        assertEquals(120, PageCache.getInstance().getBitmap().getWidth());
    }

    @Test
    public void aSideFaceEditIsProHeldForAnUnpaidUserAndDoneOnceBought() throws Exception {
        GLSideFaceActivity side = open(53, GLSideFaceActivity.class);
        side.findViewById(R.id.waist_menuLimit).performClick();   // chin, a Pro parameter
        drag(side.findViewById(R.id.waist_seekbar_view));
        for (int i = 0; i < 3; i++) settle(side);
        assertEquals(1, texture(side).historyList.size());
        done(side);
        assertFalse(side.isFinishing());   // a Pro edit: done is held back
        ProManager.markPurchased(ProPriceManager.getYearlySku(PriceConfig.getInstance().getPriceIndex()));
        done(side);
        assertTrue(side.isFinishing());
        assertEquals(1, PageCache.getInstance().getUndoList().size());
    }

    @Test
    public void theAutoBeautySliderIsDoneBackToTheHub() throws Exception {
        GLAutoBeautyActivity beauty = open(33, GLAutoBeautyActivity.class);
        pick(beauty.findViewById(R.id.rv_auto_beauty), AutoBeautyType.SMOOTH.ordinal()).performClick();   // a free tool
        settle(beauty);
        drag(beauty.findViewById(R.id.sb_weight));   // its strength bar (ButterKnife's binding)
        for (int i = 0; i < 3; i++) settle(beauty);
        assertEquals(1, texture(beauty).historyList.size());
        assertNotEquals(0f, AutoBeautyType.SMOOTH.getValue(), 0f);
        done(beauty);
        assertTrue(beauty.isFinishing());
        assertEquals(1, PageCache.getInstance().getUndoList().size());
    }

    @Test
    public void aMakeupLookIsDoneBackToTheHub() throws Exception {
        File look = app.storage2.DirectoryManager.getChildFile("style/looks_res/look_1");   // as a previous visit downloaded it
        new File(look, "lips").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(look, "version.txt"))) { out.write('1'); }
        GLMakeupActivity makeup = open(31, GLMakeupActivity.class);
        pick(makeup.findViewById(R.id.rv_makeup), 1).performClick();   // the "Natural" look
        for (int i = 0; i < 4; i++) settle(makeup);
        assertEquals(1, texture(makeup).historyList.size());
        assertEquals(app.reshape4.ReshapeType.values().length, texture(makeup).intensities.length);   // the face values, in the renderer's slots
        done(makeup);
        assertTrue(makeup.isFinishing());
        assertEquals(1, PageCache.getInstance().getUndoList().size());
    }
}
