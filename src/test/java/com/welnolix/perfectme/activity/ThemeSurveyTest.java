package com.welnolix.perfectme.activity;

import static com.welnolix.perfectme.TestRoute.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.welnolix.perfectme.DupOs;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.bean.MainDisplayItem;
import com.welnolix.perfectme.manager.MainConfigManager;
import com.welnolix.perfectme.config.ActionManager;
import com.welnolix.perfectme.config.ResearchConfig;
import com.welnolix.perfectme.data.ProManager;
import com.welnolix.perfectme.manager.EnterEditManager;
import com.welnolix.perfectme.theme.ThemeActivity;
import com.welnolix.perfectme.theme.ThemeConfigManager;
import com.welnolix.perfectme.util.PerfectMePrefs;
import com.welnolix.video.activity.AllPhotoActivity;
import com.welnolix.video.activity.VideoSaveActivity;
import com.welnolix.video.bean.SavedMedia;
import app.standin.HostStandIn;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.res.ViewIds;
import app.util6.PreferenceStore;

/** J13: the survey offered on the video save page, and the theme, Summer and Halloween pages opened from home. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DupOs.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeSurveyTest {
    /** The stand-in (stubs/) for the config CDN (the theme's content zip, the survey's questionnaire) and the survey host. */
    private static HostStandIn server;

    /** Both hosts point at the stand-in before the app starts (the survey loads at launch). */
    @BeforeClass
    public static void standIn() throws Exception {
        // The static hosts are process-wide and read at launch, so they are set once for the class
        // before any test starts the app.
        server = new HostStandIn();
        app.device2.EncryptUtil.cdnBaseUrl = server.url();
        jalrodex.JalroDexManager.surveyHost = server.url();
    }

    @AfterClass
    public static void stopStandIn() { server.stop(); }

    /** The row at pos, scrolled into view (the placeholder rows are tall). */
    private static View row(RecyclerView rows, int pos) {
        // Two passes: the first lays out and scrolls, and the second binds the scrolled-to row.
        // With tall rows, one pass can leave pos unbound, and findViewHolderForAdapterPosition
        // then returns null.
        for (int i = 0; i < 2; i++) {
            layout(rows, 1080, 4000);
            rows.scrollToPosition(pos);
        }
        return rows.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** The save page of an exported video, as the exporter opens it. */
    private static VideoSaveActivity savePage(MainActivity home) throws Exception {
        File video = new File(home.getExternalFilesDir(null), "saved.mp4");
        // 64 zero bytes give the save page a non-empty file at the path both media fields point
        // to.
        Files.write(video.toPath(), new byte[64]);
        SavedMedia media = new SavedMedia();
        media.isVideo = true; media.width = 720; media.height = 1280; media.duration = 1000;
        media.hasWatermarkMedia = media.noWatermarkMedia = video.getAbsolutePath();
        VideoSaveActivity.start(home, media, false);
        // start() only records the intent on home. The page is built from that recorded intent.
        VideoSaveActivity save = Robolectric.buildActivity(VideoSaveActivity.class, started(home)).setup().get();
        settle(save);
        return save;
    }

    @Test
    public void afterASavedPhotoTheSavePageOffersTheRatingOnceAndRateOpensTheStore() throws Exception {
        MainActivity home = home();
        // One earlier save makes this save page offer the rating.
        PreferenceStore.prefsEditor.putInt("save_count", 1).commit();
        VideoSaveActivity save = savePage(home);
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        // The flag is stored once the rating is shown. The second save page below then shows none.
        assertEquals(1, PerfectMePrefs.preferences.getInt("rt.app.sp.showrtpopflag", 0));
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent store = started(save);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + home.getPackageName(), store.getDataString());
        // offered once: the next save page shows no rating
        ShadowAlertDialog.reset();
        savePage(home);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theSurveyOfTheVideoSavePageRefusesAnEmptyRequiredAnswerThenSendsTheAnswers() throws Exception {
        MainActivity home = home();
        // The manager is ready only after its check request has reached the survey host, which the
        // next line asserts.
        await(com.prilaren.jalrodex.JalroDexManager.getInstance()::isReady);
        assertTrue(server.seen.contains("/service/ans/check"));
        // the app's second open: research prompts are offered from then on
        PreferenceStore.prefsEditor.putInt("open_app_count", 2).commit();
        ResearchConfig.init();
        // ad removal bought, so the save page goes on without an interstitial
        ProManager.markPurchased("com.welnolix.perfectme.removeads");
        VideoSaveActivity save = savePage(home);
        // the research offer (dialog_research_ask) among the page's dialogs
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.tv_confirm) != null) d.findViewById(R.id.tv_confirm).performClick();
        }
        Intent next = started(save);
        assertEquals(PMResearchActivity.class.getName(), next.getComponent().getClassName());

        PMResearchActivity survey = Robolectric.buildActivity(PMResearchActivity.class, next).setup().visible().get();
        RecyclerView rows = survey.findViewById(ViewIds.rv_survey);
        // Rows: 0 and 1 are questions, and 2 is the footer with the submit button. Row 1's
        // question is the required one.
        assertEquals(3, rows.getAdapter().getItemCount());
        View submit = row(rows, 2).findViewById(ViewIds.footSubmit);
        // An unselected submit means a required answer is missing. A tap then sends nothing, as
        // the next check shows.
        assertFalse(submit.isSelected());
        submit.performClick();
        idle();
        assertFalse(server.seen.contains("/service/ans/send"));

        ((LinearLayout) row(rows, 1).findViewById(ViewIds.optionContainer)).getChildAt(0).performClick();
        // Fetched again: the footer row may have been rebound after the answer changed it.
        submit = row(rows, 2).findViewById(ViewIds.footSubmit);
        assertTrue(submit.isSelected());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        submit.performClick();
        await(survey::isFinishing);
        String sent = server.answers.get(0).toString();   // kept: the survey answered
        // The sent body is the failure message, so a mismatch shows what went out.
        assertTrue(sent, sent.contains("\"sid\":\"7\"") && sent.contains("\"cid\":\"3\"") && sent.contains("\"selOp\":[\"Yes\"]"));
        assertTrue(survey.isFinishing());
    }

    @Test
    public void aThemePageListsItsItemsAndOpensTheirEditor() throws Exception {
        MainActivity home = home();
        // a home "FuncPage" item opens its function group's page
        ActionManager.getInstance().trigger("FuncPage", "body");
        Intent page = started(home);
        assertEquals("body", page.getStringExtra("func_id"));
        assertFalse(Robolectric.buildActivity(FuncDetailActivity.class, page).setup().get().isFinishing());
        // the theme config (asset theme/theme_config_v2.json) loaded at start, its content fetched from the CDN
        assertTrue(ThemeConfigManager.getInstance().isThemeUsable("plain"));
        // a home item with the action key "Theme" and the theme's id
        ActionManager.getInstance().trigger("Theme", "plain");
        Intent next = started(home);
        assertEquals(ThemeActivity.class.getName(), next.getComponent().getClassName());
        ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class, next).setup().visible().get();
        assertFalse(theme.isFinishing());
        RecyclerView rows = theme.findViewById(R.id.bottom_rv);
        // banner, then per group its title and items: 1 + (1 + 2) + (1 + 1)
        assertEquals(6, rows.getAdapter().getItemCount());
        // Row 2 is the first item of the first group: 0 is the banner and 1 that group's title.
        row(rows, 2).performClick();
        next = started(theme);
        assertEquals(AllPhotoActivity.class.getName(), next.getComponent().getClassName());
        // The theme item set function 6 before the album opened, so the photo picked next goes to
        // that tool.
        assertEquals(6, EnterEditManager.getInstance().getFuncId());
    }

    @Test
    public void homeSummerAndHalloweenItemsOpenTheirPages() throws Exception {
        MainActivity home = home();
        ViewPager2 pager = home.findViewById(R.id.top_view).findViewById(R.id.pager);
        for (Class<?> page : new Class<?>[]{SummerActivity.class, HalloweenThemeActivity.class}) {
            // the home top banner holds one item with the special key MainActivity routes itself
            MainDisplayItem item = new MainDisplayItem();
            // The item's id and func are both the special key, so MainActivity routes the tap
            // itself.
            item.id = item.func = page == SummerActivity.class ? MainDisplayItem.SUMMER : MainDisplayItem.HALLOWEEN;
            item.resType = "image"; item.res = "banner_edit.webp"; item.ratio = "16:9";
            MainConfigManager.getInstance().saveTopItems(new ArrayList<>(List.of(item)));
            home.reloadDisplayItems();
            settle(home);
            // The pager is laid out so its inner RecyclerView has bound the current item's holder.
            layout(pager, 1080, 600);
            ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(pager.getCurrentItem()).itemView.performClick();
            Intent next = started(home);
            assertEquals(page.getName(), next.getComponent().getClassName());
            assertFalse(Robolectric.buildActivity(page.asSubclass(Activity.class), next).setup().get().isFinishing());
        }
    }
}
