/*
 * Starts the older face screens directly on a hub opened with face(true) and follows each one from
 * detection to its output. The morph test waits for FaceMorph's face1, saves a template from the
 * mesh's source bitmap, and checks it in FaceMorphRepository and in the list before done leads to
 * SaveActivity. The doodle test first runs AIEditActivity so that AIDataManager holds landmarks,
 * then tears it down. It then draws, undoes and makes a two-finger gesture on AIDoodleActivity
 * before sending the crop to a local server. The AI edit test checks the menus, colours, a sticker
 * and done. Singletons carry state from one screen to the next, so the order in which screens are
 * opened matters.
 */
package com.welnolix.perfectme.activity;

import static com.welnolix.perfectme.TestRoute.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.DupOs;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.edit.AIDoodleActivity;
import com.welnolix.perfectme.activity.edit.AIEditActivity;
import com.welnolix.perfectme.adapter.AIColorAdapter;
import com.welnolix.perfectme.adapter.AIMenuAdapter;
import com.welnolix.perfectme.data.AIDataManager;
import com.welnolix.perfectme.data.DataManager;
import com.welnolix.perfectme.activity.edit.FaceMorphActivity;
import com.welnolix.perfectme.bean.FaceMorphBean;
import com.welnolix.perfectme.data.FaceMorphRepository;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.util.FaceMorph;
import com.welnolix.perfectme.view.mesh.DoodleMeshView;
import com.welnolix.perfectme.view.mesh.TargetMeshView;

