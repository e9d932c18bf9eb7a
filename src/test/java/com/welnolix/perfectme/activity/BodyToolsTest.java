package com.welnolix.perfectme.activity;

import static com.welnolix.perfectme.TestRoute.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.welnolix.perfectme.DupOs;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.gledit.GLSlimActivity;
import com.welnolix.perfectme.activity.tutorial.CollegeActivity;
import com.welnolix.perfectme.adapter.CollegeAdapter;
import com.welnolix.perfectme.data.CollegeDataManager;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.gltouch.GLHipTouchView;
import com.welnolix.perfectme.view.mesh.TargetMeshView;
import com.welnolix.perfectme.view.texture.ReshapeTextureView;

import androidx.recyclerview.widget.RecyclerView;

import app.brush.MaskTool;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** J2: the hub's body tools and the tutorial's body tools open on the photo; a slider edit comes back to the hub as a step (BodyReshapeTest takes one through to the save). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DupOs.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BodyToolsTest {

    private static Activity open(CoreActivity hub, Method tool, int funcId) throws Exception {
        tool.invoke(hub, funcId, null);   // what a tap on the tool's cell runs
        return showTool(started(hub));
    }

    private static Activity showTool(Intent next) throws Exception {
        org.robolectric.android.controller.ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().visible();
        Activity screen = controller.get();
        surface(screen.getWindow().getDecorView());
        idle();
        controller.windowFocusChanged(true);   // the window's focus reaches its views (the mesh views lay out their mesh then)
        idle();
        assertFalse(screen.getClass().getSimpleName() + " closed on opening", screen.isFinishing());
        return screen;
    }

    private static void surface(View v) {   // a device hands each GL view its surface
        if (v instanceof TextureView && ((TextureView) v).getSurfaceTextureListener() != null)
            ((TextureView) v).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), v.getWidth(), v.getHeight());
        if (v instanceof SurfaceView) {
            SurfaceHolder fake = ((SurfaceView) v).getHolder();
            Surface surface = new Surface(new SurfaceTexture(0));
            SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(), new Class<?>[]{SurfaceHolder.class},
                    (p, m, args) -> m.getName().equals("getSurface") ? surface : m.invoke(fake, args));
            for (SurfaceHolder.Callback c : shadowOf((SurfaceView) v).getFakeSurfaceHolder().getCallbacks()) {
                c.surfaceCreated(holder);
                c.surfaceChanged(holder, PixelFormat.RGBA_8888, v.getWidth(), v.getHeight());
            }
        }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) surface(((ViewGroup) v).getChildAt(i));
    }

    private static void slide(Activity screen, int barId) throws InterruptedException {
        View bar = screen.findViewById(barId);   // drag the slider from the middle to the right
        float y = bar.getHeight() / 2f;
        drag(bar, bar.getWidth() / 2f, y, bar.getWidth() * 0.9f, y, 1);
        idle();
    }

    private static void done(Activity screen) throws InterruptedException {
        done(screen, R.id.iv_done);
    }

    private static void done(Activity screen, int doneId) throws InterruptedException {
        int steps = PageCache.getInstance().getUndoList().size();
        screen.findViewById(doneId).performClick();
        assertTrue(screen.getClass().getSimpleName() + " stays after done", await(screen::isFinishing));
        assertEquals(screen.getClass().getSimpleName() + "'s edit as a hub step", steps + 1, PageCache.getInstance().getUndoList().size());
    }

    /** Hip's body mask: the mask button, its editor's eraser, a stroke across the photo; undo takes the stroke back, redo puts it back. */
    private static void hipMaskStroke(Activity screen) throws InterruptedException {
        GLHipTouchView touch = find(screen.getWindow().getDecorView(), GLHipTouchView.class);
        tap(screen.findViewById(2131363272));   // the mask button: the body mask the code computes
        idle();
        tap(screen.findViewById(2131363129));   // edit the mask
        tap(screen.findViewById(2131363069));   // the eraser
        int before = opaque(touch.getMaskImage());
        float cx = touch.getWidth() / 2f, cy = touch.getHeight() / 2f;
        drag(touch, cx - 20, cy, cx + 20, cy, 4);
        idle();
        int erased = opaque(touch.getMaskImage());
        assertTrue(erased < before);
        tap(screen.findViewById(R.id.iv_undo));
        idle();
        assertEquals(before, opaque(touch.getMaskImage()));
        tap(screen.findViewById(R.id.iv_redo));
        idle();
        assertEquals(erased, opaque(touch.getMaskImage()));
    }

    /** Slim's freeze mask: the freeze button (the body mask the code computes), its brush panel's eraser, a stroke across the photo is one undo step; undo takes it back, redo puts it back. */
    private static void slimMaskStroke(Activity screen) throws Exception {
        tap(screen.findViewById(R.id.iv_freeze));
        idle();
        tap(screen.findViewById(R.id.iv_freeze_eraser));   // the mask's brush panel
        idle();
        tap(screen.findViewById(R.id.iv_eraser));   // its tool that takes the mask off
        Field tool = GLSlimActivity.class.getDeclaredField("brushController");
        tool.setAccessible(true);
        MaskTool mask = (MaskTool) tool.get(screen);
        Bitmap before = mask.copyMaskBitmap();
        View touch = screen.findViewById(R.id.operateView);
        float cx = touch.getWidth() / 2f, cy = touch.getHeight() / 2f;
        drag(touch, cx - 20, cy, cx + 20, cy, 4);
        idle();
        Bitmap stroked = mask.copyMaskBitmap();
        int x = stroked.getWidth() / 2, y = stroked.getHeight() / 2;   // the stroke's middle: the picture's
        assertNotEquals(before.getPixel(x, y), stroked.getPixel(x, y));   // the mask changes where stroked
        assertEquals(before.getPixel(0, 0), stroked.getPixel(0, 0));   // a corner keeps its own
        assertTrue(screen.findViewById(R.id.iv_undo).isEnabled());
        tap(screen.findViewById(R.id.iv_undo));
        assertEquals(0, diff(before, mask.copyMaskBitmap()), 0);
        assertTrue(screen.findViewById(R.id.iv_redo).isEnabled());
        tap(screen.findViewById(R.id.iv_redo));
        assertEquals(0, diff(stroked, mask.copyMaskBitmap()), 0);
        tap(screen.findViewById(R.id.iv_freeze_back));   // back to the slim tools with the mask
        idle();
    }

    private static int opaque(Bitmap b) {
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++) for (int x = 0; x < b.getWidth(); x++) if (b.getPixel(x, y) >>> 24 != 0) n++;
        return n;
    }

    @Test
    public void eachBodyToolOpensOnThePhotoAndClosesBackToTheHub() throws Exception {
        CoreActivity hub = hub(photo("body.jpg", 0xFF6688AA));   // a photo shared in opens the editor hub
        Method tool = CoreActivity.class.getDeclaredMethod("openEditFunction", int.class, String.class);
        tool.setAccessible(true);
        Bitmap photo = picture();

        Activity screen = open(hub, tool, 44);   // adjust: the weight slider swells the circle
        TargetMeshView mesh = screen.findViewById(R.id.mesh_convex_deformed);
        float[] before = mesh.verts.clone();
        slide(screen, R.id.weight_seekBar);
        float[] swelled = mesh.verts.clone();
        assertFalse(Arrays.equals(before, swelled));
        screen.findViewById(R.id.iv_undo).performClick();   // undo takes the swell back
        assertArrayEquals(before, mesh.verts, 0.01f);
        assertTrue(screen.findViewById(R.id.iv_redo).isEnabled());
        screen.findViewById(R.id.iv_redo).performClick();   // redo puts it back
        assertArrayEquals(swelled, mesh.verts, 0.01f);
        done(screen);
        pro(true);   // a shrunk head is Pro: done waits for it
        screen = open(hub, tool, 45);   // shrink
        slide(screen, R.id.seek_bar);
        done(screen);
        Activity melde = screen = open(hub, tool, 32);   // melde/vex: its edit panel shows once the photo is loaded
        assertTrue(await(() -> melde.findViewById(R.id.redact_melde_vex_plate_layout) != null));
        BidirectionalSeekBar bar = melde.findViewById(R.id.adjust_sb);
        View undo = melde.findViewById(R.id.btnUndo), redo = melde.findViewById(R.id.btnRedo);
        slide(melde, R.id.adjust_sb);   // its slider on the first body part
        int slid = bar.getProgress();
        assertTrue(await(undo::isEnabled));   // the edit is in its history
        tap(undo);
        idle();
        assertEquals(0, bar.getProgress());   // undo takes it back
        assertTrue(redo.isEnabled());
        tap(redo);
        idle();
        assertEquals(slid, bar.getProgress());   // redo puts it back
        done(screen, R.id.btnDone);
        assertEquals(0, diff(photo, picture()), 1);   // GL warps it: the photo comes back, at its own size (not the surface's)
        screen = open(hub, tool, 1);   // height: the stretch slider
        slide(screen, 2131363680);
        done(screen);
        screen = open(hub, tool, 52);   // auto reshape: the weight slider on the found body
        slide(screen, R.id.sb_weight);
        done(screen);
        screen = open(hub, tool, 24);   // reshape: a push across the photo
        byte[] vertices = ((ReshapeTextureView) screen.findViewById(R.id.texture_view)).getVerticesData();
        slide(screen, R.id.touch_view);   // on the brush view its binding takes
        assertTrue(await(screen.findViewById(R.id.iv_undo)::isEnabled));   // the push is in its history
        assertFalse(Arrays.equals(vertices, ((ReshapeTextureView) screen.findViewById(R.id.texture_view)).getVerticesData()));   // and warped the mesh
        done(screen);
        assertEquals(0, diff(photo, picture()), 1);
    }

    @Test
    public void aFingerDraggedOnTheMeldeVexPhotoPansIt() throws Exception {
        CoreActivity hub = hub(photo("body.jpg", 0xFF6688AA));
        Method tool = CoreActivity.class.getDeclaredMethod("openEditFunction", int.class, String.class);
        tool.setAccessible(true);
        GLMeldeVexActivity melde = (GLMeldeVexActivity) open(hub, tool, 32);
        assertTrue(await(() -> melde.findViewById(R.id.redact_melde_vex_plate_layout) != null));   // the photo is loaded
        idle();
        View view = melde.getBinding().viewTransform;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        float left = melde.touchState.getMatrix()[0];   // the picture's left edge, as sent to the renderer's crop
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 160, 100, 0));
        assertEquals(left + 60, melde.touchState.getMatrix()[0], 0.01f);   // held, it follows the finger 60 px right
        view.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 160, 100, 0));
    }

    @Test
    public void eachTutorialBodyToolTakesAnEditBackToTheHub() throws Exception {
        CoreActivity hub = hub(photo("body.jpg", 0xFF6688AA));   // a photo shared in opens the editor hub
        Method tool = CoreActivity.class.getDeclaredMethod("openEditFunction", int.class, String.class);
        tool.setAccessible(true);
        Activity adjust = open(hub, tool, 44);
        adjust.findViewById(R.id.iv_help).performClick();   // the tool's tutorial entry
        CollegeActivity college = show(started(adjust), CollegeActivity.class, false);
        CollegeAdapter.Holder body = (CollegeAdapter.Holder) ((RecyclerView) college.findViewById(R.id.rv_college)).findViewHolderForAdapterPosition(0);
        pro(true);   // their edits are Pro
        // slim, breast, leg, arm, shoulder, belly, hip, each with its slider
        int[][] items = {{0, R.id.intensitySeekBar}, {1, R.id.seek_bar}, {2, R.id.seek_bar_1}, {5, R.id.seek_bar}, {6, R.id.seek_bar}, {7, R.id.seekBar}, {8, R.id.sub_menu_horizontal_seek_bar}};
        for (int[] item : items) {
            body.pager.setCurrentItem(item[0]);
            body.itemView.findViewById(R.id.action_area).performClick();   // "try" opens the hub on the tutorial photo
            if (item == items[0]) assertEquals(360, PageCache.getInstance().getBitmap().getWidth());   // the tutorial model photo
            CoreActivity tutorialHub = Robolectric.buildActivity(CoreActivity.class, started(college)).setup().get();
            Intent toTool = started(tutorialHub);   // the hub opens the tutorial's tool
            assertEquals(CollegeDataManager.getInstance().getColleges().get(0).getItemBeanList().get(item[0]).getClassType().getName(), toTool.getComponent().getClassName());
            Activity screen = showTool(toTool);
            slide(screen, item[1]);
            assertTrue(screen.getClass().getSimpleName() + " took no edit", await(screen.findViewById(R.id.iv_undo)::isEnabled));
            if (item[0] == 0) slimMaskStroke(screen);
            if (item[0] == 8) hipMaskStroke(screen);
            done(screen);
        }
    }
}
