package com.welnolix.perfectme.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.welnolix.perfectme.DupOs;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.edit.SlimActivity;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.util.BitmapUtil;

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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** J2: the hub opens the waist tool, a slider edit comes back as the hub's photo, save writes it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DupOs.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BodyReshapeTest {

    private static Intent settle(Activity a) throws InterruptedException {
        for (int i = 0; i < 20; i++) { ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS); Thread.sleep(25); }
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void theWaistToolsEditReturnsToTheHubAndSaveWritesThePhoto() throws Exception {
        ShadowEnvironment.setIsExternalStorageLegacy(true);   // a device that saves to the app's folder
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "body.jpg");
        Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 48; y++) for (int x = 0; x < 64; x++) bmp.setPixel(x, y, 0xFF000000 | (x * 4 << 16) | (y * 5 << 8));
        try (FileOutputStream out = new FileOutputStream(photo)) { bmp.compress(Bitmap.CompressFormat.JPEG, 95, out); }
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, share).setup().get();
        splash.onWindowFocusChanged(true);
        Intent next = null;
        for (int i = 0; i < 40 && next == null; i++) next = settle(splash);
        CoreActivity hub = Robolectric.buildActivity(CoreActivity.class, next).setup().visible().get();
        settle(hub);
        Bitmap before = PageCache.getInstance().getBitmap();

        // the body tab's waist item (function 6)
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        hub.binding.corePlate.findItemViewHolder(43).itemView.performClick();
        settle(hub);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // scroll the body list to the waist item, as a user swipes to it
        android.view.ViewGroup body = (android.view.ViewGroup) ((android.view.ViewGroup) hub.binding.corePlate.findViewById(R.id.pager)).getChildAt(0);
        ((androidx.recyclerview.widget.RecyclerView) ((android.view.ViewGroup) body.getChildAt(0)).getChildAt(1)).scrollToPosition(1);
        settle(hub);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        hub.binding.corePlate.findItemViewHolder(6).itemView.findViewById(R.id.img).performClick();
        next = settle(hub);
        assertEquals(SlimActivity.class.getName(), next.getComponent().getClassName());

        SlimActivity slim = Robolectric.buildActivity(SlimActivity.class, next).setup().visible().get();
        settle(slim);
        View bar = slim.findViewById(R.id.mainSeekBar);   // drag the slim slider from the middle to the right
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, bar.getWidth() * 0.8f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, bar.getWidth() * 0.8f, y, 0));
        settle(slim);
        slim.findViewById(R.id.iv_done).performClick();
        settle(slim);
        assertTrue(slim.isFinishing());
        Bitmap after = PageCache.getInstance().getBitmap();
        assertTrue(PageCache.getInstance().getUndoList().size() > 0);
        assertTrue(!before.sameAs(after));   // the slim drag warped the photo

        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        hub.findViewById(R.id.btn_save).performClick();
        next = null;
        for (int i = 0; i < 40 && next == null; i++) next = settle(hub);
        assertEquals(SaveActivity.class.getName(), next.getComponent().getClassName());
        File[] saved = new File(BitmapUtil.albumDirPath).listFiles((d, n) -> n.endsWith(".jpg"));
        assertNotNull(saved);
        assertEquals(1, saved.length);
        Bitmap written = android.graphics.BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(after.getWidth(), written.getWidth());
        assertEquals(after.getHeight(), written.getHeight());
    }
}
