/*
 * Drives the hub's face-tab tools end to end under Robolectric with native graphics. Each test
 * opens one tool screen through open, makes a single edit, then calls done and checks that
 * PageCache's undo list holds exactly one step. The statics from TestRoute do the setup: they
 * build the hub from a generated photo, start the tool, set the Pro flag and pump the main looper.
 * PageCache.getInstance() is shared by the hub and the tool screens, so the exact count of 1
 * relies on each test starting from a fresh hub.
 */
package com.welnolix.perfectme.activity;

import static com.welnolix.perfectme.TestRoute.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.welnolix.perfectme.DupOs;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.gledit.GLAutoBeautyActivity;
import com.welnolix.perfectme.activity.gledit.GLBasicsEditActivity;
import com.welnolix.perfectme.activity.gledit.GLBasicsFaceActivity;
import com.welnolix.perfectme.activity.gledit.GLEditEyesActivity;
import com.welnolix.perfectme.activity.gledit.GLEyesManualActivity;
import com.welnolix.perfectme.activity.gledit.GLMakeupActivity;
import com.welnolix.perfectme.activity.gledit.GLSideFaceActivity;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.edit.AutoBeautyType;
import com.welnolix.perfectme.edit.AutoEyesType;
import com.welnolix.perfectme.view.gltouch.GLEyesManualTouchView;
import com.welnolix.perfectme.view.texture.BaseTextureView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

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

    /**
     * Runs both before and after each test, so every test starts unpaid and leaves nothing bought
     * behind, including the side face test that buys part-way through.
     */
    @Before
    @After
    public void unpaid() {
        pro(false);
    }

    /** A photo with a skin-toned face shared into the hub; the face tab's tool funcId opens as its screen, surface and focus given. */
    private static <T extends GLBasicsFaceActivity> T open(int funcId, Class<T> screen) throws Exception {
        // faceTool starts the requested screen from a hub built on the face photo. The two checks
        // below make a detection failure fail here, at open, rather than inside a later edit
        // assertion.
        T tool = faceTool(hub(face(true)), funcId, screen);
        assertEquals(1, texture(tool).faceList.size());   // the stand-in found the face
        assertFalse(ShadowToast.showedToast(tool.getString(R.string.detect_multi_face)));   // greeted as the one face it is
        return tool;
    }

    /** Done, as the screen's button: whether the screen then finishes. */
    private static boolean done(GLBasicsEditActivity screen) throws InterruptedException {
        // The hub picture is sampled before the click so it can be compared with the one read
        // after done.
        Bitmap photo = picture();
        screen.mIvDone.performClick();
        // await's result is returned instead of asserted, so each caller decides what to assert
        // about finishing.
        boolean done = await(screen::isFinishing);
        assertEquals(0, diff(photo, picture()), 1);   // GL edits it: the photo comes back, not a blank frame
        return done;
    }

    /**
     * Looks up the screen's BaseTextureView by type under the window's decor view. Its faceList
     * and historyList are the fields the tests read to see detection and recorded edits.
     */
    private static BaseTextureView texture(Activity a) {
        return find(a.getWindow().getDecorView(), BaseTextureView.class);
    }

    @Test
    public void aPhotoWithoutSkinToneHasNoFace() throws Exception {
        // With face(false) the test accepts either a null or an empty faceList, so it passes
        // whether the screen never filled the list or filled it with nothing.
        GLEditEyesActivity eyes = faceTool(hub(face(false)), 35, GLEditEyesActivity.class);   // a blue disc on green
        assertTrue(texture(eyes).faceList == null || texture(eyes).faceList.isEmpty());
    }

    @Test
    public void theAutoEyesSliderBrightensTheEyesAndDoneReturnsToTheHub() throws Exception {
        GLEditEyesActivity eyes = open(35, GLEditEyesActivity.class);
        seek(eyes.findViewById(R.id.seekBar));   // the first menu: brighten
        // The edit reaches historyList asynchronously, so the test waits for the first entry and
        // then requires exactly one, which catches a seek that records several steps.
        await(() -> texture(eyes).historyList.size() > 0);
        assertEquals(1, texture(eyes).historyList.size());
        // A delta of 0 makes this a strict inequality, so the slider must have changed the value
        // BRIGHTEN holds.
        assertNotEquals(0f, AutoEyesType.BRIGHTEN.getValue(), 0f);
        assertTrue(done(eyes));
        assertEquals(1, PageCache.getInstance().getUndoList().size());
        // The width check requires done to hand the hub a bitmap of the same size as the photo.
        assertEquals(120, PageCache.getInstance().getBitmap().getWidth());
    }

    @Test
    public void theManualEyesBrushFromTheEyesScreenIsDoneBackToTheHub() throws Exception {
        GLEditEyesActivity eyes = open(35, GLEditEyesActivity.class);
        eyes.findViewById(R.id.manual_title).performClick();   // the eyes screen's "manual" tab
        // started returns the intent the eyes screen launched. The eyes screen finishes as it
        // hands over, so the manual screen is built from that intent here.
        Intent next = started(eyes);
        assertEquals(GLEyesManualActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(eyes.isFinishing());
        GLEyesManualActivity manual = Robolectric.buildActivity(GLEyesManualActivity.class, next).setup().visible().get();
        // The manual screen gets its texture surface before the looper is idled, the same order
        // the open helper uses for the other screens.
        surface(manual, BaseTextureView.class);
        idle();
        GLEyesManualTouchView touch = manual.findViewById(R.id.touchView);
        float w = touch.getWidth(), h = touch.getHeight();   // a brighten stroke across the middle
        // The stroke runs through the vertical centre from 30% to 70% of the width in 5 steps. For
        // example, on a 200 px wide view it goes from x=60 to x=140.
        drag(touch, w * 0.3f, h * 0.5f, w * 0.7f, h * 0.5f, 5);
        await(() -> touch.undoPaths.size() > 0);
        assertEquals(1, touch.undoPaths.size());   // the stroke is one history step
        assertEquals(View.VISIBLE, manual.mIvCancel.getVisibility());   // the finger is up: cancel is back
        // isModeUsed is indexed by the EditMode ordinal, so this confirms the stroke was recorded
        // under BRIGHTEN.
        assertTrue(touch.isModeUsed(GLEyesManualActivity.EditMode.BRIGHTEN.ordinal()));
        assertTrue(done(manual));
        assertEquals(1, PageCache.getInstance().getUndoList().size());
        assertEquals(120, PageCache.getInstance().getBitmap().getWidth());
    }

    @Test
    public void aSideFaceEditIsProHeldForAnUnpaidUserAndDoneOnceBought() throws Exception {
        GLSideFaceActivity side = open(53, GLSideFaceActivity.class);
        side.findViewById(R.id.waist_menuLimit).performClick();   // chin, a Pro parameter
        seek(side.findViewById(R.id.waist_seekbar_view));
        await(() -> texture(side).historyList.size() > 0);
        assertEquals(1, texture(side).historyList.size());
        // Done is clicked directly instead of through done(), because here the screen must stay
        // open and done() would wait for it to finish.
        side.mIvDone.performClick();
        idle();
        assertFalse(side.isFinishing());   // a Pro edit: done is held back
        // After pro(true) the same single history entry passes the Pro gate, and done finishes the
        // screen.
        pro(true);
        assertTrue(done(side));
        assertEquals(1, PageCache.getInstance().getUndoList().size());
    }

    @Test
    public void theAutoBeautySliderIsDoneBackToTheHub() throws Exception {
        GLAutoBeautyActivity beauty = open(33, GLAutoBeautyActivity.class);
        // row picks the list item at SMOOTH's ordinal, so this depends on the list being laid out
        // in enum order.
        row(beauty.findViewById(R.id.rv_auto_beauty), AutoBeautyType.SMOOTH.ordinal()).performClick();   // a free tool
        // The idle lets the tool selection settle before the strength bar is sought.
        idle();
        seek(beauty.findViewById(R.id.sb_weight));   // its strength bar (ButterKnife's binding)
        await(() -> texture(beauty).historyList.size() > 0);
        assertEquals(1, texture(beauty).historyList.size());
        assertNotEquals(0f, AutoBeautyType.SMOOTH.getValue(), 0f);
        assertTrue(done(beauty));
        assertEquals(1, PageCache.getInstance().getUndoList().size());
    }

    @Test
    public void aMakeupLookIsDoneBackToTheHub() throws Exception {
        // The look folder and its version file are written before open, so they exist when the
        // makeup screen starts. Try-with-resources closes the stream even if the write throws.
        File look = app.storage2.DirectoryManager.getChildFile("style/looks_res/look_1");   // as a previous visit downloaded it
        new File(look, "lips").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(look, "version.txt"))) { out.write('1'); }
        GLMakeupActivity makeup = open(31, GLMakeupActivity.class);
        row(makeup.findViewById(R.id.rv_makeup), 1).performClick();   // the "Natural" look
        await(() -> texture(makeup).historyList.size() > 0);
        assertEquals(1, texture(makeup).historyList.size());
        // There must be one intensity slot per ReshapeType value, so a change in that enum's size
        // fails here.
        assertEquals(app.reshape4.ReshapeType.values().length, texture(makeup).intensities.length);   // the face values, in the renderer's slots
        assertTrue(done(makeup));
        assertEquals(1, PageCache.getInstance().getUndoList().size());
    }
}
