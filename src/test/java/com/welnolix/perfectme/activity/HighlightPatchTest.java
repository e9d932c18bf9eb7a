package com.welnolix.perfectme.activity;

import static com.welnolix.perfectme.TestRoute.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.DupOs;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.gledit.GLBackdropActivity;
import com.welnolix.perfectme.activity.gledit.GLHighLightActivity;
import com.welnolix.perfectme.activity.gledit.GLPatchActivity;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.view.gltouch.GLHighLightTouchView;
import com.welnolix.perfectme.view.gltouch.GLPatchTouchView;
import com.welnolix.perfectme.view.texture.BaseTextureView;
import com.welnolix.perfectme.view.texture.HighLightTextureView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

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
        // Runs before and after each case, so a case that buys cannot leave the paid flag on for
        // the next one.
        pro(false);
    }

    /** Shares a blue photo with a red middle into the app, opens the hub's tool with the given id and hands its texture view a surface and the window focus (as a device does once the window draws). */
    private static <T extends Activity> T openScreen(int id, Class<T> type) throws Exception {
        // The photo is 320 px wide, and later checks on that width show the edit came back at the
        // photo's size rather than the view's.
        Bitmap bmp = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFF3366CC);
        // The red square covers x 140..179 and y 100..139, so it is 40 by 40 and centred on (160,
        // 120), the photo's middle.
        for (int y = 100; y < 140; y++) for (int x = 140; x < 180; x++) bmp.setPixel(x, y, 0xFFFF0000);
        T screen = open(hub(photo("hp.png", bmp)), id, type);
        surface(screen, BaseTextureView.class);
        // Focus is given only after the surface exists, and the idle then runs the work both of
        // them queued.
        screen.onWindowFocusChanged(true);
        idle();
        return screen;
    }

    private static void click(Activity screen, int id) throws InterruptedException {
        screen.findViewById(id).performClick();
        idle();
    }

    @Test
    public void aHighlightStrokeIsUndoneRedoneHeldAtDoneUntilBoughtThenReturnsToTheHub() throws Exception {
        GLHighLightActivity highlight = openScreen(41, GLHighLightActivity.class);
        GLHighLightTouchView touch = find(highlight.getWindow().getDecorView(), GLHighLightTouchView.class);
        drag(touch, 100, 200, 200, 250, 5);
        await(() -> touch.mPaths.size() > 0);
        assertEquals(1, touch.mPaths.size());   // the stroke is one mask path
        assertEquals(View.VISIBLE, highlight.findViewById(R.id.rl_strength).getVisibility());   // and the strength bar shows
        click(highlight, R.id.iv_undo);
        assertEquals(0, touch.mPaths.size());
        click(highlight, R.id.iv_redo);
        assertEquals(1, touch.mPaths.size());
        HighLightTextureView texture = highlight.findViewById(R.id.texture_view);
        assertEquals(0.8f, texture.getStrength(), 0.01f);   // the strength the screen starts at
        // The count is taken just before done, so the check below sees only the step that done
        // adds.
        int steps = PageCache.getInstance().getUndoList().size();
        click(highlight, R.id.iv_done);   // a painted highlight is a paid face retouch
        // While unpaid, the first done leaves the screen open.
        assertFalse(highlight.isFinishing());
        pro(true);
        // This click is not followed by idle; the await below polls until the screen finishes.
        highlight.findViewById(R.id.iv_done).performClick();
        assertTrue(await(highlight::isFinishing));
        assertEquals(steps + 1, PageCache.getInstance().getUndoList().size());   // one hub undo step
        assertEquals(320, PageCache.getInstance().getBitmap().getWidth());
    }

    @Test
    public void patchCopiesTheRedMiddleCircleOntoTheBlueAndIsDoneBackToTheHubOnceBought() throws Exception {
        GLPatchActivity patch = openScreen(25, GLPatchActivity.class);
        GLPatchTouchView touch = find(patch.getWindow().getDecorView(), GLPatchTouchView.class);
        touch.onWindowFocusChanged(true);   // the window's focus reaches the circles' view, which sets them up
        idle();
        // the second circle (2.5 radii right and down of the middle one) is dragged to the left: it moves, the photo doesn't pan
        float w = touch.getWidth(), h = touch.getHeight(), r = touch.radius;
        // Both points share a y and sit mirrored about the view's vertical middle: the drag moves
        // 5 radii to the left.
        PointF from = new PointF(w / 2 + 2.5f * r, h / 2 + 2.5f * r), to = new PointF(w / 2 - 2.5f * r, h / 2 + 2.5f * r);
        // These are taken before the drag, so they keep the circle's old and new spots on the
        // photo.
        PointF was = touch.screenToImage(from), moved = touch.screenToImage(to);   // where they lie on the photo (view px)
        drag(touch, from.x, from.y, to.x, to.y, 5);
        idle();
        click(patch, 2131363411);   // apply: the circle at the middle (source) is copied to the second circle
        assertEquals(1, touch.historyList.size());
        click(patch, R.id.iv_undo);
        assertEquals(0, touch.historyList.size());
        click(patch, R.id.iv_redo);
        assertEquals(1, touch.historyList.size());
        // Each region is read as left, top, width, height, so its middle is at left + width / 2.
        int[] src = touch.computeRegion(touch.historyList.get(0), touch.historyList.get(0).getPointF1(), true);
        int[] dst = touch.computeRegion(touch.historyList.get(0), touch.historyList.get(0).getPointF2(), true);
        int cx = dst[0] + dst[2] / 2, cy = dst[1] + dst[3] / 2;
        // The backup still holds the photo as it was before the patch.
        Bitmap before = PageCache.getInstance().getBackupBitmap();
        assertEquals(Color.RED, before.getPixel(src[0] + src[2] / 2, src[1] + src[3] / 2));   // the source circle's middle is red
        assertEquals(0xFF3366CC, before.getPixel(cx, cy));   // the destination's is blue
        click(patch, R.id.iv_done);   // patch is a Pro ('vippack') edit: done is held back
        assertFalse(patch.isFinishing());
        pro(true);
        // The count is taken after buying and before the done that counts.
        int steps = PageCache.getInstance().getUndoList().size();
        patch.findViewById(R.id.iv_done).performClick();
        assertTrue(await(patch::isFinishing));
        assertTrue(PageCache.getInstance().getUndoList().size() > steps);   // a hub undo step (two today: the screen's own and the base's, see report)
        Bitmap after = PageCache.getInstance().getBitmap();
        assertEquals(320, after.getWidth());
        assertTrue(Color.red(after.getPixel(cx, cy)) > 200 && Color.blue(after.getPixel(cx, cy)) < 60);   // the red circle landed there
        // The photo fills the view width less an offsetX margin on each side. For example, a 1080
        // px view with offsetX 60 gives k = 320 / 960 ≈ 0.333.
        float k = 320 / (w - 2 * find(patch.getWindow().getDecorView(), BaseTextureView.class).offsetX);   // photo px per view px
        // The view points are scaled by k into photo pixels to sample the finished photo.
        int red = after.getPixel((int) (moved.x * k), (int) (moved.y * k)), blue = after.getPixel((int) (was.x * k), (int) (was.y * k));
        assertTrue(Color.red(red) > 200 && Color.blue(red) < 60);   // where the circle was dragged to
        assertEquals(0xFF3366CC, blue);   // not where it was
    }

    @Test
    public void theBackdropScreenPutsItsBundledBackgroundBehindOnOpening() throws Exception {
        GLBackdropActivity backdrop = openScreen(17, GLBackdropActivity.class);
        RecyclerView items = backdrop.findViewById(R.id.tabs);
        assertEquals(2, items.getAdapter().getItemCount());   // "add" and bg_1.png of backdrop.json
        // found in the app's backdrop assets, it is preselected, loaded and put behind: its entry shows selected
        assertTrue(row(items, 1).isSelected());
    }

}
