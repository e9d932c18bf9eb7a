package com.welnolix.perfectme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.TextureView;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command: launches the app's launcher activity under Robolectric as Android would,
 * follows the activities it starts, prints which screen shows and writes a PNG of it.
 *   mvn -q test -Dtest=AppRunner                      (a normal launch)
 *   mvn -q test -Dtest=AppRunner -Dshare=photo.jpg    (an image shared in with ACTION_SEND)
 * On the editor hub's first open it taps through the guide laid over it, as a user does, and hands the picture's
 * texture view the surface Android gives it once the window draws, so the screenshot shows the picture it renders.
 * The servers' stand-ins of stubs/ (app.standin.HostStandIn: config CDN, feedback, refund, survey;
 * app.standin.CloudStandIn: the AI cloud API and censor) start first, and the host settings point at them.
 * Its name keeps it out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = DupOs.class)
public class AppRunner {

    /** Before the app starts (it reaches its servers at launch). */
    @BeforeClass
    public static void standIns() throws Exception {
        app.standin.HostStandIn hosts = new app.standin.HostStandIn();
        app.standin.CloudStandIn cloud = new app.standin.CloudStandIn();
        app.device2.EncryptUtil.cdnBaseUrl = hosts.url();
        com.welnolix.perfectme.util.NetworkUtil.LOCK_URL = hosts.url() + "as/config/perfectme/perfectmeandroid.json";
        com.welnolix.perfectme.util.NetworkUtil.HOST = hosts.url() + "as/config/perfectme/sticker/";
        com.welnolix.perfectme.util.NetworkUtil.HOST_RES = hosts.url() + "as/config/perfectme/";
        com.prilaren.feedback.message.MessageRepository.feedbackHost = hosts.url();
        app.feedback.FeedbackManager.refundHost = hosts.url();
        jalrodex.JalroDexManager.surveyHost = hosts.url();
        app.config.TraceConfig.traceUrl = cloud.url();
        app.config.TraceConfig.censorUrl = cloud.url();
        System.out.println("[stand-ins] " + hosts.url() + " (CDN, feedback, refund, survey), " + cloud.url() + " (AI cloud)");
    }

    @Test
    public void run() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String share = System.getProperty("share");
        if (share != null && !share.isEmpty()) {
            Uri uri = Uri.fromFile(new File(share).getAbsoluteFile());
            intent = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                    .setClassName(app, intent.getComponent().getClassName())
                    .putExtra(Intent.EXTRA_STREAM, uri);
        }
        Activity shown = null;
        // an intent with no component (a permission request) is not a screen of the app
        for (int hop = 0; intent != null && intent.getComponent() != null && hop < 5; hop++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("[start] " + cls.getName());
            Activity a = Robolectric.buildActivity(cls, intent).setup().get();
            a.getWindow().getDecorView().getRootView().dispatchWindowFocusChanged(true);
            a.onWindowFocusChanged(true);
            shown = a;
            intent = null;
            // background work (a shared photo's decode) runs on real threads and posts back
            for (int i = 0; i < 40 && intent == null; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
                intent = shadowOf(a).getNextStartedActivity();
            }
            if (intent == null && a instanceof com.welnolix.perfectme.activity.splash.SplashVideoActivity) {
                // the first launch's intro waits for its Start button: tap it, as a user does
                android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
                root.getChildAt(0).performClick();
                ShadowLooper.idleMainLooper();
                intent = shadowOf(a).getNextStartedActivity();
            }
        }
        System.out.println("[showing] " + shown.getClass().getName());
        View decor = shown.getWindow().getDecorView();
        com.welnolix.video.view.EditUserGuideView guide = TestRoute.find(decor, com.welnolix.video.view.EditUserGuideView.class);
        if (guide != null) {
            guide.performClick();   // to its last step, closed by its button
            View sure = guide.findViewById(R.id.tv_sure);
            if (sure != null) sure.performClick();
        }
        TextureView picture = TestRoute.find(decor, TextureView.class);
        boolean rendering = picture != null && picture.getSurfaceTextureListener() != null;
        if (rendering) {
            picture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), picture.getWidth(), picture.getHeight());
        }
        // the screen lays out what it loaded (its clock moving on with the real one), and a renderer draws its frame
        for (int i = 0; i < 100 && (i < 20 || rendering && !RendererStandIn.shown()); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        int w = decor.getWidth() > 0 ? decor.getWidth() : 480, h = decor.getHeight() > 0 ? decor.getHeight() : 800;
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File out = new File("target/screen.png");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("[screenshot] " + out.getAbsolutePath());
    }
}
