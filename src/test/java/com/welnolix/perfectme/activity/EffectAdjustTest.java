package com.welnolix.perfectme.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.DupOs;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.edit.BlurActivity;
import com.welnolix.perfectme.activity.gledit.GLEditActivity;
import com.welnolix.perfectme.activity.gledit.GLEffectActivity;
import com.welnolix.perfectme.activity.gledit.GLFilterActivity;
import com.welnolix.perfectme.activity.pro.UpgradeProActivity;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.edit.AdjustType;
import com.welnolix.perfectme.editplate.adapter.FuncL1Adapter;
import com.welnolix.perfectme.editplate.adapter.FuncL3Adapter;
import com.welnolix.perfectme.blur.BlurParams;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.texture.BaseTextureView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** J6: effects, adjust and blur open from the hub on a photo and return to it; a Pro filter stays locked. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DupOs.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectAdjustTest {

    private static Intent settle(Activity a) throws InterruptedException {
        for (int i = 0; i < 20; i++) { ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS); Thread.sleep(25); }
        return shadowOf(a).getNextStartedActivity();
    }

    private static CoreActivity hub() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "j6.jpg");
        Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFFCC8866);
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
        return hub;
    }

    /** Taps the hub's tool with the given function id and returns the screen it starts. */
    private static <T extends Activity> T open(CoreActivity hub, int funcId, Class<T> screen) throws Exception {
        View tool = tool(hub.binding.corePlate, funcId);
        tool.performClick();
        Intent next = settle(hub);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        T a = Robolectric.buildActivity(screen, next).setup().visible().get();
        settle(a);
        return a;
    }

    private static View tool(View v, int id) {
        if (v instanceof RecyclerView) {
            RecyclerView.Adapter<?> a = ((RecyclerView) v).getAdapter();
            int at = a instanceof FuncL1Adapter ? ((FuncL1Adapter) a).indexOfId(id) : a instanceof FuncL3Adapter ? ((FuncL3Adapter) a).indexOfId(id) : -1;
            if (at >= 0) {
                View item = item((RecyclerView) v, at);
                return a instanceof FuncL3Adapter ? item.findViewById(R.id.img) : item;
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = tool(((ViewGroup) v).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View item(RecyclerView rec, int at) {
        rec.scrollToPosition(at);
        rec.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        rec.layout(0, 0, 1080, 300);
        return rec.findViewHolderForAdapterPosition(at).itemView;
    }

    /** The texture view's surface, which Android hands over once the window draws. */
    private static void surface(Activity a) throws InterruptedException {
        android.view.TextureView tv = a.findViewById(R.id.texture_view);
        tv.getSurfaceTextureListener().onSurfaceTextureAvailable(new android.graphics.SurfaceTexture(0), tv.getWidth(), tv.getHeight());
        settle(a);
    }

    /** A finger drags a slider from its middle to 80% of its width. */
    private static void slide(View bar) {
        bar.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 600, 60);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 30, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 480, 30, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 480, 30, 0));
    }

    private static int strength(ViewGroup sliders) {
        return ((BidirectionalSeekBar) sliders.getChildAt(0).findViewById(R.id.sb_effect_layer_adjust)).getProgress();
    }

    @Test
    public void anEffectFromTheShippedListIsAppliedAdjustedAndDoneBackToTheHub() throws Exception {
        CoreActivity hub = hub();
        GLEffectActivity effects = open(hub, 30, GLEffectActivity.class);
        surface(effects);
        RecyclerView list = effects.findViewById(R.id.effect_bean_rec);
        assertEquals(2, list.getAdapter().getItemCount());   // "none" plus the effect of effect/config/effect_set.json
        item(list, 1).performClick();
        settle(effects);
        ViewGroup sliders = effects.findViewById(R.id.adjust_container);
        assertEquals(1, sliders.getChildCount());   // the effect's one adjust param gets its slider
        assertEquals(80, strength(sliders));   // at the param's default intensity 0.8
        slide(sliders.getChildAt(0).findViewById(R.id.sb_effect_layer_adjust));
        settle(effects);
        int slid = strength(sliders);
        assertTrue(slid > 80);
        effects.findViewById(R.id.iv_undo).performClick();   // the drag was one history step
        settle(effects);
        assertEquals(80, strength(sliders));
        effects.findViewById(R.id.iv_redo).performClick();
        settle(effects);
        assertEquals(slid, strength(sliders));
        effects.findViewById(R.id.iv_done).performClick();
        settle(effects);
        assertTrue(effects.isFinishing());
        assertEquals(64, PageCache.getInstance().getBitmap().getWidth());
        assertEquals(1, PageCache.getInstance().getUndoList().size());
    }

    @Test
    public void anAdjustSliderGoesToHistoryAndDoneReturnsToTheHub() throws Exception {
        CoreActivity hub = hub();
        GLEditActivity adjust = open(hub, 46, GLEditActivity.class);
        surface(adjust);
        slide(adjust.findViewById(R.id.my_seek_bar));   // the first item (skin tone) is a two-way slider
        settle(adjust);
        assertTrue(AdjustType.SKIN_COLOR.getValue() > 0.5f);
        assertEquals(1, ((BaseTextureView) adjust.findViewById(R.id.texture_view)).historyList.size());   // the drag is one history step
        assertTrue(adjust.findViewById(R.id.iv_undo).isEnabled());
        adjust.findViewById(R.id.iv_done).performClick();
        settle(adjust);
        assertTrue(adjust.isFinishing());
        assertEquals(1, PageCache.getInstance().getUndoList().size());
    }

    @Test
    public void aBlurStrengthIsDoneBackToTheHub() throws Exception {
        CoreActivity hub = hub();
        BlurActivity blur = open(hub, 18, BlurActivity.class);
        blur.onWindowFocusChanged(true);
        settle(blur);
        assertEquals(View.VISIBLE, blur.findViewById(R.id.opacity_seek_bar).getVisibility());
        assertFalse(blur.findViewById(R.id.iv_undo).isEnabled());   // only the opening state so far
        slide(blur.findViewById(R.id.opacity_seek_bar));   // the blur strength bar
        settle(blur);
        assertTrue(BlurParams.getInstance().getRadialStrength() > 0.6f);
        assertTrue(blur.findViewById(R.id.iv_undo).isEnabled());   // the drag is a history step
        blur.findViewById(R.id.iv_done).performClick();
        settle(blur);
        assertTrue(blur.isFinishing());
        assertEquals(64, PageCache.getInstance().getBitmap().getWidth());
        assertEquals(1, PageCache.getInstance().getUndoList().size());
    }

    @Test
    public void aProFilterStaysLockedForAnUnpaidUser() throws Exception {
        // the filter config as the config server serves it: one Pro filter
        try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getFilesDir(), "filter.json"))) {
            out.write(("[{\"tab\":\"Basic\",\"title\":\"Basic\",\"resource\":[{\"category\":\"warm\",\"name\":{\"en\":\"Warm\"},"
                    + "\"thumbnail\":\"warm.png\",\"filter\":\"warm.png\",\"pro\":true,\"all\":true}]}]").getBytes());
        }
        Bitmap lut = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getFilesDir(), "warm.png"))) { lut.compress(Bitmap.CompressFormat.PNG, 100, out); }
        CoreActivity hub = hub();
        GLFilterActivity filters = open(hub, 11, GLFilterActivity.class);
        item(filters.findViewById(R.id.mRvFilter), 1).performClick();
        settle(filters);
        View unlock = filters.findViewById(R.id.unlock_view);
        assertEquals(View.VISIBLE, unlock.getVisibility());   // the Pro banner over the locked filter
        filters.findViewById(R.id.iv_done).performClick();
        settle(filters);
        assertFalse(filters.isFinishing());   // done keeps the unpaid user on the screen
        assertEquals(0, PageCache.getInstance().getUndoList().size());
        ((ViewGroup) unlock).getChildAt(0).performClick();   // the banner itself
        Intent next = settle(filters);
        assertEquals(UpgradeProActivity.class.getName(), next.getComponent().getClassName());
    }
}
