package com.welnolix.perfectme.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.welnolix.perfectme.DupOs;
import com.welnolix.perfectme.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** J2: every body tool of the hub opens on the photo and closes back to it (BodyReshapeTest takes an edit through to the save). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DupOs.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BodyToolsTest {

    private static Intent settle(Activity a) throws InterruptedException {
        for (int i = 0; i < 20; i++) { ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS); Thread.sleep(25); }
        return shadowOf(a).getNextStartedActivity();
    }

    private static Activity open(CoreActivity hub, Method tool, int funcId) throws Exception {
        tool.invoke(hub, funcId, null);   // what a tap on the tool's cell runs
        Intent next = settle(hub);
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().visible().get();
        View tv = screen.findViewById(R.id.texture_view);   // a device hands the GL view its surface
        if (tv instanceof android.view.TextureView && ((android.view.TextureView) tv).getSurfaceTextureListener() != null)
            ((android.view.TextureView) tv).getSurfaceTextureListener().onSurfaceTextureAvailable(new android.graphics.SurfaceTexture(0), tv.getWidth(), tv.getHeight());
        settle(screen);
        screen.onWindowFocusChanged(true);
        settle(screen);
        assertFalse(screen.getClass().getSimpleName() + " closed on opening", screen.isFinishing());
        return screen;
    }

    @Test
    public void eachBodyToolOpensOnThePhotoAndClosesBackToTheHub() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "body.jpg");
        Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFF6688AA);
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
        Method tool = CoreActivity.class.getDeclaredMethod("openEditFunction", int.class, String.class);
        tool.setAccessible(true);

        open(hub, tool, 32);   // melde/vex: its plates' own done buttons
        // height, reshape, auto reshape, shrink: open, then leave with done
        for (int funcId : new int[]{1, 24, 52, 45}) {
            Activity screen = open(hub, tool, funcId);
            screen.findViewById(R.id.iv_done).performClick();
            settle(screen);
            assertTrue(screen.getClass().getSimpleName() + " stays after done", screen.isFinishing());
        }

    }
}
