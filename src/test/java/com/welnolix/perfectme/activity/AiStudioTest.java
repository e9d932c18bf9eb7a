package com.welnolix.perfectme.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import app.config.TraceConfig;
import app.standin.CloudStandIn;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.navigation.ActionRouter;
import com.welnolix.perfectme.DupOs;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.ai.aiprofile.AiRecentTaskActivity;
import com.welnolix.perfectme.activity.ai.func.AiFuncActivity;
import com.welnolix.perfectme.activity.ai.func.AiToonFuncFragment;
import com.welnolix.perfectme.activity.ai.aitoon.AiToonProcessActivity;
import com.welnolix.perfectme.activity.ai.aitoon.AiToonResultActivity;
import com.welnolix.perfectme.ai.toon.ToonManager;
import com.welnolix.perfectme.bean.ai.prj.AiToonPrj;
import com.welnolix.perfectme.databinding.ActivityAiToonProcessBinding;
import com.welnolix.perfectme.databinding.ActivityAiToonResultBinding;
import com.welnolix.perfectme.databinding.FragmentAiToonFuncBinding;

import java.util.concurrent.TimeUnit;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** J9: an AI toon task from the picked photo through the cloud API (a stand-in on 127.0.0.1). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DupOs.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AiStudioTest {
    private CloudStandIn server;
    private long id;

    @Before
    public void startServer() throws Exception {
        server = new CloudStandIn();
        TraceConfig.traceUrl = server.url();
        api.CloudApi.resetCache(); // cached token and upload domain name the previous test's server
    }

    @After
    public void stopServer() {
        server.stop();
        // the scheduler outlives the test, and the next test's task store hands out the same id
        app.ai.queue.TaskScheduler.DefaultScheduler.cancelById(id);
    }

    private static Intent settle(Activity a) throws InterruptedException {
        for (int i = 0; i < 20; i++) { ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS); Thread.sleep(25); }
        return a == null ? null : shadowOf(a).getNextStartedActivity();
    }

    /** The picked photo as the album's toon task hands it on: a project of style "anime", then its process screen. */
    private AiToonProcessActivity openProcessScreen() throws Exception {
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        settle(null); // the app's task store loads its list on start
        id = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> ToonManager.INSTANCE.createToonProject(photo, "anime", cont));
        assertTrue(id != -1L);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AiToonProcessActivity.Companion.start(host, id, 0);
        Intent open = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(AiToonProcessActivity.class, open).setup().get();
    }

    @Test
    public void theHomeActionKeyOpensTheToonTabWhoseStyleStaysLockedWithoutTheFunction() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(home);
        ActionRouter.performAction(home, null, "AI_TOON", null, null);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(AiFuncActivity.class.getName(), next.getComponent().getClassName());
        AiFuncActivity studio = Robolectric.buildActivity(AiFuncActivity.class, next).setup().visible().get();
        settle(studio);
        RecyclerView styles = null;
        for (Fragment f : studio.getSupportFragmentManager().getFragments()) {
            if (f instanceof AiToonFuncFragment) styles = FragmentAiToonFuncBinding.bind(f.getView()).recyclerView;
        }
        assertEquals(1, styles.getAdapter().getItemCount()); // ai_toon/ai_toon_style_conf.json
        // the generated layout gives the pager no height here: lay the list out at screen size
        styles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        styles.layout(0, 0, 1080, 1920);
        styles.findViewHolderForAdapterPosition(0).itemView.performClick();
        // the function's switch is asked of the server, then the code's own lock (AiStateChecker.isEnabled,
        // false as given) stops the style before the album: no screen opens
        assertNull(settle(studio));
        assertTrue(server.seen.toString(), server.seen.contains("/api/flag"));
    }

    @Test
    public void theProcessScreenPollsUntilDoneAndOpensTheResultMadeFromTheUpload() throws Exception {
        AiToonProcessActivity process = openProcessScreen();
        Intent next = null;
        for (int i = 0; i < 40 && next == null; i++) next = settle(process);
        assertNotNull(server.seen.toString(), next);
        assertEquals(AiToonResultActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(server.seen.toString(), server.seen.containsAll(java.util.Arrays.asList(
                "/upload", "/pmtextart/asubmit", "/pmtextart/stage", "/pmtextart/result")));
        AiToonPrj prj = ToonManager.INSTANCE.findTaskById(next.getLongExtra("projId", -1));
        Bitmap result = BitmapFactory.decodeFile(prj.getResultInfo().getImgPath());
        int px = result.getPixel(10, 10); // the uploaded red photo, through JPEG
        assertTrue(Color.red(px) > 200 && Color.green(px) < 40 && Color.blue(px) < 40);

        // the result screen's save checks the stored result and shows its "saved" hint
        AiToonResultActivity shown = Robolectric.buildActivity(AiToonResultActivity.class, next).setup().get();
        ActivityAiToonResultBinding view = ActivityAiToonResultBinding.bind(
                ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0));
        settle(shown);
        view.menuThird.performClick();
        boolean saved = false;
        for (int i = 0; i < 100 && !saved; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
            saved = view.hintText.getVisibility() == View.VISIBLE;
        }
        assertTrue(saved);
    }

    @Test
    public void aFailedTaskStaysOnTheProcessScreenWithTheServersCode() throws Exception {
        server.failCode = 500;
        AiToonProcessActivity process = openProcessScreen();
        AiToonPrj prj = ToonManager.INSTANCE.findTaskById(process.getIntent().getLongExtra("AI_TOON_ID", -1));
        for (int i = 0; i < 40 && prj.getFailCode() == 0; i++) settle(process);
        assertEquals(500, prj.getFailCode());
        assertTrue(server.seen.contains("/pmtextart/result"));
        ActivityAiToonProcessBinding view = ActivityAiToonProcessBinding.bind(
                ((ViewGroup) process.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals(process.getString(R.string.ai_sketch_fail_retry), view.progressText.getText().toString());
        // from the failed task the title leads to the recent tasks of ai toon
        view.titleText.performClick();
        assertEquals(AiRecentTaskActivity.class.getName(), settle(process).getComponent().getClassName());
    }
}
