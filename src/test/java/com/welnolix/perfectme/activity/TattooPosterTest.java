/*
 * Drives the tattoo, dress-up and poster tools end to end in Robolectric. hubFor sets the function
 * picked on the home list, opens the hub on an orange photo, and records in the static opened
 * whatever activity the hub starts on its own. The tattoo test passes the Pro gate, places, bends
 * and adds tattoos, then checks the drawn result. The dress-up and poster tests start from opened.
 * Preferences and the chosen function are reset after each test because both outlive a single
 * test.
 */
package com.welnolix.perfectme.activity;

import static com.welnolix.perfectme.TestRoute.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import com.welnolix.perfectme.DupOs;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.edit.CollageActivity;
import com.welnolix.perfectme.activity.edit.EasyStickerActivity;
import com.welnolix.perfectme.activity.edit.MultiStickerActivity;
import com.welnolix.perfectme.activity.edit.ResourceActivity;
import com.welnolix.perfectme.activity.pro.ProVideoActivity;
import com.welnolix.perfectme.activity.pro.TutorialProActivity;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.manager.EnterEditManager;
import com.welnolix.perfectme.view.mesh.StickerMeshView;
import com.welnolix.perfectme.view.touch.EasyStickerTouchView;
import com.welnolix.perfectme.view.touch.MultiTagTouchView;
import app.storage2.AppDirs;
import app.util6.PreferenceStore;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;


