package com.welnolix.perfectme.activity;

import static com.welnolix.perfectme.TestRoute.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.DupOs;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.edit.CleanserActivity;
import com.welnolix.perfectme.activity.tutorial.CollegeActivity;
import com.welnolix.perfectme.adapter.CollegeAdapter;
import com.welnolix.perfectme.activity.gledit.GLAutoSkinActivity;
import com.welnolix.perfectme.activity.gledit.GLCleanserActivity;
import com.welnolix.perfectme.activity.gledit.GLEvenManualActivity;
import com.welnolix.perfectme.activity.gledit.GLFirmActivity;
import com.welnolix.perfectme.activity.gledit.GLManualSmoothActivity;
import com.welnolix.perfectme.activity.gledit.GLMatteActivity;
import com.welnolix.perfectme.activity.gledit.GLTeethActivity;
import com.welnolix.perfectme.activity.gledit.GLTouchUpActivity;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.util.BitmapUtil;
import com.welnolix.perfectme.view.gltouch.GLBaseEraseTouchView;
import com.welnolix.perfectme.view.gltouch.GLManualSmoothTouchView;
import com.welnolix.perfectme.view.texture.BaseTextureView;
import com.welnolix.perfectme.view.texture.ManualSmoothTextureView;

import app.beauty2.TutorialType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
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
        pro(false);
    }

    private static CoreActivity hub;

    /** The hub on a shared photo opens its tool with the given id as its screen: the texture view gets the window's surface, then the window's focus reaches its views (as a device gives both). */
    private static <T extends Activity> T openScreen(int id, Class<T> type) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 48; y++) for (int x = 0; x < 64; x++) bmp.setPixel(x, y, 0xFF000000 | (x * 4 << 16) | (y * 5 << 8));
        hub = hub(photo("skin.jpg", bmp));
        tap(cell(hub, id));
        Intent next = started(hub);
        assertEquals(type.getName(), next.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, next).setup().visible();
        idle();
        surface(screen.get(), BaseTextureView.class);
        screen.windowFocusChanged(true);
        idle();
        return screen.get();
    }

    private static void click(Activity screen, int id) throws InterruptedException {
        screen.findViewById(id).performClick();
        idle();
    }

    @Test
    public void aManualSmoothStrokeIsUndoneRedoneAndDoneBackToTheHubWhichSavesIt() throws Exception {
        ShadowEnvironment.setIsExternalStorageLegacy(true);   // a device that saves to the app's folder
        GLManualSmoothActivity smooth = openScreen(8, GLManualSmoothActivity.class);
        ManualSmoothTextureView texture = smooth.findViewById(R.id.texture_view);
        GLManualSmoothTouchView touch = smooth.findViewById(2131363373);
        drag(touch, touch.getWidth() * 0.3f, touch.getHeight() * 0.4f, touch.getWidth() * 0.7f, touch.getHeight() * 0.6f, 5);
        idle();
        assertEquals(1, touch.paths.size());   // the stroke is one mask path
        assertEquals(View.VISIBLE, smooth.findViewById(R.id.root).getVisibility());   // and its strength bar shows
        assertTrue(texture.maskTexture != -1);   // the stroke's mask went up to the smoothing texture view
        click(smooth, R.id.iv_undo);
        assertEquals(0, touch.paths.size());
        click(smooth, R.id.iv_redo);
        assertEquals(1, touch.paths.size());
        View bar = smooth.findViewById(R.id.weight_bar);
        drag(bar, bar.getWidth() * 0.5f, bar.getHeight() / 2f, bar.getWidth() * 0.95f, bar.getHeight() / 2f, 5);
        idle();
        assertTrue(texture.getStrength() > 0.9f);   // the strength bar dragged up from its 0.7 start
        Bitmap photo = picture();
        smooth.findViewById(R.id.iv_done).performClick();
        assertTrue(await(smooth::isFinishing));
        assertEquals(0, diff(photo, picture()), 1);   // GL smooths it: the photo comes back, not a blank frame
        assertEquals(1, PageCache.getInstance().getUndoList().size());   // one hub undo step for the smoothing
        assertEquals(64, PageCache.getInstance().getBitmap().getWidth());   // the result, at the photo's size
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        tap(hub.findViewById(R.id.btn_save));
        Intent next = started(hub);
        assertEquals(SaveActivity.class.getName(), next.getComponent().getClassName());
        File[] saved = new File(BitmapUtil.albumDirPath).listFiles((d, n) -> n.endsWith(".jpg"));
        assertEquals(1, saved.length);
        assertEquals(48, BitmapFactory.decodeFile(saved[0].getPath()).getHeight());
        assertEquals(0, diff(picture(), BitmapFactory.decodeFile(saved[0].getPath())), 2);   // the JPEG holds the photo
    }

    @Test
    public void autoSkinsColourListComesFromItsConfigAndAPickedColourIsDoneBackToTheHub() throws Exception {
        GLAutoSkinActivity skin = openScreen(29, GLAutoSkinActivity.class);
        RecyclerView list = skin.findViewById(R.id.recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());   // the colours of auto_skin/color_config.json
        row(list, 1).performClick();   // Brown
        idle();
        View strength = skin.findViewById(R.id.seek_bar);
        assertEquals(View.VISIBLE, strength.getVisibility());   // a colour is applied: its strength bar shows
        click(skin, R.id.iv_undo);
        assertEquals(View.INVISIBLE, strength.getVisibility());   // back to no colour
        click(skin, R.id.iv_redo);
        assertEquals(View.VISIBLE, strength.getVisibility());
        int steps = PageCache.getInstance().getUndoList().size();
        click(skin, R.id.iv_done);   // a colour is a Pro edit: done is held back
        assertFalse(skin.isFinishing());
        pro(true);
        Bitmap photo = picture();
        skin.findViewById(R.id.iv_done).performClick();
        assertTrue(await(skin::isFinishing));
        assertEquals(0, diff(photo, picture()), 1);
        assertEquals(steps + 1, PageCache.getInstance().getUndoList().size());   // one hub undo step for the skin colour
        assertEquals(64, PageCache.getInstance().getBitmap().getWidth());
    }

    @Test
    public void undoAfterAHueCommittedOnAColourPickedWithTheRingGoesBackToThePickedColour() throws Exception {
        GLAutoSkinActivity skin = openScreen(29, GLAutoSkinActivity.class);
        click(skin, R.id.skin_btn_color);   // the HSV panel, on white
        View ring = skin.findViewById(R.id.color_capture_ring_view);
        if (ring.getVisibility() == View.VISIBLE) click(skin, R.id.icon_color_picker);   // the layout shows the ring at first: a tap hides it
        click(skin, R.id.icon_color_picker);   // the ring over the photo's middle, sampled once the frame renders
        com.welnolix.perfectme.view.panel.color.HSVSeekBar hue = skin.findViewById(R.id.hsv_seek_bar);
        drag(ring, ring.getWidth() / 2f, ring.getHeight() / 2f, ring.getWidth() / 2f, ring.getHeight() / 2f, 0);   // a tap on the ring picks its colour
        assertTrue(await(() -> hue.getProgress() > 0.05f));   // the picked yellowish brown's hue
        float picked = hue.getProgress();
        drag(hue, hue.getWidth() * 0.5f, hue.getHeight() / 2f, hue.getWidth() * 0.8f, hue.getHeight() / 2f, 2);   // then a hue is committed
        idle();
        click(skin, R.id.iv_undo);
        assertEquals(picked, hue.getProgress(), 0.01f);   // undo brings back the picked colour, not the white before it
    }

    @Test
    public void theTutorialsCleanserTryIsDoneBackToTheHub() throws Exception {
        hub = hub(face(true));
        CollegeActivity.openFromSetting(hub, TutorialType.CLEANSER.getType());   // the tutorials, as a tool's help opens them
        CollegeActivity college = show(started(hub), CollegeActivity.class, false);
        CollegeAdapter.Holder face = (CollegeAdapter.Holder) ((RecyclerView) college.findViewById(R.id.rv_college)).findViewHolderForAdapterPosition(1);
        face.pager.setCurrentItem(1);   // the face tutorials' cleanser
        face.itemView.findViewById(R.id.action_area).performClick();   // "try" opens the hub on the tutorial photo
        CoreActivity tutorialHub = Robolectric.buildActivity(CoreActivity.class, started(college)).setup().get();
        GLCleanserActivity cleanser = show(started(tutorialHub), GLCleanserActivity.class, false);
        surface(cleanser, BaseTextureView.class);
        cleanser.onWindowFocusChanged(true);
        for (int i = 0; i < 4; i++) idle();
        seek(cleanser.findViewById(R.id.seekBar));   // the found face's cleansing strength
        assertTrue(await(cleanser.findViewById(R.id.iv_undo)::isEnabled));   // a history step
        int steps = PageCache.getInstance().getUndoList().size();
        cleanser.findViewById(R.id.iv_done).performClick();
        assertTrue(await(cleanser::isFinishing));
        assertEquals(steps + 1, PageCache.getInstance().getUndoList().size());
    }

    @Test
    public void aManualCleanserTapByThePhotosLeftEdgeCleansTheSpotTouched() throws Exception {
        hub = hub(face(true));
        CollegeActivity.openFromSetting(hub, TutorialType.CLEANSER.getType());   // the cleanser opens from its tutorial's try
        CollegeActivity college = show(started(hub), CollegeActivity.class, false);
        CollegeAdapter.Holder face = (CollegeAdapter.Holder) ((RecyclerView) college.findViewById(R.id.rv_college)).findViewHolderForAdapterPosition(1);
        face.pager.setCurrentItem(1);
        face.itemView.findViewById(R.id.action_area).performClick();
        CoreActivity tutorialHub = Robolectric.buildActivity(CoreActivity.class, started(college)).setup().get();
        GLCleanserActivity cleanser = show(started(tutorialHub), GLCleanserActivity.class, false);
        BaseTextureView texture = surface(cleanser, BaseTextureView.class);
        cleanser.onWindowFocusChanged(true);
        for (int i = 0; i < 4; i++) idle();
        click(cleanser, R.id.text_manual_mode);
        Bitmap photo = picture();
        float y = texture.offsetY + texture.contentHeight / 2f;
        drag(cleanser.findViewById(R.id.operateView), texture.offsetX + 1, y, texture.offsetX + 1, y, 0);   // a tap a pixel in from the left edge
        assertTrue(await(cleanser.findViewById(R.id.iv_undo)::isEnabled));
        cleanser.findViewById(R.id.iv_done).performClick();
        assertTrue(await(cleanser::isFinishing));
        int row = (int) (texture.contentHeight / 2f * photo.getWidth() / texture.contentWidth);
        assertTrue(photo.getPixel(1, row) != picture().getPixel(1, row));   // the spot touched is cleaned
        assertEquals(photo.getPixel(50, row), picture().getPixel(50, row));   // and one past the brush's radius (about 35 px) is not
    }

    @Test
    public void theEvenTeethAndMatteBrushesPaintUndoRedoAndArePaidEditsWhileFirmCleanserAndTouchUpReturnToTheHub() throws Exception {
        List<Activity> held = new ArrayList<>();
        for (Object[] tool : new Object[][]{{37, GLEvenManualActivity.class}, {38, GLTeethActivity.class}, {42, GLMatteActivity.class}}) {
            Activity screen = openScreen((Integer) tool[0], (Class<Activity>) tool[1]);
            GLBaseEraseTouchView touch = find(screen.getWindow().getDecorView(), GLBaseEraseTouchView.class);
            drag(touch, 100, 200, 200, 250, 5);
            idle();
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
            assertFalse(screen.isFinishing());   // firm's GPUImage blur runs: the screen stays open
            Bitmap photo = picture();
            int steps = PageCache.getInstance().getUndoList().size();
            screen.findViewById(R.id.iv_done).performClick();
            assertTrue(await(screen::isFinishing));
            assertEquals(steps + 1, PageCache.getInstance().getUndoList().size());
            assertEquals(0, diff(photo, picture()), 1);
        }
        pro(true);
        for (Activity screen : held) {
            int steps = PageCache.getInstance().getUndoList().size();
            Bitmap photo = picture();
            screen.findViewById(R.id.iv_done).performClick();
            assertTrue(await(screen::isFinishing));
            assertEquals(steps + 1, PageCache.getInstance().getUndoList().size());
            assertEquals(0, diff(photo, picture()), 1);
        }
    }
}
