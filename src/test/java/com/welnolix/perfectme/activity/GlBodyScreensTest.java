/*
 * Starts two GL body screens straight from a hub built on a face photo, then checks their edits
 * through reflection and public fields. For body smooth, the DelayedTaskRunner mask is counted
 * pixel by pixel through brush, erase, undo and redo. For adjust, the mesh vertices and the undo
 * stack are compared before and after a weight seek. Both tests tap done and require PageCache's
 * undo list to grow by exactly one. pro(false) runs before and after each test, so no test runs or
 * leaves anything bought.
 */
package com.welnolix.perfectme.activity;

import static com.welnolix.perfectme.TestRoute.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.welnolix.perfectme.DupOs;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.gledit.GLAdjustActivity;
import com.welnolix.perfectme.activity.gledit.GLBodySmoothActivity;
import com.welnolix.perfectme.bodysmooth.BodySmoothTouchView;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.view.mesh.gl.GLMeshView;
import com.welnolix.perfectme.view.texture.BodySmoothTextureView;
import com.welnolix.perfectme.view.touch.AdjustTouchView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.Arrays;

import smoothing.DelayedTaskRunner;

/**
 * The kept-out gledit body screens open as the hub starts its tools (no route reaches them):
 * body smooth paints and erases a brush stroke on its mask, each one undo step, and done hands the edit to the hub;
 * adjust warps its mesh with the weight slider (one undo step) and done hands the warped photo to the hub.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DupOs.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlBodyScreensTest {

    @Before
    @After
    public void unpaid() {
        pro(false);
    }

    // The hub is built first so PageCache already holds its photo. The screen is then started with
    // func_id 0 and fromMain false.
    private static <T extends Activity> T open(Class<T> screen) throws Exception {
        CoreActivity hub = hub(face(true));
        return Robolectric.buildActivity(screen, new Intent(hub, screen).putExtra("func_id", 0).putExtra("fromMain", false)).setup().visible().get();
    }

    // Looks up the field only on the object's own runtime class. A field declared in a superclass
    // would make getDeclaredField throw NoSuchFieldException.
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Pixels of the mode's mask that the brush covers. */
    private static int painted(DelayedTaskRunner engine, int mode) {
        // A one-element array lets the lambda add to a count that the method returns. The result
        // is right only if fetchMaskBitmap runs the callback before it returns; otherwise this
        // reads 0.
        int[] n = new int[1];
        engine.fetchMaskBitmap(mode, mask -> {
            int[] px = new int[mask.getWidth() * mask.getHeight()];
            mask.getPixels(px, 0, mask.getWidth(), 0, 0, mask.getWidth(), mask.getHeight());
            // A pixel counts when its alpha byte, the top 8 bits of the ARGB int, is non-zero. For
            // example, 0x80FF0000 >>> 24 is 0x80 and counts, while 0x00FFFFFF gives 0 and does
            // not.
            for (int p : px) if (p >>> 24 != 0) n[0]++;
        });
        return n[0];
    }

    @Test
    public void bodySmoothStrokeIsPaintedErasedUndoneAndDone() throws Exception {
        GLBodySmoothActivity screen = open(GLBodySmoothActivity.class);
        surface(screen, BodySmoothTextureView.class);
        idle();
        screen.onWindowFocusChanged(true);   // the engine starts on first focus, with the photo's skin mask
        View draw = screen.findViewById(R.id.layoutDraw);
        assertTrue(await(draw::isSelected));   // loaded: the controls are bound, draw mode on
        tap(screen.findViewById(R.id.image_thirteenth));   // the brushed tool (mode 2)
        BodySmoothTouchView touch = find(screen.getWindow().getDecorView(), BodySmoothTouchView.class);
        // The engine is read by reflection from the private field smoothProcessor, so painted can
        // query its mask for mode 2 directly.
        DelayedTaskRunner engine = (DelayedTaskRunner) field(screen, "smoothProcessor");
        float cx = touch.getWidth() / 2f, cy = touch.getHeight() / 2f;
        // Before any stroke, the mode 2 mask covers no pixels and undo is off. This is the
        // baseline that the later counts are compared with.
        assertEquals(0, painted(engine, 2));
        assertFalse(screen.undoButton.isEnabled());

        // The stroke starts at the view centre and moves 60 px right in 3 steps. For example, on a
        // 400x300 view it goes from (200,150) to (260,150).
        drag(touch, cx, cy, cx + 60, cy, 3);   // a brush stroke
        idle();
        int brushed = painted(engine, 2);
        assertTrue(brushed > 0);
        assertTrue(engine.hasMask(2));
        assertTrue(screen.undoButton.isEnabled());

        tap(screen.findViewById(R.id.layoutErase));
        assertTrue(screen.findViewById(R.id.layoutErase).isSelected());
        drag(touch, cx, cy, cx + 60, cy, 3);   // the same stroke erases
        idle();
        // Only a lower count is required, so an erase that removes part of the stroke still
        // passes.
        assertTrue(painted(engine, 2) < brushed);

        tap(screen.undoButton);   // the erase is undone
        idle();
        // Exact equality with brushed means undo restores the mask pixel for pixel, not just
        // roughly.
        assertEquals(brushed, painted(engine, 2));
        assertTrue(screen.redoButton.isEnabled());
        tap(screen.undoButton);   // and the stroke
        idle();
        assertEquals(0, painted(engine, 2));
        assertFalse(screen.undoButton.isEnabled());
        tap(screen.redoButton);   // the stroke is back
        idle();
        assertEquals(brushed, painted(engine, 2));

        // The undo count is read just before done, so only the increase of one from done is
        // asserted, whatever steps the hub already held.
        int steps = PageCache.getInstance().getUndoList().size();
        tap(screen.doneButton);
        assertTrue(await(screen::isFinishing));
        assertEquals(steps + 1, PageCache.getInstance().getUndoList().size());
    }

    @Test
    public void adjustWeightWarpsTheMeshAsOneUndoStepAndDone() throws Exception {
        // Unlike open, this passes windowFocusChanged(true) in the Robolectric chain, so the focus
        // callback runs as part of building the screen.
        CoreActivity hub = hub(face(true));
        GLAdjustActivity screen = Robolectric.buildActivity(GLAdjustActivity.class, new Intent(hub, GLAdjustActivity.class)
                .putExtra("func_id", 0).putExtra("fromMain", false)).setup().visible().windowFocusChanged(true).get();
        idle();
        GLMeshView mesh = screen.findViewById(R.id.mesh_view);
        AdjustTouchView touch = screen.findViewById(R.id.touch_view);
        // verts is cloned because the mesh can change the same array in place. Compared with the
        // live array, the check would always find the two equal.
        float[] before = mesh.verts.clone();
        assertEquals(0, touch.undoStack.size());
        assertFalse(screen.undoButton.isEnabled());

        seek(screen.findViewById(R.id.weight_bar));   // the weight slider swells the circle's area
        idle();
        assertEquals(1, touch.undoStack.size());
        assertTrue(screen.undoButton.isEnabled());
        assertFalse(Arrays.equals(before, mesh.verts));

        int steps = PageCache.getInstance().getUndoList().size();
        // The hub's backup bitmap is held before done so it can be compared with the one done
        // leaves behind.
        android.graphics.Bitmap photo = PageCache.getInstance().getBackupBitmap();
        tap(screen.doneButton);
        assertTrue(await(screen::isFinishing));
        assertEquals(steps + 1, PageCache.getInstance().getUndoList().size());
        // The counter at index 44 of stepCounts must read exactly 1 after this single done.
        assertEquals(1, PageCache.getInstance().stepCounts[44]);
        android.graphics.Bitmap warped = PageCache.getInstance().getBackupBitmap();   // the hub's photo is the warped one
        assertEquals(photo.getWidth(), warped.getWidth());
        // sameAs compares size, config and pixels. With the widths already equal, a false result
        // shows the content changed.
        assertFalse(photo.sameAs(warped));
    }
}
