package com.welnolix.perfectme.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.welnolix.perfectme.DupOs;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.gledit.GLBasicsEditActivity;
import com.welnolix.perfectme.activity.gledit.GLBrightenEyesActivity;
import com.welnolix.perfectme.activity.gledit.GLEyeBagActivity;
import com.welnolix.perfectme.activity.gledit.GLSkinTexActivity;
import com.welnolix.perfectme.config.PriceConfig;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.data.ProManager;
import com.welnolix.perfectme.data.ProPriceManager;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.texture.BaseTextureView;

import jp.co.cyberagent.android.gpuimage.GPUImage;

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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

/**
 * Issue 17: the editor screens no route reaches (eye bag, brighten eyes, skin texture) open on a
 * photo that the hub holds in PageCache, started as the hub starts its tools; a slider edit (undone
 * through the screen's own history, where it has one) is done back to the hub as one undo step.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DupOs.class, KeptScreensTest.NoEglGPUImage.class}, instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeptScreensTest {

    /** GPUImage's off-screen pass runs on EGL10, which the host lacks (GL draws nothing here anyway): the image comes back unfiltered. */
    @Implements(GPUImage.class)
    public static class NoEglGPUImage {
        @Implementation
        protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
            return bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
    }

    @Before
    @After
    public void unpaid() {
        ProManager.saveFlag(ProPriceManager.getYearlySku(PriceConfig.getInstance().getPriceIndex()), false);
    }

    private static Intent settle(Activity a) throws InterruptedException {
        for (int i = 0; i < 20; i++) { ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS); Thread.sleep(25); }
        return shadowOf(a).getNextStartedActivity();
    }

    /** A photo with a skin-toned face shared into the hub; the screen opens with the hub's tool extras, surface and focus given. */
    private static <T extends Activity> T open(Class<T> screen) throws Exception {
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;   // a device with OpenGL ES 2, which GPUImage (eye bag's mask blur) asks for
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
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
        T tool = Robolectric.buildActivity(screen, new Intent(hub, screen).putExtra("func_id", 0).putExtra("fromMain", false)).setup().visible().get();
        BaseTextureView texture = find(tool.getWindow().getDecorView(), BaseTextureView.class);
        texture.onSurfaceTextureAvailable(new SurfaceTexture(0), texture.getWidth(), texture.getHeight());
        settle(tool);
        tool.onWindowFocusChanged(true);   // the screen detects the face on first focus
        for (int i = 0; i < 4; i++) settle(tool);
        return tool;
    }

    /** Drags a seek bar from its start to 60%, as a finger does. */
    private static void drag(SeekBar bar) {
        float y = bar.getHeight() / 2f, x0 = bar.getPaddingLeft(), w = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x0 + w * 0.6f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x0 + w * 0.6f, y, 0));
    }

    /** Slider edit, then done: a Pro face retouch, so bought first; the edit comes back as one hub undo step. */
    private static void sliderEditIsDone(GLBasicsEditActivity screen) throws Exception {
        assertEquals(1, find(screen.getWindow().getDecorView(), BaseTextureView.class).faceList.size());   // the stand-in found the face
        SeekBar bar = find(screen.getWindow().getDecorView(), SeekBar.class);
        drag(bar);
        settle(screen);
        assertTrue(bar.getProgress() > 0);
        ProManager.markPurchased(ProPriceManager.getYearlySku(PriceConfig.getInstance().getPriceIndex()));
        int steps = PageCache.getInstance().getUndoList().size();
        screen.mIvDone.performClick();
        for (int i = 0; i < 4; i++) settle(screen);
        assertTrue(screen.isFinishing());
        assertEquals(steps + 1, PageCache.getInstance().getUndoList().size());
        assertEquals(120, PageCache.getInstance().getBitmap().getWidth());
    }

    @Test
    public void eyeBagSliderIsDoneBackToTheHub() throws Exception {
        GLEyeBagActivity eyeBag = open(GLEyeBagActivity.class);
        sliderEditIsDone(eyeBag);
    }

    @Test
    public void brightenEyesSliderIsDoneBackToTheHub() throws Exception {
        GLBrightenEyesActivity brighten = open(GLBrightenEyesActivity.class);
        sliderEditIsDone(brighten);
    }

    @Test
    public void skinTexWeightDragIsUndoneAndDoneBackToTheHub() throws Exception {
        GLSkinTexActivity skinTex = open(GLSkinTexActivity.class);
        BidirectionalSeekBar weight = skinTex.findViewById(R.id.bidirectionalSeekBarThree);
        View area = weight.findViewById(R.id.touch_area);
        int[] b = new int[2], t = new int[2];
        weight.getLocationInWindow(b);
        area.getLocationInWindow(t);
        float x0 = t[0] - b[0], y = t[1] - b[1] + area.getHeight() / 2f, w = area.getWidth();
        weight.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0 + w / 2, y, 0));
        weight.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x0 + w * 0.8f, y, 0));
        weight.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x0 + w * 0.8f, y, 0));
        settle(skinTex);
        int dragged = weight.getProgress();
        assertTrue(dragged > 0);
        skinTex.findViewById(R.id.iv_undo).performClick();   // the screen's own history: back to the state before the drag
        settle(skinTex);
        assertTrue(weight.getProgress() < dragged);
        int steps = PageCache.getInstance().getUndoList().size();
        skinTex.findViewById(R.id.iv_done).performClick();   // no brushed mask, no face item: a free edit
        for (int i = 0; i < 4; i++) settle(skinTex);
        assertTrue(skinTex.isFinishing());
        assertEquals(steps + 1, PageCache.getInstance().getUndoList().size());
    }

    private static <V extends View> V find(View v, Class<V> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            V found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