/** J7: the hub's tattoo, dress-up and poster tools, with the tattoo and poster Pro gates. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DupOs.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TattooPosterTest {

    @Before
    public void freshProcess() throws Exception {
        AppDirs.init(RuntimeEnvironment.getApplication());
        // The CDN is set up before any hub opens, so the resources the tools fetch are there.
        cdn();   // the config CDN's stand-in, serving stubs/cdn
    }

    @After
    public void forgetPurchases() {
        // Clears every preference and writes the change synchronously, so nothing one test stored
        // is seen by the next.
        PreferenceStore.getPrefs().edit().clear().commit();
        // EnterEditManager is a singleton, so a function id set by hubFor would otherwise carry
        // into the next test's hub.
        EnterEditManager.getInstance().setFunc(0, null);
    }

    /**
     * Written by hubFor and read by tests that need the tool the hub launched by itself; it is
     * null when the hub started nothing.
     */
    private static Intent opened;

    /** The hub on a shared photo; a function id stands for the tool picked on the home list before the photo. */
    private static CoreActivity hubFor(int func) throws Exception {
        Intent next = toHub(photo("j7b.jpg", 0xFFCC8866));
        // The function must be set before hub(next) creates the hub, because the launch captured
        // in opened happens at the hub's start-up.
        EnterEditManager.getInstance().setFunc(func, null);
        CoreActivity hub = hub(next);
        // getNextStartedActivity removes the intent from the shadow's queue as it returns it.
        opened = shadowOf(hub).getNextStartedActivity();
        return hub;
    }

    @Test
    public void aTattooIsLockedUntilPaidThenPlacedMovedAndSaved() throws Exception {
        CoreActivity hub = hubFor(0);
        View tattoo = cell(hub, 5);
        tap(tattoo);
        // The same cell view is tapped again after pro(true), so the gate depends on paid state at
        // tap time.
        assertEquals(ProVideoActivity.class.getName(), started(hub).getComponent().getClassName());   // unpaid: the Pro banner

        pro(true);
        tap(tattoo);
        MultiStickerActivity tattoos = show(started(hub), MultiStickerActivity.class, true);
        RecyclerView list = tattoos.findViewById(R.id.multi_sticker_list);
        assertTrue(list.getAdapter().getItemCount() > 0);   // resource/tattoo.json
        row(list, 0).findViewById(R.id.image).performClick();
        MultiTagTouchView touch = tattoos.findViewById(R.id.stickerTouchView);
        await(() -> touch.selectedMesh != null && touch.selectedMesh.verts != null);
        StickerMeshView placed = touch.selectedMesh;
        assertEquals("tattoo_1.png", placed.selectedResource.getImageName());
        assertNotNull(placed.verts);
        float cx = placed.getVertex(1, 1).x, cy = placed.getVertex(1, 1).y;
        // A down and an up at the middle vertex with no movement in between select the tattoo
        // before the edge drag.
        touch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx, cy, 0));   // a tap picks it
        touch.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_UP, cx, cy, 0));
        idle();
        // Vertex (1, 0) is the middle of the top row of the 3x3 control grid, so the drag starts
        // on an edge point rather than the body.
        float tx = placed.getVertex(1, 0).x, ty = placed.getVertex(1, 0).y;
        drag(touch, tx, ty, tx + 30, ty + 20, 2);   // then a drag from its top edge
        idle();
        // the control point nearest the finger follows it and bends the tattoo
        boolean followed = false;
        // Searches all nine control points rather than assuming which index followed, and accepts
        // any point within half a pixel of the drag's end.
        for (int i = 0; i < 3; i++) for (int j = 0; j < 3; j++) {
            followed |= Math.abs(placed.getVertex(i, j).x - (tx + 30)) < 0.5f && Math.abs(placed.getVertex(i, j).y - (ty + 20)) < 0.5f;
        }
        assertTrue(followed);
        // An unchanged middle vertex shows the drag bent the tattoo instead of moving it.
        assertEquals(cy, placed.getVertex(1, 1).y, 0.5f);   // the middle stays

        // "+" picks a second tattoo from the resource screen
        tattoos.findViewById(R.id.add_btn).performClick();
        // The intent the add button started is kept so the resource screen's result can be paired
        // with it.
        Intent pick = started(tattoos);
        ResourceActivity res = show(pick, ResourceActivity.class, false);
        RecyclerView menu = res.findViewById(R.id.rv_menu);
        int last = menu.getAdapter().getItemCount() - 1;   // the last tab: Basic
        row(menu, last).performClick();
        idle();
        RecyclerView grid = res.findViewById(R.id.rv_sticker);
        row(grid, 0).findViewById(R.id.thumbnail).performClick();
        assertTrue(await(res::isFinishing));
        // Robolectric does not hand the result back by itself, so the resource screen's result
        // code and intent are delivered to tattoos by hand.
        shadowOf(tattoos).receiveResult(pick, shadowOf(res).getResultCode(), shadowOf(res).getResultIntent());
        await(() -> touch.meshList.size() == 2);
        assertEquals(2, touch.meshList.size());

        tattoos.findViewById(R.id.iv_done).performClick();
        assertTrue(await(tattoos::isFinishing));
        // This tool records its use in usedFeatures[5], where the other tools are checked through
        // stepCounts.
        assertEquals(1, PageCache.getInstance().usedFeatures[5]);
        assertEquals(1, PageCache.getInstance().getUndoList().size());
        android.graphics.Bitmap result = PageCache.getInstance().getBitmap();
        // Blue above 200 at the centre stands far above the photo's own 0x66.
        assertTrue(android.graphics.Color.blue(result.getPixel(32, 24)) > 200);   // the tattoo drawn onto the photo's middle, where it showed
        assertTrue(android.graphics.Color.blue(result.getPixel(2, 2)) < 0x80);   // the corner stays orange
    }

    @Test
    public void aDressUpItemIsPlacedAndDoneBackToTheHub() throws Exception {
        // Function 13 makes the hub start the dress-up tool by itself, so no cell is tapped and
        // the launch comes from opened.
        hubFor(13);
        EasyStickerActivity dress = show(opened, EasyStickerActivity.class, true);
        RecyclerView list = dress.findViewById(R.id.rv_sticker);
        row(list, 0).findViewById(R.id.image).performClick();
        EasyStickerTouchView touch = dress.findViewById(R.id.touch_view3);
        await(() -> touch.selectedMesh != null && touch.selectedMesh.verts != null);
        assertEquals("dress_up_1.png", touch.selectedMesh.resourcePath);   // the first item of resource/dress_up.json
        dress.findViewById(R.id.iv_done).performClick();
        assertTrue(await(dress::isFinishing));
        assertEquals(1, PageCache.getInstance().stepCounts[13]);
        assertEquals(1, PageCache.getInstance().getUndoList().size());
        assertTrue(blue(PageCache.getInstance().getBitmap()) > 0);
    }

    @Test
    public void aProPosterHoldsTheSaveForAnUnpaidUser() throws Exception {
        // Function 16 makes the hub start the collage tool with fromFrame set, and the checks
        // below read that launch from opened.
        hubFor(16);
        Intent next = opened;
        assertEquals(CollageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("fromFrame", false));
        CollageActivity poster = show(next, CollageActivity.class, true);
        ViewGroup bottom = poster.findViewById(R.id.layout_bottom_clip);
        await(() -> bottom.getChildCount() == 1);
        assertEquals(1, bottom.getChildCount());   // collage/poster/poster_1.json: the one-photo poster
        // While unpaid, done starts the Pro tutorial with type "collage" instead of saving.
        poster.findViewById(R.id.iv_done).performClick();
        next = started(poster);
        assertNotNull(next);
        assertEquals(TutorialProActivity.class.getName(), next.getComponent().getClassName());   // the poster's Pro gate
        assertEquals("collage", next.getStringExtra("type"));

        // Paid state is turned on without leaving the poster, so the same done button now leads to
        // the save screen.
        pro(true);
        poster.findViewById(R.id.iv_done).performClick();
        next = started(poster);
        assertEquals(SaveActivity.class.getName(), next.getComponent().getClassName());
    }
}
