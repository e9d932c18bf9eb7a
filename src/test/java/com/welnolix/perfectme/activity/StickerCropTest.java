/*
 * Robolectric tests that open the hub on a generated 64x48 photo, drive its sticker, abs,
 * cleavage, clavicle, crop and collage tools by touch and clicks, and check what comes back. Each
 * case goes through the TestRoute helpers: hub() opens the hub, cell() and started() follow a
 * tool's launch, show() builds the tool, and await() waits out its background work. The tools'
 * results are read from the PageCache singleton: its bitmap, its undo list and its stepCounts
 * array, indexed by function id. The Pro flag set by the paid cases outlives the test, so each of
 * those cases sets it back with pro(false). The collage case registers TwoPhotoStore as the
 * "media" provider, and the picker reads the static photo files through it.
 */
package com.welnolix.perfectme.activity;

import static com.welnolix.perfectme.TestRoute.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.ParcelFileDescriptor;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.welnolix.perfectme.DupOs;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.alximageloader.SelectPhotoActivity;
import com.welnolix.perfectme.activity.edit.CollageActivity;
import com.welnolix.perfectme.activity.edit.CropActivity;
import com.welnolix.perfectme.activity.edit.EasyStickerActivity;
import com.welnolix.perfectme.activity.edit.StickerActivity;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.util.BitmapUtil;
import com.welnolix.perfectme.view.mesh.StickerMeshView;
import com.welnolix.perfectme.view.mesh.TargetMeshView;
import com.welnolix.perfectme.view.touch.EasyStickerTouchView;
import com.welnolix.perfectme.view.touch.StickerTagTouchView;

import app.storage2.AppDirs;

