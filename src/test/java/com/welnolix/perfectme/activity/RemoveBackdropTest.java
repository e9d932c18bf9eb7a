package com.welnolix.perfectme.activity;

import static com.welnolix.perfectme.TestRoute.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.TextureView;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.welnolix.perfectme.DupOs;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.gledit.GLBackdropActivity;
import com.welnolix.perfectme.backdrop.BackdropTouchView;
import com.welnolix.perfectme.activity.gledit.GLOriRemoveActivity;
import com.welnolix.perfectme.activity.gledit.GLRemoveActivity;
import com.welnolix.perfectme.bean.RemoveHistoryInfoBean;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.manager.RemoveHistoryManager;
import com.welnolix.perfectme.util.BitmapUtil;
import com.welnolix.photo.model.PhotoMedia;
import com.welnolix.video.activity.AllPhotoActivity;

import app.drawing2.StrokeCanvas;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** J8: from the hub, the remove screen inpaints a painted stroke, the backdrop screen puts a background behind, patch copies a circle. */
@RunWith(RobolectricTestRunner.class)
@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING)   // the app's statics outlive a test: backdrop first
@Config(shadows = DupOs.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemoveBackdropTest {

    /** The hub on a blue photo with a red blot in the middle. */
    private static CoreActivity redBlotHub() throws Exception {
        Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFF3366CC);
        for (int y = 20; y < 28; y++) for (int x = 28; x < 36; x++) bmp.setPixel(x, y, 0xFFFF0000);   // a red blot in the middle
        return hub(photo("j8.png", bmp));
    }

    /** With its surface, the remove screen takes a stroke across the middle, then apply: each a history step; undo and redo of the removal (redo loads its saved frame, which it returns). */
    private static Bitmap strokeAndApply(Activity remove) throws InterruptedException {
        surface(remove, TextureView.class);
        idle();
        View touch = remove.findViewById(R.id.touch_view);
        drag(touch, touch.getWidth() * 0.45f, touch.getHeight() / 2f, touch.getWidth() * 0.55f, touch.getHeight() / 2f, 5);
        await(() -> undo().size() > 0);
        assertEquals(1, undo().size());   // the stroke
        assertTrue(remove.findViewById(R.id.tv_apply).isSelected());
        remove.findViewById(R.id.tv_apply).performClick();
        await(() -> undo().size() > 1);
        assertEquals(2, undo().size());   // the applied removal
        // its inpainted frame, saved for undo/redo
        assertTrue(new File(undo().get(1).getEffectPath()).exists());
        remove.findViewById(R.id.iv_undo).performClick();
        assertTrue(await(() -> undo().size() == 1 && remove.findViewById(R.id.img_loading) == null));
        remove.findViewById(R.id.iv_redo).performClick();
        assertTrue(await(() -> undo().size() == 2 && remove.findViewById(R.id.img_loading) == null));   // the saved frame is loaded
        return android.graphics.BitmapFactory.decodeFile(undo().get(1).getEffectPath());
    }

    /** How many pixels are red rather than blue. */
    private static int red(Bitmap b) {
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++) for (int x = 0; x < b.getWidth(); x++) if (Color.red(b.getPixel(x, y)) > 150 && Color.blue(b.getPixel(x, y)) < 150) n++;
        return n;
    }

    private static List<RemoveHistoryInfoBean> undo() {
        return RemoveHistoryManager.getInstance().getUndoStack();
    }

    @Test
    public void aPaintedStrokeIsRemovedAndTheInpaintedPhotoReturnsToTheHub() throws Exception {
        ShadowEnvironment.setIsExternalStorageLegacy(true);   // a device that saves to the app's folder
        CoreActivity hub = redBlotHub();
        File model = drametro.SegmentDownloader.getSegmentFile("cac36801c62e8f18.dat");
        model.getParentFile().mkdirs();
        model.createNewFile();   // the remove data is present (its content isn't read on this path)
        Bitmap before = picture();
        GLRemoveActivity remove = open(hub, 28, GLRemoveActivity.class);
        Bitmap frame = strokeAndApply(remove);
        remove.findViewById(R.id.iv_done).performClick();
        assertTrue(await(remove::isFinishing));
        Bitmap after = PageCache.getInstance().getBitmap();
        assertEquals(64, after.getWidth());
        assertEquals(0, diff(frame, after), 1);   // the redone removal's saved frame, as saved (not one flat colour)
        // the screen inpaints the frame GL gives back (pmretouch stand-in): red under the stroke is filled with the blue around it, the rest is the photo
        assertTrue(red(after) < red(before));
        assertEquals(0, diff(before, after), 2);
        assertEquals(1, PageCache.getInstance().getUndoList().size());

        // back on the hub, save writes the edited photo as in J2
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        tap(hub.findViewById(R.id.btn_save));
        Intent next = started(hub);
        assertEquals(SaveActivity.class.getName(), next.getComponent().getClassName());
        File[] saved = new File(BitmapUtil.albumDirPath).listFiles((d, n) -> n.endsWith(".jpg"));
        assertEquals(1, saved.length);
        assertEquals(after.getWidth(), android.graphics.BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
        assertEquals(0, diff(after, android.graphics.BitmapFactory.decodeFile(saved[0].getPath())), 2);   // the JPEG holds the photo
    }

    @Test
    public void theBackdropScreenCutsThePersonOutAndPutsAPickedPhotoBehind() throws Exception {
        CoreActivity hub = redBlotHub();
        tap(cell(hub, 17));
        Intent next = started(hub);
        assertEquals(GLBackdropActivity.class.getName(), next.getComponent().getClassName());
        GLBackdropActivity backdrop = Robolectric.buildActivity(GLBackdropActivity.class, next).setup().visible().get();
        surface(backdrop, TextureView.class);   // before the cut-out's mask is posted to the render thread
        idle();
        // the stand-in segmentation found the red blot as the person, so the backdrop page stays (no hand-painted mask needed)
        assertEquals(0, ((ViewPager) backdrop.findViewById(R.id.viewPager)).getCurrentItem());

        // the list's "add" entry opens the album to choose a background photo
        RecyclerView items = backdrop.findViewById(R.id.tabs);
        row(items, 0).performClick();   // the list centred the preselected bundled background; the "add" entry is first
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(backdrop).getNextStartedActivityForResult();
        assertEquals(AllPhotoActivity.class.getName(), pick.intent.getComponent().getClassName());
        File bg = photo("bg.png", 0xFF22AA44);
        shadowOf(backdrop).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("medias", new PhotoMedia(bg.getPath(), null, 0, "image/png", 64, 48, 0, 1)));
        java.lang.reflect.Field mask = com.welnolix.perfectme.view.texture.BackdropTextureView.class.getDeclaredField("maskTexture");
        mask.setAccessible(true);   // the cut-out reaches the texture view on its render thread
        await(() -> { try { return mask.get(backdrop.findViewById(R.id.texture_view)) != null; } catch (IllegalAccessException e) { throw new AssertionError(e); } });

        // on the eraser page a stroke across the person is one undo step: undo takes it off the mask, redo puts it back
        ((ViewPager) backdrop.findViewById(R.id.viewPager)).setCurrentItem(1);
        BackdropTouchView touch = backdrop.findViewById(R.id.touch_view);
        java.lang.reflect.Field editor = BackdropTouchView.class.getDeclaredField("maskEditor");
        editor.setAccessible(true);
        java.util.function.IntSupplier middle = () -> { try { Bitmap m = ((StrokeCanvas) editor.get(touch)).snapshot(); return Color.alpha(m.getPixel(m.getWidth() / 2, m.getHeight() / 2)); } catch (IllegalAccessException e) { throw new AssertionError(e); } };
        assertTrue(await(() -> middle.getAsInt() == 255));   // the cut-out person
        float cx = touch.getWidth() / 2f, cy = touch.getHeight() / 2f;
        java.lang.reflect.Field history = com.welnolix.perfectme.backdrop.history.HistoryManager.class.getDeclaredField("history");
        history.setAccessible(true);   // the screen's current step: the picked background's, then the stroke's (both come on the main thread later)
        java.util.function.Supplier<Object> step = () -> { try { return ((com.welnolix.perfectme.helper.HistoryStack<?>) history.get(com.welnolix.perfectme.backdrop.history.HistoryManager.getInstance())).getCurrent(); } catch (IllegalAccessException e) { throw new AssertionError(e); } };
        java.lang.reflect.Field imported = GLBackdropActivity.class.getDeclaredField("importedPath");
        imported.setAccessible(true);   // set with the background's step, once the picked photo is loaded
        assertTrue(await(() -> { try { return imported.get(backdrop) != null; } catch (IllegalAccessException e) { throw new AssertionError(e); } }));
        Object picked = step.get();
        drag(touch, cx - 30, cy, cx + 30, cy, 6);
        View undo = backdrop.findViewById(R.id.iv_undo), redo = backdrop.findViewById(R.id.iv_redo);
        assertTrue(await(() -> undo.isEnabled() && middle.getAsInt() == 0 && step.get() != picked));   // erased under the stroke, recorded
        assertFalse(redo.isEnabled());
        undo.performClick();
        assertTrue(await(() -> middle.getAsInt() == 255));
        assertTrue(redo.isEnabled());
        idle();
        redo.performClick();
        assertTrue(await(() -> middle.getAsInt() == 0));

        backdrop.findViewById(R.id.iv_done).performClick();
        assertTrue(await(backdrop::isFinishing));
        // GL lays the cut-out over the picked background (the stand-in's blend passes its base layer): the background comes back, not a blank frame
        assertEquals(0, diff(android.graphics.BitmapFactory.decodeFile(bg.getPath()), picture()), 1);
        assertEquals(1, PageCache.getInstance().getUndoList().size());   // one hub undo step for the new background
    }

    @Test
    public void zWithoutTheRemoveDataTheOriginalScreenRemovesAStrokeElseTheDialogOffersIt() throws Exception {
        drametro.SegmentDownloader.getSegmentFile("cac36801c62e8f18.dat").delete();   // no remove data (the app's folder outlives a test)
        CoreActivity hub = redBlotHub();   // not a high-end device, installed below version 9: the original screen
        Bitmap photo = picture();
        GLOriRemoveActivity remove = open(hub, 28, GLOriRemoveActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();   // the offer to download the new model, declined
        Bitmap frame = strokeAndApply(remove);
        remove.findViewById(R.id.iv_done).performClick();
        assertTrue(await(remove::isFinishing));
        assertEquals(1, PageCache.getInstance().getUndoList().size());
        assertEquals(0, diff(frame, picture()), 1);   // the redone removal's saved frame
        assertTrue(red(picture()) < red(photo));   // inpainted on the frame GL gives back
        assertEquals(0, diff(photo, picture()), 2);

        // a device with 8 GB counts as high-end: the entry offers the remove data in a dialog and opens nothing yet
        ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
        mem.totalMem = 8_000_000_000L;
        shadowOf((ActivityManager) hub.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setMemoryInfo(mem);
        tap(cell(hub, 28));
        assertNull(settle(hub));
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.welnolix.perfectme.dialog.MessageDialog);
    }
}