import app.config.TraceConfig;
import app.standin.CloudStandIn;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The older editor generation's screens (activity.edit, no route opens them) open on the photo
 * the hub holds, started directly: the morph screen finds the face, saves the photo's face as a new
 * template (file + list entry) and its done hands the picture to the save screen; the AI doodle screen
 * takes a mask stroke as an undo step, and its undo takes it back; its change sends the face crop to the face
 * change server (CloudStandIn) and lays the changed face it gets back on the photo.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DupOs.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OlderFaceScreensTest {

    @Test
    public void faceMorphFindsTheFaceSavesATemplateAndIsDone() throws Exception {
        CoreActivity hub = hub(face(true));
        FaceMorphActivity morph = Robolectric.buildActivity(FaceMorphActivity.class, new Intent(hub, FaceMorphActivity.class))
                .setup().visible().windowFocusChanged(true).get();
        idle();
        // face1 is filled only once detection has finished, so it is awaited.
        assertTrue("face found", await(() -> FaceMorph.getInstance().face1 != null));
        // Exactly one face is listed: the photo's.
        assertEquals(1, FaceMorphRepository.getInstance().getFaceList().size());

        List<FaceMorphBean> templates = FaceMorphRepository.getInstance().getMorphList();
        // templates is the repository's live list, so its size before saving is the baseline for
        // the +1 check.
        int before = templates.size();
        morph.morphWithLandmarks(((TargetMeshView) morph.findViewById(R.id.mesh_view)).sourceBitmap, FaceMorph.getInstance().face1);
        assertTrue("template saved", await(() -> templates.size() == before + 1));
        FaceMorphBean saved = templates.get(before);
        assertTrue(saved.isIsDiy());
        assertTrue(new File(saved.getPath()).length() > 0);
        // One saved landmark entry for each element of face1.
        assertEquals(FaceMorph.getInstance().face1.length, saved.getLandmark().size());
        RecyclerView list = morph.findViewById(R.id.rv_morph);
        assertTrue("shown in the list", await(() -> list.getAdapter().getItemCount() == before + 3));   // none + templates + add

        tap(morph.findViewById(R.id.iv_done));
        Intent next = started(morph);
        assertNotNull(next);
        assertEquals(SaveActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, PageCache.getInstance().stepCounts[3]);   // the morph tool is marked used on the picture
    }

    @Test
    public void doodleStrokeIsAnUndoStep() throws Exception {
        CoreActivity hub = hub(face(true));
        // the doodle is opened from the AI face screen, which has found the face (its landmarks give the crop box)
        org.robolectric.android.controller.ActivityController<AIEditActivity> ai = Robolectric.buildActivity(AIEditActivity.class,
                new Intent(hub, AIEditActivity.class)).setup().visible().windowFocusChanged(true);
        // The doodle screen takes its crop box from these landmarks, so they are awaited before
        // the AI screen is closed.
        assertTrue(await(() -> AIDataManager.getInstance().getLandmarks() != null));
        // The AI screen goes through pause, stop and destroy so that only the doodle screen is
        // live, while the landmarks stay in AIDataManager.
        ai.pause().stop().destroy();
        AIDoodleActivity doodle = Robolectric.buildActivity(AIDoodleActivity.class, new Intent(hub, AIDoodleActivity.class))
                .setup().visible().windowFocusChanged(true).get();
        idle();
        DoodleMeshView mesh = doodle.findViewById(R.id.mesh_view);
        View touch = doodle.findViewById(R.id.touch_view);
        // A nonzero width shows layout has happened, so touch coordinates land inside the view.
        assertTrue(!doodle.isFinishing() && touch.getWidth() > 0);
        long t = SystemClock.uptimeMillis();
        // One stroke: down at (40,60), move to (80,90), then up, 20 ms apart, all sharing the down
        // time t.
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 60, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 80, 90, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 80, 90, 0));
        assertTrue(mesh.canUndo());
        assertTrue(doodle.maskEdited);   // the first mask stroke moves the tip on to the sketch step
        // Alpha 1 shows the undo button as active.
        assertEquals(1f, doodle.findViewById(R.id.btn_undo).getAlpha(), 0f);

        tap(doodle.findViewById(R.id.btn_undo));
        assertTrue(!mesh.canUndo() && mesh.canRedo());
        // a second finger ends the stroke: the first finger moving on and lifting adds nothing
        MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        pp[1].id = 1; pc[0].x = 40; pc[0].y = 60; pc[1].x = 120; pc[1].y = 140;
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_DOWN, 40, 60, 0));
        // Pointer index 1 is packed into the action's pointer-index bits; the two pointers, ids 0
        // and 1, are at (40,60) and (120,140).
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_MOVE, 70, 90, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 70, 90, 0));
        // The gesture adds no undo step, and the earlier one was already undone.
        assertTrue(!mesh.canUndo());

        // change: the face crop goes up to the face change server (the stand-in), whose changed face the
        // screen lays back on the photo at the crop box
        CloudStandIn server = new CloudStandIn();
        // traceUrl is pointed at the local server, and the saved value is restored in finally.
        String host = TraceConfig.traceUrl;
        TraceConfig.traceUrl = server.url();
        try {
            tap(doodle.findViewById(R.id.bt_change));
            ImageView result = doodle.findViewById(R.id.pic_changeface);
            // The mesh is hidden once the changed face is shown.
            assertTrue("changed face shown", await(() -> mesh.getVisibility() == View.GONE));
            assertEquals(View.VISIBLE, result.getVisibility());
            // All three calls reached the server: token, upload and face change.
            assertTrue(server.seen.containsAll(List.of("/token", "/upload", "/face/change")));
            Bitmap source = DataManager.getInstance().getSourceBitmap();
            Bitmap shown = ((BitmapDrawable) result.getDrawable()).getBitmap();
            assertEquals(source.getWidth(), shown.getWidth());
            assertEquals(Bitmap.Config.RGB_565, shown.getConfig());   // laid on an RGB_565 copy of the photo
            assertTrue(doodle.cropWidth > 0 && doodle.cropHeight > 0);
            int x = doodle.cropX + doodle.cropWidth / 2, y = doodle.cropY + doodle.cropHeight / 2;
            // Only red is compared, within 24, because the shown picture is an RGB_565 copy and
            // the crop makes a round trip through the server.
            assertEquals(Color.red(source.getPixel(x, y)), Color.red(shown.getPixel(x, y)), 24);   // the returned crop, in place
            assertEquals(View.VISIBLE, doodle.findViewById(R.id.bt_re_edit).getVisibility());
        } finally {
            TraceConfig.traceUrl = host;
            server.stop();
        }
    }

    @Test
    public void aiEditFindsTheFaceAndAMenuChoiceListsItsColours() throws Exception {
        CoreActivity hub = hub(face(true));
        AIEditActivity ai = Robolectric.buildActivity(AIEditActivity.class, new Intent(hub, AIEditActivity.class))
                .setup().visible().windowFocusChanged(true).get();
        idle();
        assertTrue(!ai.isFinishing());
        // The landmarks reach the touch view only after detection, so they are awaited.
        assertTrue("landmarks on the touch view", await(() -> ai.touchView2.landmarkList != null));
        // The data manager and the touch view hold the same array object.
        assertTrue(AIDataManager.getInstance().getLandmarks() == ai.touchView2.faceLandmark);
        assertEquals(ai.touchView2.faceLandmark.length, ai.touchView2.landmarkList.size());

        RecyclerView menu = ai.findViewById(R.id.rv_ai_menu);
        AIMenuAdapter menuAdapter = (AIMenuAdapter) menu.getAdapter();
        assertEquals(4, menuAdapter.getItemCount());   // brush, brows, lips, hair
        // Position 1, brows, is selected when the screen opens, and the shapes list follows that
        // choice.
        assertEquals(1, menuAdapter.selectedPosition);
        RecyclerView shapes = ai.findViewById(R.id.rv_ai_sticker);
        assertEquals(2, shapes.getAdapter().getItemCount());   // brows: "none" + the shipped brow shape (aiFace/config.json)
        tap(menu.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ll_main));   // lips
        assertEquals(2, menuAdapter.selectedPosition);
        AIColorAdapter colours = (AIColorAdapter) ((RecyclerView) ai.findViewById(R.id.rv_ai_color)).getAdapter();
        // The lips choice shows the colour group at index 1.
        assertEquals(AIDataManager.getInstance().getColors(1), colours.colors);
        assertEquals(colours.colors.size() + 1, colours.getItemCount());   // "none" + swatches
        // Mode 0 holds while no lips sticker is placed.
        assertEquals(0, ai.touchView2.mode);   // no lips sticker yet: no sticker touch mode
        assertEquals(View.GONE, ai.findViewById(R.id.rl_color).getVisibility());
        tap(row(menu, 3).findViewById(R.id.ll_main));   // hair
        assertEquals(2, shapes.getAdapter().getItemCount());   // "none" + the hair shape
        tap(row(shapes, 1).findViewById(R.id.ll_main));
        assertTrue(((ViewGroup) ai.findViewById(R.id.sticker_layer)).getChildCount() > 0);   // laid on the face

        // The backup bitmap is captured before done to show that done replaces it.
        android.graphics.Bitmap before = PageCache.getInstance().getBackupBitmap();
        tap(ai.findViewById(R.id.btn_done));   // the photo is rendered at scale 1 and becomes the picture being edited
        assertTrue("done", await(ai::isFinishing));
        assertTrue(PageCache.getInstance().getBackupBitmap() != before);
    }
}
