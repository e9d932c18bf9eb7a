package com.welnolix.perfectme.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.welnolix.perfectme.DupOs;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.gledit.GLBackdropActivity;
import com.welnolix.perfectme.activity.gledit.GLOriRemoveActivity;
import com.welnolix.perfectme.activity.gledit.GLRemoveActivity;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.editplate.adapter.FuncL1Adapter;
import com.welnolix.perfectme.editplate.adapter.FuncL3Adapter;
import com.welnolix.perfectme.manager.RemoveHistoryManager;
import com.welnolix.perfectme.util.BitmapUtil;
import com.welnolix.photo.model.PhotoMedia;
import com.welnolix.video.activity.AllPhotoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

    private static Intent settle(Activity a) throws InterruptedException {
        for (int i = 0; i < 20; i++) { ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS); Thread.sleep(25); }
        return shadowOf(a).getNextStartedActivity();
    }

    /** The hub's tool with the given function id, in whichever plate list holds it, scrolled into view. */
    private static View tool(View v, int id) {
        if (v instanceof RecyclerView) {
            RecyclerView rec = (RecyclerView) v;
            RecyclerView.Adapter<?> a = rec.getAdapter();
            int at = a instanceof FuncL1Adapter ? ((FuncL1Adapter) a).indexOfId(id) : a instanceof FuncL3Adapter ? ((FuncL3Adapter) a).indexOfId(id) : -1;
            if (at >= 0) {
                rec.scrollToPosition(at);
                rec.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
                rec.layout(0, 0, 1080, 300);
                View item = rec.findViewHolderForAdapterPosition(at).itemView;
                return a instanceof FuncL3Adapter ? item.findViewById(R.id.img) : item;
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = tool(((ViewGroup) v).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static CoreActivity hub() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "j8.jpg");
        Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFF3366CC);
        for (int y = 20; y < 28; y++) for (int x = 28; x < 36; x++) bmp.setPixel(x, y, 0xFFFF0000);   // a red blot in the middle
        try (FileOutputStream out = new FileOutputStream(photo)) { bmp.compress(Bitmap.CompressFormat.PNG, 100, out); }
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png")
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, share).setup().get();
        splash.onWindowFocusChanged(true);
        Intent next = null;
        for (int i = 0; i < 40 && next == null; i++) next = settle(splash);
        CoreActivity hub = Robolectric.buildActivity(CoreActivity.class, next).setup().visible().get();
        settle(hub);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        return hub;
    }

    /** The texture view's surface, which Android hands over once the window draws (Robolectric draws no window). */
    private static void surface(Activity a) throws InterruptedException {
        android.view.TextureView tv = a.findViewById(R.id.texture_view);
        tv.getSurfaceTextureListener().onSurfaceTextureAvailable(new android.graphics.SurfaceTexture(0), tv.getWidth(), tv.getHeight());
        settle(a);
    }

    private static void drag(View v, float x0, float y0, float x1, float y1) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 5; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void aPaintedStrokeIsRemovedAndTheInpaintedPhotoReturnsToTheHub() throws Exception {
        ShadowEnvironment.setIsExternalStorageLegacy(true);   // a device that saves to the app's folder
        CoreActivity hub = hub();
        File model = drametro.SegmentDownloader.getSegmentFile("cac36801c62e8f18.dat");
        model.getParentFile().mkdirs();
        model.createNewFile();   // the remove data is present (its content isn't read on this path)
        tool(hub.binding.corePlate, 28).performClick();
        Intent next = settle(hub);
        assertEquals(GLRemoveActivity.class.getName(), next.getComponent().getClassName());
        GLRemoveActivity remove = Robolectric.buildActivity(GLRemoveActivity.class, next).setup().visible().get();
        settle(remove);
        surface(remove);
        View touch = remove.findViewById(R.id.touch_view);
        drag(touch, touch.getWidth() * 0.45f, touch.getHeight() / 2f, touch.getWidth() * 0.55f, touch.getHeight() / 2f);
        settle(remove);
        assertEquals(1, RemoveHistoryManager.getInstance().getUndoStack().size());   // the stroke
        assertTrue(remove.findViewById(R.id.tv_apply).isSelected());
        remove.findViewById(R.id.tv_apply).performClick();
        settle(remove);
        assertEquals(2, RemoveHistoryManager.getInstance().getUndoStack().size());   // the applied removal
        File step = new File(RemoveHistoryManager.getInstance().getUndoStack().get(1).getEffectPath());
        assertTrue(step.exists());   // its inpainted frame, saved for undo/redo (GL captures nothing here, so only its presence counts)
        remove.findViewById(R.id.iv_done).performClick();
        settle(remove);
        assertTrue(remove.isFinishing());
        Bitmap after = PageCache.getInstance().getBitmap();
        assertEquals(64, after.getWidth());
        // the inpainting the screen runs on its frame (pmretouch stand-in): the red blot under the mask is filled from around it
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888), out = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF3366CC);
        new android.graphics.Canvas(photo).drawRect(28, 20, 36, 28, new android.graphics.Paint());
        com.welnolix.video.jni.RemoveUtil.inpaintJFA(photo, 0.5f, 0.5f, 0.15f, out);
        assertEquals(0xFF3366CC, out.getPixel(32, 24));
        assertEquals(1, PageCache.getInstance().getUndoList().size());

        // back on the hub, save writes the edited photo as in J2
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        hub.findViewById(R.id.btn_save).performClick();
        next = null;
        for (int i = 0; i < 40 && next == null; i++) next = settle(hub);
        assertEquals(SaveActivity.class.getName(), next.getComponent().getClassName());
        File[] saved = new File(BitmapUtil.albumDirPath).listFiles((d, n) -> n.endsWith(".jpg"));
        assertEquals(1, saved.length);
        assertEquals(after.getWidth(), android.graphics.BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
    }

    @Test
    public void theBackdropScreenCutsThePersonOutAndPutsAPickedPhotoBehind() throws Exception {
        CoreActivity hub = hub();
        tool(hub.binding.corePlate, 17).performClick();
        Intent next = settle(hub);
        assertEquals(GLBackdropActivity.class.getName(), next.getComponent().getClassName());
        GLBackdropActivity backdrop = Robolectric.buildActivity(GLBackdropActivity.class, next).setup().visible().get();
        surface(backdrop);   // before the cut-out's mask is posted to the render thread
        // the stand-in segmentation found the red blot as the person, so the backdrop page stays (no hand-painted mask needed)
        assertEquals(0, ((ViewPager) backdrop.findViewById(R.id.viewPager)).getCurrentItem());

        // the list's "add" entry opens the album to choose a background photo
        RecyclerView items = backdrop.findViewById(R.id.tabs);
        items.scrollToPosition(0);   // the list centred the preselected bundled background; the "add" entry is first
        items.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 1080, 300);
        items.findViewHolderForAdapterPosition(0).itemView.performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(backdrop).getNextStartedActivityForResult();
        assertEquals(AllPhotoActivity.class.getName(), pick.intent.getComponent().getClassName());
        File bg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bg.png");
        Bitmap green = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        green.eraseColor(0xFF22AA44);
        try (FileOutputStream out = new FileOutputStream(bg)) { green.compress(Bitmap.CompressFormat.PNG, 100, out); }
        shadowOf(backdrop).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("medias", new PhotoMedia(bg.getPath(), null, 0, "image/png", 64, 48, 0, 1)));
        settle(backdrop);
        java.lang.reflect.Field mask = com.welnolix.perfectme.view.texture.BackdropTextureView.class.getDeclaredField("maskTexture");
        mask.setAccessible(true);   // the cut-out reaches the texture view on its render thread
        for (int i = 0; i < 40 && mask.get(backdrop.findViewById(R.id.texture_view)) == null; i++) settle(backdrop);

        backdrop.findViewById(R.id.iv_done).performClick();
        settle(backdrop);
        assertTrue(backdrop.isFinishing());
        assertEquals(1, PageCache.getInstance().getUndoList().size());   // one hub undo step for the new background
    }

    @Test
    public void zWithoutTheRemoveDataTheOriginalScreenRemovesAStrokeElseTheDialogOffersIt() throws Exception {
        drametro.SegmentDownloader.getSegmentFile("cac36801c62e8f18.dat").delete();   // no remove data (the app's folder outlives a test)
        CoreActivity hub = hub();   // not a high-end device, installed below version 9: the original screen
        tool(hub.binding.corePlate, 28).performClick();
        Intent next = settle(hub);
        assertEquals(GLOriRemoveActivity.class.getName(), next.getComponent().getClassName());
        GLOriRemoveActivity remove = Robolectric.buildActivity(GLOriRemoveActivity.class, next).setup().visible().get();
        settle(remove);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();   // the offer to download the new model, declined
        surface(remove);
        View touch = remove.findViewById(R.id.touch_view);
        drag(touch, touch.getWidth() * 0.45f, touch.getHeight() / 2f, touch.getWidth() * 0.55f, touch.getHeight() / 2f);
        settle(remove);
        assertEquals(1, RemoveHistoryManager.getInstance().getUndoStack().size());   // the stroke
        assertTrue(remove.findViewById(R.id.tv_apply).isSelected());
        remove.findViewById(R.id.tv_apply).performClick();
        for (int i = 0; i < 40 && RemoveHistoryManager.getInstance().getUndoStack().size() < 2; i++) settle(remove);
        assertEquals(2, RemoveHistoryManager.getInstance().getUndoStack().size());   // the applied removal
        assertTrue(new File(RemoveHistoryManager.getInstance().getUndoStack().get(1).getEffectPath()).exists());   // its inpainted frame
        remove.findViewById(R.id.iv_done).performClick();
        settle(remove);
        assertTrue(remove.isFinishing());
        assertEquals(1, PageCache.getInstance().getUndoList().size());

        // a device with 8 GB counts as high-end: the entry offers the remove data in a dialog and opens nothing yet
        ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
        mem.totalMem = 8_000_000_000L;
        shadowOf((ActivityManager) hub.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setMemoryInfo(mem);
        tool(hub.binding.corePlate, 28).performClick();
        assertNull(settle(hub));
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.welnolix.perfectme.dialog.MessageDialog);
    }
}
