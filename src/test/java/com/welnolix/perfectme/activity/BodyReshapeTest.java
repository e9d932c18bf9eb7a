package com.welnolix.perfectme.activity;

import static com.welnolix.perfectme.TestRoute.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;

import com.welnolix.perfectme.DupOs;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.edit.SlimActivity;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.util.BitmapUtil;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** J2: the hub opens the waist tool, a slider edit comes back as the hub's photo, save writes it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DupOs.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BodyReshapeTest {

    @Test
    public void theWaistToolsEditReturnsToTheHubAndSaveWritesThePhoto() throws Exception {
        ShadowEnvironment.setIsExternalStorageLegacy(true);   // a device that saves to the app's folder
        Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // Every channel stays within a byte: x * 4 peaks at 252 and y * 5 at 235. The gradient
        // makes any warp show up as changed pixels.
        for (int y = 0; y < 48; y++) for (int x = 0; x < 64; x++) bmp.setPixel(x, y, 0xFF000000 | (x * 4 << 16) | (y * 5 << 8));
        CoreActivity hub = hub(photo("body.jpg", bmp));
        Bitmap before = PageCache.getInstance().getBitmap();

        // the body tab's waist item (function 6)
        tap(cell(hub, 43));
        // Lets the tab switch's delayed work run before cell 6 is looked for.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        await(() -> cell(hub, 6) != null);   // scrolled to, as a user swipes to it
        SlimActivity slim = open(hub, 6, SlimActivity.class);
        View bar = slim.findViewById(R.id.mainSeekBar);   // drag the slim slider from the middle to the right
        float y = bar.getHeight() / 2f;
        drag(bar, bar.getWidth() / 2f, y, bar.getWidth() * 0.8f, y, 1);
        idle();
        slim.findViewById(R.id.iv_done).performClick();
        assertTrue(await(slim::isFinishing));
        Bitmap after = PageCache.getInstance().getBitmap();
        assertTrue(PageCache.getInstance().getUndoList().size() > 0);
        assertTrue(!before.sameAs(after));   // the slim drag warped the photo

        // The same settling before save, now that the waist tool has finished.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        tap(hub.findViewById(R.id.btn_save));
        assertEquals(SaveActivity.class.getName(), started(hub).getComponent().getClassName());
        // listFiles gives null when the folder is missing, which assertNotNull catches. A second
        // .jpg would fail the count of one.
        File[] saved = new File(BitmapUtil.albumDirPath).listFiles((d, n) -> n.endsWith(".jpg"));
        assertNotNull(saved);
        assertEquals(1, saved.length);
        Bitmap written = android.graphics.BitmapFactory.decodeFile(saved[0].getPath());
        // JPEG is lossy, so the decoded file may differ from the edited bitmap by up to 2, and no
        // more.
        assertEquals(0, diff(after, written), 2);   // the JPEG holds the edited photo
    }
}
