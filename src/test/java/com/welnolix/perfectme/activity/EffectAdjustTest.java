/*
 * Robolectric tests that open editing screens from the hub on a saved photo and drive their
 * sliders, brushes and buttons. They check undo/redo history, the bitmap that PageCache holds
 * after done, and that a Pro filter cannot be applied without paying. One test calls StarRenderer
 * directly on a synthetic image. The shared singletons PageCache, AdjustType and BlurParams carry
 * the results the assertions read.
 */
package com.welnolix.perfectme.activity;

import static com.welnolix.perfectme.TestRoute.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.TextureView;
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
import com.welnolix.perfectme.blur.BlurParams;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.texture.BaseTextureView;

import app.gl4.RenderContext;
import app.gl4.Texture;
import renderer.StarRenderer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** J6: effects, adjust and blur open from the hub on a photo and return to it; a Pro filter stays locked. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DupOs.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectAdjustTest {

    /** A finger drags a slider from its middle to 80% of its width. */
    private static void slide(View bar) {
        // Laying the bar out at 600x60 gives it a size. The drag starts at x = 300, the middle,
        // and ends at x = 480, which is 80% of 600, along y = 30, its vertical centre.
        layout(bar, 600, 60);
        drag(bar, 300, 30, 480, 30, 1);
    }

    private static int strength(ViewGroup sliders) {
        // Reads the progress of the first adjust row's slider; callers ensure that row exists.
        return ((BidirectionalSeekBar) sliders.getChildAt(0).findViewById(R.id.sb_effect_layer_adjust)).getProgress();
    }

    @Test
    public void anEffectFromTheShippedListIsAppliedAdjustedAndDoneBackToTheHub() throws Exception {
        CoreActivity hub = hub(photo("j6.jpg", 0xFFCC8866));
        GLEffectActivity effects = open(hub, 30, GLEffectActivity.class);
        // The TextureView gets its surface here, after which idle() lets the effect list load.
        surface(effects, TextureView.class);
        idle();
        RecyclerView list = effects.findViewById(R.id.effect_bean_rec);
        assertEquals(2, list.getAdapter().getItemCount());   // "none" plus the effect of effect/config/effect_set.json
        row(list, 1).performClick();
        ViewGroup sliders = effects.findViewById(R.id.adjust_container);
        // The slider row appears asynchronously after the click, so the test polls for one row at
        // 80 before asserting it.
        await(() -> sliders.getChildCount() == 1 && strength(sliders) == 80);
        assertEquals(1, sliders.getChildCount());   // the effect's one adjust param gets its slider
        assertEquals(80, strength(sliders));   // at the param's default intensity 0.8
        slide(sliders.getChildAt(0).findViewById(R.id.sb_effect_layer_adjust));
        idle();
        int slid = strength(sliders);
        // Dragging right from the middle must raise the progress above the 80 default.
        assertTrue(slid > 80);
        effects.findViewById(R.id.iv_undo).performClick();   // the drag was one history step
        idle();
        // One undo brings it back to 80, showing the whole drag was recorded as a single step.
        assertEquals(80, strength(sliders));
        effects.findViewById(R.id.iv_redo).performClick();
        idle();
        assertEquals(slid, strength(sliders));
        // The picture before done is kept; after done the hub's picture must differ from it by at
        // most 1.
        Bitmap photo = picture();
        effects.findViewById(R.id.iv_done).performClick();
        assertTrue(await(effects::isFinishing));
        assertEquals(0, diff(photo, picture()), 1);   // GL draws the effect: the photo comes back, not a blank frame
        assertEquals(64, PageCache.getInstance().getBitmap().getWidth());
        // Done puts the 64-wide result in PageCache and adds exactly one undo entry.
        assertEquals(1, PageCache.getInstance().getUndoList().size());
    }

    @Test
    public void anAdjustSliderGoesToHistoryAndDoneReturnsToTheHub() throws Exception {
        CoreActivity hub = hub(photo("j6.jpg", 0xFFCC8866));
        GLEditActivity adjust = open(hub, 46, GLEditActivity.class);
        surface(adjust, TextureView.class);
        idle();
        // The value before the drag is kept, so undo can be checked against it.
        float before = AdjustType.SKIN_COLOR.getValue();
        slide(adjust.findViewById(R.id.my_seek_bar));   // the first item (skin tone) is a two-way slider
        idle();
        float dragged = AdjustType.SKIN_COLOR.getValue();
        // Dragging from the middle to the right pushes the skin-tone value past 0.5.
        assertTrue(dragged > 0.5f);
        adjust.findViewById(R.id.iv_undo).performClick();
        idle();
        assertEquals(before, AdjustType.SKIN_COLOR.getValue(), 0.001f);
        adjust.findViewById(R.id.iv_redo).performClick();   // redo has the dragged value again
        idle();
        assertEquals(dragged, AdjustType.SKIN_COLOR.getValue(), 0.001f);
        boolean[] drawn = {false};
        ((BaseTextureView) adjust.findViewById(R.id.texture_view)).postToRenderThread(() -> drawn[0] = true);
        assertTrue(await(() -> drawn[0]));   // the render thread lives on after drawing the skin tone's curve
        assertEquals(1, ((BaseTextureView) adjust.findViewById(R.id.texture_view)).historyList.size());   // the drag is one history step
        assertTrue(adjust.findViewById(R.id.iv_undo).isEnabled());
        Bitmap photo = picture();
        adjust.findViewById(R.id.iv_done).performClick();
        assertTrue(await(adjust::isFinishing));
        assertEquals(0, diff(photo, picture()), 1);
        assertEquals(1, PageCache.getInstance().getUndoList().size());
    }

    @Test
    public void aBlurStrengthIsDoneBackToTheHub() throws Exception {
        CoreActivity hub = hub(photo("j6.jpg", 0xFFCC8866));
        BlurActivity blur = open(hub, 18, BlurActivity.class);
        // The window-focus callback is invoked directly, since no real window gains focus here.
        blur.onWindowFocusChanged(true);
        idle();
        assertEquals(View.VISIBLE, blur.findViewById(R.id.opacity_seek_bar).getVisibility());
        assertFalse(blur.findViewById(R.id.iv_undo).isEnabled());   // only the opening state so far
        slide(blur.findViewById(R.id.opacity_seek_bar));   // the blur strength bar
        idle();
        // The drag to 80% raises the radial strength past 0.6.
        assertTrue(BlurParams.getInstance().getRadialStrength() > 0.6f);
        assertTrue(blur.findViewById(R.id.iv_undo).isEnabled());   // the drag is a history step
        View bar = blur.findViewById(R.id.opacity_seek_bar);
        // A press at x = 300, then a cancel at x = 420 after 10 ms, with no ACTION_UP.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 30, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_CANCEL, 420, 30, 0));
        blur.findViewById(R.id.iv_undo).performClick();
        idle();
        // After one undo, undo is still enabled, so the cancelled touch left a second step on top
        // of the first drag.
        assertTrue(blur.findViewById(R.id.iv_undo).isEnabled());   // a drag the system cancels is a history step too
        blur.findViewById(R.id.iv_done).performClick();
        assertTrue(await(blur::isFinishing));
        assertEquals(64, PageCache.getInstance().getBitmap().getWidth());
        assertEquals(1, PageCache.getInstance().getUndoList().size());
    }

    /** Area mode: a brush stroke across the middle of a striped photo blurs the stripes there, and only there. */
    @Test
    public void aBlurAreaStrokeBlursThatArea() throws Exception {
        Bitmap stripes = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // Stripes 4 px wide: x / 4 % 2 makes columns 0-3 white and 4-7 black, so column 34 (34 / 4
        // = 8) is white and 38 (38 / 4 = 9) is black.
        for (int x = 0; x < 64; x++) for (int y = 0; y < 48; y++) stripes.setPixel(x, y, x / 4 % 2 == 0 ? 0xFFFFFFFF : 0xFF000000);
        CoreActivity hub = hub(photo("stripes.png", stripes));
        BlurActivity blur = open(hub, 18, BlurActivity.class);
        blur.onWindowFocusChanged(true);
        idle();
        tap(blur.findViewById(R.id.text_view_2));   // area mode
        tap(blur.findViewById(R.id.eleventh_icon));   // the brush
        View touch = blur.findViewById(R.id.touch_view);
        // A stroke from 10% to 90% of the width along mid-height, in 8 steps, covers row 24 of the
        // 48-pixel-high photo.
        drag(touch, touch.getWidth() * 0.1f, touch.getHeight() / 2f, touch.getWidth() * 0.9f, touch.getHeight() / 2f, 8);
        idle();
        assertTrue(blur.findViewById(R.id.iv_undo).isEnabled());   // the stroke is a history step
        blur.findViewById(R.id.iv_done).performClick();
        assertTrue(await(blur::isFinishing));
        Bitmap done = PageCache.getInstance().getBitmap();
        // On row 24 the white column dropping below 245 red and the black one rising above 10
        // shows the two blending. Row 2, far from the stroke, keeps exact white and black.
        assertTrue(Color.red(done.getPixel(34, 24)) < 245 && Color.red(done.getPixel(38, 24)) > 10);   // along the stroke the stripes blur together
        assertEquals(0xFFFFFFFF, done.getPixel(34, 2));   // away from the stroke they stay sharp
        assertEquals(0xFF000000, done.getPixel(38, 2));
    }

    /** Disco star: one small white spot on a dark photo is found as one star at full brightness. */
    @Test
    public void aWhiteSpotOfAPhotoIsFoundAsOneStar() {
        // A 512x512 black image with one 8x8 white square at 200..207 on both axes.
        Bitmap spot = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        spot.eraseColor(0xFF000000);
        for (int x = 200; x < 208; x++) for (int y = 200; y < 208; y++) spot.setPixel(x, y, 0xFFFFFFFF);
        StarRenderer stars = new StarRenderer(new RenderContext());
        Texture photo = new Texture(spot);
        stars.setTextureId(photo.getId());   // the star image: any texture
        // setDeterministic is on so the star's brightness falls in a fixed range the assertion can
        // check.
        stars.setDeterministic(true);
        stars.drawStar(photo.getId(), 64, 64, new float[]{0.5f, 0.5f, 0.5f, 0.5f});
        Object glow = ReflectionHelpers.getField(stars, "glowLayer");
        // One star is two floats in vertices, one coordinate pair.
        assertEquals(2, ReflectionHelpers.<float[]>getField(glow, "vertices").length);   // one star
        float brightness = ReflectionHelpers.<float[]>getField(glow, "color")[0];
        // Brightness 2 times a jitter of 0.8 to 0.99, doubled, gives 3.2 to 3.96, hence the range
        // [3.2, 4).
        assertTrue("brightness " + brightness, brightness >= 3.2f && brightness < 4f);   // 2, jittered by 0.8 to 0.99, doubled
    }

    @Test
    public void aProFilterStaysLockedForAnUnpaidUser() throws Exception {
        // the filter config as the config server serves it: one Pro filter
        try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getFilesDir(), "filter.json"))) {
            // One filter entry with "pro": true, whose "filter" field names warm.png.
            out.write(("[{\"tab\":\"Basic\",\"title\":\"Basic\",\"resource\":[{\"category\":\"warm\",\"name\":{\"en\":\"Warm\"},"
                    + "\"thumbnail\":\"warm.png\",\"filter\":\"warm.png\",\"pro\":true,\"all\":true}]}]").getBytes());
        }
        Bitmap lut = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        // warm.png is written next to filter.json as the file the entry names.
        try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getFilesDir(), "warm.png"))) { lut.compress(Bitmap.CompressFormat.PNG, 100, out); }
        CoreActivity hub = hub(photo("j6.jpg", 0xFFCC8866));
        GLFilterActivity filters = open(hub, 11, GLFilterActivity.class);
        row(filters.findViewById(R.id.mRvFilter), 1).performClick();
        idle();
        View unlock = filters.findViewById(R.id.unlock_view);
        assertEquals(View.VISIBLE, unlock.getVisibility());   // the Pro banner over the locked filter
        filters.findViewById(R.id.iv_done).performClick();
        idle();
        // Done does not finish the screen or add to the undo list while the filter is locked.
        assertFalse(filters.isFinishing());   // done keeps the unpaid user on the screen
        assertEquals(0, PageCache.getInstance().getUndoList().size());
        ((ViewGroup) unlock).getChildAt(0).performClick();   // the banner itself
        // started(filters) returns the intent that tapping the banner launched, which must target
        // UpgradeProActivity.
        Intent next = started(filters);
        assertEquals(UpgradeProActivity.class.getName(), next.getComponent().getClassName());
    }
}