import java.io.File;
import java.io.FileNotFoundException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/** J7: the hub's sticker, crop and collage tools, each from the hub back to it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DupOs.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerCropTest {

    /**
     * Runs before every case, so every test starts with its folders set up for the current
     * application.
     */
    @Before
    public void freshProcess() {
        // the app's folders are kept in statics that outlive the previous test's application
        AppDirs.init(RuntimeEnvironment.getApplication());
    }

    /** Two fingers on (cx, cy), spread from `from` to `to` pixels apart. */
    private static void pinch(View v, float cx, float cy, float from, float to) {
        // The two pointers need distinct ids: the first keeps the default 0 and the second gets 1,
        // so every two-finger event names two different fingers.
        MotionEvent.PointerProperties[] p = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        p[1].id = 1;
        // The first finger goes down alone at the left end of the starting span, at time 40.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_DOWN, cx - from / 2, cy, 0));
        // Three span steps; for example from 20 to 40 gives 20, 30 and 40, so the fingers end
        // twice as far apart as they began.
        float[] spans = {from, (from + to) / 2, to};
        // Pointer index 1, shifted into the index bits of ACTION_POINTER_DOWN, says the second
        // finger lands; the next two events move both fingers.
        int[] actions = {MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE};
        for (int i = 0; i < 3; i++) {
            MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords();
            a.x = cx - spans[i] / 2; a.y = cy; b.x = cx + spans[i] / 2; b.y = cy;
            // Each event carries both pointers on a horizontal line through (cy), centred on cx,
            // at times 50, 60 and 70, with zero meta, button, device, edge, source and flag values
            // and a precision of 1.
            v.dispatchTouchEvent(MotionEvent.obtain(0, 50 + i * 10, actions[i], 2, p, new MotionEvent.PointerCoords[]{a, b}, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords();
        a.x = cx - to / 2; a.y = cy; b.x = cx + to / 2; b.y = cy;
        // The second finger lifts at the final span before the first one does, so the last spread
        // the view sees is `to`.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 80, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, p, new MotionEvent.PointerCoords[]{a, b}, 0, 0, 1, 1, 0, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 90, MotionEvent.ACTION_UP, cx - to / 2, cy, 0));
    }

    @Test
    public void aStickerIsPlacedMovedAndScaledThenDoneBackToTheHub() throws Exception {
        java.util.List<String> seen = cdn().seen;
        // Orange photo: its blue channel is 0x66, which the blended tests compare against.
        CoreActivity hub = hub(photo("j7.jpg", 0xFFCC8866));
        tap(cell(hub, 12));
        EasyStickerActivity stickers = show(started(hub), EasyStickerActivity.class, true);
        RecyclerView list = stickers.findViewById(R.id.rv_sticker);
        assertTrue(list.getAdapter().getItemCount() > 0);   // the first tab of resource/sticker2.json
        EasyStickerTouchView touch = stickers.findViewById(R.id.touch_view3);
        // Checks that a tap with no selected mesh goes through the touch view without an exception
        // before the first sticker exists.
        drag(touch, 10, 10, 10, 10, 1);   // a tap on the photo before any sticker is placed
        idle();
        row(list, 0).findViewById(R.id.image).performClick();
        // The wait's result isn't asserted here; the verts check a few lines down fails if the
        // sticker never laid out.
        await(() -> touch.selectedMesh != null && touch.selectedMesh.verts != null);
        assertTrue(seen.contains("/encrypt/sticker/sticker_1.webp"));   // the sticker's image, fetched from the CDN setting
        StickerMeshView placed = touch.selectedMesh;
        assertEquals("sticker_1.png", placed.resourcePath);
        assertNotNull(placed.verts);   // laid out on the photo
        float x0 = placed.offsetX, y0 = placed.offsetY, s0 = placed.scale;

        // one finger drags it from its middle, then two fingers spread it to twice their distance
        float cx = placed.getVertex(1, 1).x, cy = placed.getVertex(1, 1).y;
        drag(touch, cx, cy, cx + 30, cy + 20, 2);
        idle();
        // The one-finger drag moves the offset by exactly its delta, (30, 20), within half a
        // pixel.
        assertEquals(x0 + 30, placed.offsetX, 0.5f);
        assertEquals(y0 + 20, placed.offsetY, 0.5f);
        // The pinch is centred on the moved middle and spreads from 20 to 40 px, so the scale
        // should double from s0.
        pinch(touch, cx + 30, cy + 20, 20, 40);
        idle();
        assertEquals(2 * s0, placed.scale, 0.01f);

        stickers.findViewById(R.id.iv_done).performClick();
        assertTrue(await(stickers::isFinishing));
        // The sticker tool counts its step under index 12, the same id as the hub cell that opened
        // it.
        assertEquals(1, PageCache.getInstance().stepCounts[12]);
        assertEquals(1, PageCache.getInstance().getUndoList().size());
        Bitmap result = PageCache.getInstance().getBitmap();
        assertEquals(64, result.getWidth());
        // Any blue over zero, tested through TestRoute's blue(), marks the placeholder sticker
        // drawn onto the photo.
        assertTrue(blue(result) > 0);   // the placeholder sticker's blue, drawn onto the orange photo
    }

    @Test
    public void aPaidAbsStickerOpensAndIsBlendedOntoThePhotoWhereItShows() throws Exception {
        cdn();   // the config CDN's stand-in serves abs_1 (a 200 px blue placeholder)
        CoreActivity hub = hub(photo("j7.jpg", 0xFFCC8866));
        pro(true);
        tap(cell(hub, 2));
        StickerActivity abs = show(started(hub), StickerActivity.class, true);   // its layout holds the seek bars it casts to
        row(abs.findViewById(R.id.stickerListView), 0).findViewById(R.id.image).performClick();   // resource/abs.json's abs_1.png
        StickerTagTouchView touch = abs.findViewById(R.id.stickerTagView);
        await(() -> touch.selectedMesh.verts != null && touch.selectedMesh.bitmap != null);
        TargetMeshView shown = abs.findViewById(R.id.targetMeshView5);
        // Maps view pixels to photo pixels: with a mesh 640 wide, k is 0.1, so a vertex 320 px
        // right of boundsLeft lands at photo x 32.
        float k = 64f / shown.meshWidth;   // view to photo pixels
        int x = (int) ((touch.selectedMesh.getVertex(1, 1).x - shown.boundsLeft) * k), y = (int) ((touch.selectedMesh.getVertex(1, 1).y - shown.boundsTop) * k);
        abs.findViewById(R.id.iv_done).performClick();
        assertTrue(await(abs::isFinishing));
        // Back to unpaid only after done has finished; the step and pixel checks below don't
        // depend on the flag.
        pro(false);
        assertEquals(1, PageCache.getInstance().stepCounts[2]);
        Bitmap result = PageCache.getInstance().getBitmap();
        assertTrue(Color.blue(result.getPixel(x, y)) > 0x80);   // the blue sticker soft-lit into the orange photo where it showed
        // Pixel (2, 2) sits in a corner away from the sticker, so the photo's own blue 0x66 is
        // expected there unchanged.
        assertEquals(0x66, Color.blue(result.getPixel(2, 2)));   // elsewhere the photo stays
    }

    @Test
    public void paidCleavageAndClavicleStickersFromTheCdnAreBlendedOntoThePhotoWhereTheyShow() throws Exception {
        cdn();   // the config CDN's stand-in serves cleavage_1 and clavicle_1 (200 px magenta and cyan placeholders) and their thumbnails
        CoreActivity hub = hub(photo("j7.jpg", 0xFFCC8866));
        pro(true);
        try {
            // Function ids 22 and 27 each open a StickerActivity from the same hub, and each is
            // checked for its own single step.
            for (int func : new int[]{22, 27}) {
                tap(cell(hub, func));
                StickerActivity tool = show(started(hub), StickerActivity.class, true);
                android.widget.ImageView item = row(tool.findViewById(R.id.stickerListView), 0).findViewById(R.id.image);
                // The thumbnail counts as loaded once its pixel (4, 4) has blue 0xEE; until then
                // the drawable is absent or not yet the downloaded bitmap.
                assertTrue(await(() -> item.getDrawable() instanceof android.graphics.drawable.BitmapDrawable   // the list's thumbnail
                        && Color.blue(((android.graphics.drawable.BitmapDrawable) item.getDrawable()).getBitmap().getPixel(4, 4)) == 0xEE));
                item.performClick();   // resource/cleavage.json's cleavage_1.png (clavicle.json's clavicle_1.png), downloaded
                StickerTagTouchView touch = tool.findViewById(R.id.stickerTagView);
                assertTrue(await(() -> touch.selectedMesh != null && touch.selectedMesh.verts != null && touch.selectedMesh.bitmap != null));
                TargetMeshView shown = tool.findViewById(R.id.targetMeshView5);
                float k = 64f / shown.meshWidth;   // view to photo pixels
                int x = (int) ((touch.selectedMesh.getVertex(1, 1).x - shown.boundsLeft) * k), y = (int) ((touch.selectedMesh.getVertex(1, 1).y - shown.boundsTop) * k);
                tool.findViewById(R.id.iv_done).performClick();
                assertTrue(await(tool::isFinishing));
                assertEquals(1, PageCache.getInstance().stepCounts[func]);
                Bitmap result = PageCache.getInstance().getBitmap();
                // 0x70 is just above the photo's own 0x66, so any real blend of the sticker shows
                // there.
                assertTrue(Color.blue(result.getPixel(x, y)) > 0x70);   // the sticker's blue blended into the orange photo (0x66) where it showed
                assertEquals(0x66, Color.blue(result.getPixel(2, 2)));   // elsewhere the photo stays
            }
        } finally {
            pro(false);
        }
    }

    @Test
    public void aCropRatioIsAppliedAndDoneBackToTheHub() throws Exception {
        CoreActivity hub = hub(photo("j7.jpg", 0xFFCC8866));
        // Cell 7 opens the crop tool, but its step is counted under index 10, as the last
        // assertion checks.
        tap(cell(hub, 7));
        CropActivity crop = show(started(hub), CropActivity.class, true);
        crop.findViewById(R.id.select_ratio_icon1).performClick();   // 1:1
        idle();
        crop.findViewById(R.id.iv_done).performClick();
        assertTrue(await(crop::isFinishing));
        Bitmap cropped = PageCache.getInstance().getBitmap();
        // A 1:1 crop of 64x48 keeps the shorter side, so both sides should be 48, give or take one
        // pixel.
        assertTrue(Math.abs(cropped.getWidth() - 48) <= 1);   // the 64x48 photo's centre square, to the code's pixel rounding
        assertTrue(Math.abs(cropped.getHeight() - 48) <= 1);
        assertEquals(1, PageCache.getInstance().getUndoList().size());
        assertEquals(1, PageCache.getInstance().stepCounts[10]);
    }

    @Test
    public void twoPickedPhotosMakeACollageThatSaves() throws Exception {
        // Grants the storage permissions the picker asks for before it reads the media store.
        grant(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        // The red and green photos must be in place before the provider is registered, since its
        // query and openFile read this static array.
        TwoPhotoStore.photos = new File[]{photo("a.jpg", 0xFFEE2222), photo("b.jpg", 0xFF22EE22)};
        Robolectric.setupContentProvider(TwoPhotoStore.class, "media");
        CoreActivity hub = hub(photo("j7.jpg", 0xFFCC8866));
        tap(cell(hub, 14));
        SelectPhotoActivity picker = show(started(hub), SelectPhotoActivity.class, false);
        RecyclerView grid = picker.findViewById(R.id.recyclerview);
        // Both holders looked up below must exist; otherwise findViewHolderForAdapterPosition
        // returns null and the clicks throw.
        await(() -> grid.getChildCount() >= 2);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        picker.findViewById(R.id.tv_done).performClick();
        Intent next = started(picker);
        // The picker hands the collage the two picked paths in its "photos" extra.
        assertEquals(2, next.getStringArrayListExtra("photos").size());
        CollageActivity collage = show(next, CollageActivity.class, true);
        ViewGroup bottom = collage.findViewById(R.id.layout_bottom_clip), top = collage.findViewById(R.id.layout_top_clip);
        await(() -> bottom.getChildCount() + top.getChildCount() == 2);
        assertEquals(2, bottom.getChildCount() + top.getChildCount());   // the first two-photo poster holds both photos
        collage.findViewById(R.id.iv_done).performClick();
        next = started(collage);
        assertEquals(SaveActivity.class.getName(), next.getComponent().getClassName());
        File[] saved = new File(BitmapUtil.albumDirPath).listFiles((d, n) -> n.endsWith(".jpg"));
        assertEquals(1, saved.length);
        // poster_2 on its 100-unit square: the first photo in the tall box at 10..48 x 10..90, the second in the circle at (71, 29)
        java.util.function.IntPredicate red = c -> Color.red(c) > 200 && Color.green(c) < 80, green = c -> Color.green(c) > 200 && Color.red(c) < 80;
        Bitmap poster = android.graphics.BitmapFactory.decodeFile(saved[0].getPath());
        // The tall box spans 10..48 across, so x at 29% and y at the middle fall inside the first,
        // red photo.
        assertTrue(red.test(poster.getPixel(poster.getWidth() * 29 / 100, poster.getHeight() / 2)));
        // (71, 29) is the circle's centre on the 100-unit square, scaled to the saved poster's
        // size; it should be green.
        assertTrue(green.test(poster.getPixel(poster.getWidth() * 71 / 100, poster.getHeight() * 29 / 100)));

        // the template page (templete_2: two halves), done again
        ((ViewPager) collage.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        collage.findViewById(R.id.iv_done).performClick();
        assertEquals(SaveActivity.class.getName(), started(collage).getComponent().getClassName());
        // Leaves out the first save's file name, so both[0] is a file written by the second save.
        File[] both = new File(BitmapUtil.albumDirPath).listFiles((d, n) -> n.endsWith(".jpg") && !n.equals(saved[0].getName()));
        Bitmap halves = android.graphics.BitmapFactory.decodeFile(both[0].getPath());
        // Left half red and right half green: the quarter points sample each half's middle.
        assertTrue(red.test(halves.getPixel(halves.getWidth() / 4, halves.getHeight() / 2)));
        assertTrue(green.test(halves.getPixel(halves.getWidth() * 3 / 4, halves.getHeight() / 2)));
    }

    @Test
    public void aSwipeStillTurnsTheCollagePagesAfterTheTemplateInsetIsSeeked() throws Exception {
        hub(photo("j7.jpg", 0xFFCC8866));
        // Builds the collage's intent directly from two photo paths, skipping the picker; the hub
        // is opened first as in the other cases.
        java.util.ArrayList<String> photos = new java.util.ArrayList<>(java.util.List.of(photo("a.jpg", 0xFFEE2222).getPath(), photo("b.jpg", 0xFF22EE22).getPath()));
        CollageActivity collage = show(new Intent(RuntimeEnvironment.getApplication(), CollageActivity.class).putStringArrayListExtra("photos", photos), CollageActivity.class, true);
        ViewGroup bottom = collage.findViewById(R.id.layout_bottom_clip), top = collage.findViewById(R.id.layout_top_clip);
        await(() -> bottom.getChildCount() + top.getChildCount() == 2);
        ViewPager pager = collage.findViewById(R.id.pager);
        pager.setCurrentItem(1, false);   // the template page
        idle();
        View page = collage.getTemplatePage();
        page.findViewById(R.id.recycler_view_7).performClick();   // its "Border" tab shows the inset bar
        idle();
        seek(page.findViewById(R.id.seek_bar_4));
        idle();
        View tab = page.findViewById(R.id.value_text_3);   // a swipe from the "Template" tab to the right
        // Both positions are taken in window coordinates, so their difference places the tab
        // inside the pager's own coordinate space.
        int[] p = new int[2], t = new int[2];
        pager.getLocationInWindow(p);
        tab.getLocationInWindow(t);
        float y = t[1] - p[1] + tab.getHeight() / 2f;
        // Starts 10 px right of the tab's left edge and drags to 10 px short of the pager's right
        // edge, a rightward swipe across the page.
        drag(pager, t[0] - p[0] + 10, y, pager.getWidth() - 10, y, 5);
        idle();
        // A rightward swipe from page 1 leads to page 0, so the seek bar must not have kept hold
        // of the touch.
        assertEquals(0, pager.getCurrentItem());   // turns back to the poster page
    }

    /** The device's media store as the picker queries it, holding two photos. */
    public static class TwoPhotoStore extends StartRouteTest.OnePhotoStore {
        /**
         * Shared by every instance of the provider, and set by the test before registration.
         */
        static File[] photos;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns follow the caller's projection, so any subset of columns the picker asks for
            // works.
            MatrixCursor c = new MatrixCursor(projection);
            for (int n = 0; n < photos.length; n++) {
                // Ids start at 1, so id 1 is photos[0]; openFile undoes this offset.
                java.util.Map<String, Object> v = java.util.Map.of("_id", n + 1, "_data", photos[n].getAbsolutePath(),
                        "mime_type", "image/jpeg", "width", 64, "height", 48, "_size", photos[n].length());
                Object[] row = new Object[projection.length];
                // Any requested column the map lacks gets 0 instead of an absent value.
                for (int i = 0; i < projection.length; i++) row[i] = v.getOrDefault(projection[i], 0);
                c.addRow(row);
            }
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The uri's last segment is the row id: "2" opens photos[1] read-only. A non-numeric
            // segment throws NumberFormatException.
            return ParcelFileDescriptor.open(photos[Integer.parseInt(uri.getLastPathSegment()) - 1], ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }
}
