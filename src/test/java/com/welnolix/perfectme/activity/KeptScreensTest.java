/*
 * Starts editor activities that no in-app route opens, straight from a hub built on a face photo,
 * and checks each edit through its widgets and PageCache. sliderEditIsDone is shared by the eye
 * bag and brighten eyes screens after detect has prepared them. The skin texture and dark circles
 * tests prepare the surface and focus themselves and also walk their screen's undo and redo. Every
 * Pro edit is bought with pro(true) just before done, and pro(false) runs around each test. The ad
 * screen needs no hub and only checks that it opens and closes.
 */
package com.welnolix.perfectme.activity;

import static com.welnolix.perfectme.TestRoute.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.SeekBar;

import com.welnolix.perfectme.DupOs;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.gledit.GLBasicsEditActivity;
import com.welnolix.perfectme.activity.gledit.GLBrightenEyesActivity;
import com.welnolix.perfectme.activity.gledit.GLDarkCirclesActivity;
import com.welnolix.perfectme.activity.gledit.GLEyeBagActivity;
import com.welnolix.perfectme.activity.gledit.GLSkinTexActivity;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.gltouch.GLSkinTexTouchView;
import com.welnolix.perfectme.view.texture.BaseTextureView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The screens no route reaches open: the editors (eye bag, brighten eyes, skin texture) on a
 * photo that the hub holds in PageCache, started as the hub starts its tools; a slider edit (undone
 * through the screen's own history, where it has one) is done back to the hub as one undo step;
 * the ad pager shows and its close button leaves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DupOs.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeptScreensTest {

    /**
     * Runs before and after each test, so the pro(true) calls made inside the tests never carry
     * over.
     */
    @Before
    @After
    public void unpaid() {
        pro(false);
    }

    /** A photo with a skin-toned face shared into the hub; the screen opens with the hub's tool extras. */
    private static <T extends Activity> T open(Class<T> screen) throws Exception {
        CoreActivity hub = hub(face(true));
        return Robolectric.buildActivity(screen, new Intent(hub, screen).putExtra("func_id", 0).putExtra("fromMain", false)).setup().visible().get();
    }

    /** Slider edit, then done: a Pro face retouch, so bought first; the edit comes back as one hub undo step. */
    private static void sliderEditIsDone(GLBasicsEditActivity screen) throws Exception {
        // Detection must already have run. A missing face fails here as a size mismatch, before
        // any drag is made.
        assertEquals(1, find(screen.getWindow().getDecorView(), BaseTextureView.class).faceList.size());   // the stand-in found the face
        SeekBar bar = find(screen.getWindow().getDecorView(), SeekBar.class);
        // The drag runs along the bar's vertical middle from the left padding edge to 60% of the
        // track. For example, width 300 with 20 px padding on each side gives w=260, so x goes
        // from 20 to 176.
        float y = bar.getHeight() / 2f, x0 = bar.getPaddingLeft(), w = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        drag(bar, x0, y, x0 + w * 0.6f, y, 1);   // from its start to 60%
        assertTrue(await(() -> bar.getProgress() > 0));
        // Buying comes after the edit and before done, so only the done step depends on the
        // purchase.
        pro(true);
        int steps = PageCache.getInstance().getUndoList().size();
        Bitmap photo = picture();
        screen.mIvDone.performClick();
        assertTrue(await(screen::isFinishing));
        assertEquals(steps + 1, PageCache.getInstance().getUndoList().size());
        assertEquals(0, diff(photo, picture()), 1);   // GL edits it: the photo comes back, not a blank frame
    }

    @Test
    public void eyeBagSliderIsDoneBackToTheHub() throws Exception {
        GLEyeBagActivity eyeBag = detect(open(GLEyeBagActivity.class));   // surface and focus: the screen detects the face
        sliderEditIsDone(eyeBag);
    }

    @Test
    public void brightenEyesSliderIsDoneBackToTheHub() throws Exception {
        GLBrightenEyesActivity brighten = detect(open(GLBrightenEyesActivity.class));
        sliderEditIsDone(brighten);
    }

    @Test
    public void skinTexWeightDragIsUndoneAndDoneBackToTheHub() throws Exception {
        // This screen is prepared by hand: the surface first, an idle, then the focus change, then
        // several idles for the work that detection posts.
        GLSkinTexActivity skinTex = open(GLSkinTexActivity.class);
        surface(skinTex, BaseTextureView.class);
        idle();
        skinTex.onWindowFocusChanged(true);   // the screen detects the face on first focus
        // Four idle passes let tasks posted during earlier passes run too. A single pass could
        // leave some of them pending.
        for (int i = 0; i < 4; i++) idle();
        BidirectionalSeekBar weight = skinTex.findViewById(R.id.bidirectionalSeekBarThree);
        seek(weight);
        await(() -> weight.getProgress() > 0);
        // The dragged progress is saved so that undo can be checked as a drop below it and redo as
        // an exact return to it.
        int dragged = weight.getProgress();
        assertTrue(dragged > 0);
        tap(skinTex.findViewById(R.id.iv_undo));   // the screen's own history: back to the state before the drag
        await(() -> weight.getProgress() < dragged);
        assertTrue(weight.getProgress() < dragged);
        tap(skinTex.findViewById(R.id.iv_redo));   // redo brings the dragged weight back
        assertTrue(await(() -> weight.getProgress() == dragged));
        GLSkinTexTouchView touch = skinTex.findViewById(R.id.touch_view);   // a brush stroke across the picture
        drag(touch, touch.getWidth() * 0.3f, touch.getHeight() / 2f, touch.getWidth() * 0.7f, touch.getHeight() / 2f, 4);
        // A size of exactly 1 shows that the single drag became one mask path.
        assertTrue(await(() -> touch.getCurMaskPath().size() == 1));
        assertEquals(View.VISIBLE, skinTex.mIvCancel.getVisibility());
        View eraser = skinTex.findViewById(R.id.ll_eraser);   // shows once the finished stroke is recorded
        assertTrue(await(() -> eraser.getVisibility() == View.VISIBLE));
        tap(skinTex.findViewById(R.id.iv_undo));   // undo takes the stroke back, redo puts it back
        assertTrue(await(() -> touch.getCurMaskPath().isEmpty()));
        // INVISIBLE, not GONE, is expected once the only stroke is undone.
        assertEquals(View.INVISIBLE, eraser.getVisibility());
        tap(skinTex.findViewById(R.id.iv_redo));
        assertTrue(await(() -> touch.getCurMaskPath().size() == 1));
        assertEquals(View.VISIBLE, eraser.getVisibility());
        pro(true);   // a brushed mask is Pro
        // The undo count is read just before done, so only the one step done adds is asserted.
        int steps = PageCache.getInstance().getUndoList().size();
        tap(skinTex.findViewById(R.id.iv_done));
        assertTrue(await(skinTex::isFinishing));
        assertEquals(steps + 1, PageCache.getInstance().getUndoList().size());
    }

    @Test
    public void darkCirclesStrengthIsUndoneRedoneAndDoneBackToTheHub() throws Exception {
        GLDarkCirclesActivity dark = open(GLDarkCirclesActivity.class);
        surface(dark, BaseTextureView.class);
        idle();
        dark.onWindowFocusChanged(true);   // on which it finds the face
        for (int i = 0; i < 4; i++) idle();
        BidirectionalSeekBar strength = dark.findViewById(R.id.first_seek_bar);
        // Progress is read before the seek and right after it, so undo must return exactly to
        // before and redo exactly to after.
        int before = strength.getProgress();
        seek(strength);   // the strength on the found face's circles
        int after = strength.getProgress();
        // The undo control becoming enabled is taken as the sign that the seek was recorded as a
        // history step.
        assertTrue(await(dark.findViewById(R.id.iv_undo)::isEnabled));   // a history step
        tap(dark.findViewById(R.id.iv_undo));   // undo takes it back
        idle();
        assertEquals(before, strength.getProgress());
        tap(dark.findViewById(R.id.iv_redo));   // redo puts it back
        idle();
        assertEquals(after, strength.getProgress());
        pro(true);   // an edited face retouch is Pro
        int steps = PageCache.getInstance().getUndoList().size();
        tap(dark.findViewById(R.id.iv_done));
        assertTrue(await(dark::isFinishing));
        assertEquals(steps + 1, PageCache.getInstance().getUndoList().size());
    }

    @Test
    public void theAdScreenOpensAndItsCloseButtonLeaves() {
        // The ad screen is built with no intent and is not made visible. performClick runs the
        // close listener synchronously, so isFinishing can be checked at once without idling.
        com.prilaren.ad.AdActivity ad = Robolectric.buildActivity(com.prilaren.ad.AdActivity.class).setup().get();
        assertTrue(!ad.isFinishing());
        ad.findViewById(R.id.close_btn).performClick();
        assertTrue(ad.isFinishing());
    }
}
