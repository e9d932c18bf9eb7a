/*
 * Walks the settings screen and what it leads to. settings() opens SettingActivity through home's
 * top view and drops what it starts on arrival, and each test then taps one entry and follows the
 * screens started from it. The tests cover the watermark switch, which needs the paid plan, a save
 * folder picked through SavePathActivity and PathEditActivity, a tutorial's try routed through
 * CoreActivity, and the festival entry. The feedback tests first point
 * MessageRepository.feedbackHost at a HostStandIn, because FeedbackActivity sends and loads
 * through that host once it opens.
 */
package com.welnolix.perfectme.activity;

import static com.welnolix.perfectme.TestRoute.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welnolix.perfectme.DupOs;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.path.PathEditActivity;
import com.welnolix.perfectme.activity.path.SavePathActivity;
import com.welnolix.perfectme.activity.tutorial.CollegeActivity;
import com.welnolix.perfectme.bean.CollegeBean;
import com.welnolix.perfectme.data.CollegeDataManager;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.data.SavePathManager;
import com.welnolix.perfectme.util.BillingUtil;
import com.prilaren.feedback.FeedbackActivity;
import com.prilaren.feedback.message.Message;
import com.prilaren.feedback.message.MessageRepository;
import com.prilaren.feedback.message.adapter.MessageAdapter;
import com.welnolix.perfectme.theme.NewYearThemeActivity;
import com.welnolix.perfectme.theme.XmasThemeActivity;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.standin.HostStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** J13: settings from home (watermark switch, save folder), a tutorial's try, feedback. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DupOs.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTutorialTest {

    /**
     * Shared opener for every test here: starts from a fresh home and returns a settled
     * SettingActivity.
     */
    private static SettingActivity settings() throws Exception {
        MainActivity home = home();
        // fourth_image_2 inside home's top view is the settings button.
        home.findViewById(R.id.top_view).findViewById(R.id.fourth_image_2).performClick();
        Intent next = started(home);
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
        settle(s);   // what settings start on arrival is dropped
        return s;
    }

    @Test
    public void settingsStoreTheWatermarkStateAndTheChosenSaveFolder() throws Exception {
        SettingActivity s = settings();
        Context ctx = RuntimeEnvironment.getApplication();
        // Stores false first, so the true read at the end does not come from this stored value but
        // from what the app does for a user without the paid plan.
        ctx.getSharedPreferences(BillingUtil.SP_KEY, Context.MODE_PRIVATE).edit().putBoolean("isShowWatermark", false).commit();
        // without the paid plan the switch offers the purchase, and the watermark is kept on
        s.findViewById(R.id.water_mark).performClick();
        // The switch shows a dialog offering the purchase instead of changing the setting.
        assertNotNull(ShadowDialog.getLatestDialog());
        // Gives the screen back its window focus, as when the dialog has gone, before the
        // watermark state is read.
        s.onWindowFocusChanged(true);
        assertTrue(BillingUtil.isShowWatermark());

        // Two folders under the app's external Pictures directory; the folder list should list
        // exactly these two.
        File parent = new File(ctx.getExternalFilesDir(null), "Pictures");
        new File(parent, "Holiday").mkdirs();
        new File(parent, "PerfectMe").mkdirs();
        // The path carries a trailing slash, and the later checks compare the full string, slash
        // included.
        SavePathManager.getInstance().setSavePath(parent.getAbsolutePath() + "/PerfectMe/");
        s.findViewById(R.id.ll_save_to).performClick();
        Intent next = started(s);
        assertEquals(SavePathActivity.class.getName(), next.getComponent().getClassName());
        SavePathActivity save = Robolectric.buildActivity(SavePathActivity.class, next).setup().get();
        assertEquals(parent.getAbsolutePath() + "/PerfectMe/", ((TextView) save.findViewById(R.id.tv_path)).getText().toString());
        save.findViewById(R.id.tv_set_path).performClick();
        next = started(save);
        assertEquals(PathEditActivity.class.getName(), next.getComponent().getClassName());
        PathEditActivity edit = Robolectric.buildActivity(PathEditActivity.class, next).setup().visible().get();
        RecyclerView folders = edit.findViewById(R.id.rv_folder);
        // Lays the list out at 1080 x 1920 px so its view holders exist;
        // findViewHolderForAdapterPosition returns null for rows that were never laid out.
        layout(folders, 1080, 1920);
        assertEquals(2, folders.getAdapter().getItemCount());
        // The folder order is not fixed, so the row for Holiday is picked by its name: 0 if the
        // first row is Holiday, otherwise 1.
        int holiday = ((TextView) folders.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_folder_name)).getText().toString().equals("Holiday") ? 0 : 1;
        folders.findViewHolderForAdapterPosition(holiday).itemView.findViewById(R.id.item_folder_check).performClick();
        // The same button id as on SavePathActivity confirms the checked folder and closes the
        // editor.
        edit.findViewById(R.id.tv_set_path).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(parent.getAbsolutePath() + "/Holiday/", SavePathManager.getInstance().getSavePath());
    }

    @Test
    public void aTutorialsTryOpensItsToolOnTheTutorialPhoto() throws Exception {
        SettingActivity s = settings();
        s.findViewById(R.id.rl_tutorial).performClick();
        Intent next = started(s);
        assertEquals(CollegeActivity.class.getName(), next.getComponent().getClassName());
        CollegeActivity college = Robolectric.buildActivity(CollegeActivity.class, next).setup().visible().get();
        settle(college);   // what the screen starts on arrival is dropped
        RecyclerView rows = college.findViewById(R.id.rv_college);
        // One row per tutorial group from CollegeDataManager.
        assertEquals(CollegeDataManager.getInstance().getColleges().size(), rows.getAdapter().getItemCount());
        // The first row's action area is its try button.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.action_area).performClick();
        next = started(college);
        assertEquals(CoreActivity.class.getName(), next.getComponent().getClassName());
        // The tutorial item travels as a Serializable extra; the same item, taken from the first
        // group, must arrive.
        CollegeBean.ItemBean item = (CollegeBean.ItemBean) next.getSerializableExtra(CollegeActivity.EXTRA_DATA);
        assertEquals(CollegeDataManager.getInstance().getColleges().get(0).getItemBeanList().get(0).getTutorialType(), item.getTutorialType());
        // the tutorial's model photo (assets tutorial/model) is the page to edit
        assertEquals(360, PageCache.getInstance().getBitmap().getWidth());
        assertEquals(480, PageCache.getInstance().getBitmap().getHeight());

        // Building the hub with this intent makes it start the item's own tool class straight
        // away.
        CoreActivity hub = Robolectric.buildActivity(CoreActivity.class, next).setup().get();
        next = started(hub);
        assertEquals(item.getClassType().getName(), next.getComponent().getClassName());
    }

    @Test
    public void theFestivalEntryOpensThePageOfTheFestivalItShows() throws Exception {
        SettingActivity s = settings();
        // With the Christmas button shown, the festival entry opens XmasThemeActivity.
        tap(s.findViewById(R.id.rl_festival));
        assertEquals(XmasThemeActivity.class.getName(), started(s).getComponent().getClassName());
        s.findViewById(R.id.tv_btn_chris).setVisibility(View.GONE);   // past Christmas: the New Year button is the one shown
        tap(s.findViewById(R.id.rl_festival));
        assertEquals(NewYearThemeActivity.class.getName(), started(s).getComponent().getClassName());
    }

    @Test
    public void feedbackSendsTheMessageToTheSupportHostAndShowsItsReply() throws Exception {
        // Started before settings(), so its url is in feedbackHost when the feedback screen first
        // loads.
        HostStandIn server = new HostStandIn();   // the support server's stand-in (stubs/)
        MessageRepository.feedbackHost = server.url();
        // The finally block stops the server even when an assertion fails.
        try {
            SettingActivity s = settings();
            s.findViewById(R.id.feedback).performClick();
            Intent next = started(s);
            assertEquals(FeedbackActivity.class.getName(), next.getComponent().getClassName());
            FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, next).setup().visible().get();
            settle(feedback);   // what the screen starts on arrival is dropped
            ((TextView) feedback.findViewById(R.id.text_input_view)).setText("I want a refund");
            feedback.findViewById(R.id.btn_send_msg).performClick();
            MessageAdapter messages = (MessageAdapter) ((RecyclerView) feedback.findViewById(R.id.recycler_view)).getAdapter();
            // The reply comes back asynchronously, so await polls the adapter until the reply text
            // is listed.
            assertTrue(await(() -> messages.getMessages().stream().anyMatch(m -> "Refunds go through the store.".equals(m.getContent()))));
            List<Message> shown = messages.getMessages();
            // the user's message, then the stand-in's reply to its keyword (before the "solved?" ask)
            int at = 0;
            while (!"I want a refund".equals(shown.get(at).getContent())) at++;
            assertTrue(shown.get(at).isUserMessage());
            assertEquals("Refunds go through the store.", shown.get(at + 1).getContent());
            // both kept under the app's key (set at start) and listed back to the app
            assertEquals(2, server.talks.get(MessageRepository.feedbackAppKey).size());
            // The load callback may run on another thread while await reads the list, so a
            // copy-on-write list is used for safe concurrent adds and reads.
            List<Message> listed = new CopyOnWriteArrayList<>();
            // Page 0 loaded straight from the repository, outside the feedback screen.
            MessageRepository.getInstance().loadMessages(0, (ok, more, page) -> listed.addAll(page));
            assertTrue(await(() -> listed.size() == 2));
            assertEquals("I want a refund", listed.get(0).getContent());
            // The same message id shows that the listed message is the one the screen sent, not a
            // copy of it.
            assertEquals(shown.get(at).getMsgId(), listed.get(0).getMsgId());
            assertEquals("Refunds go through the store.", listed.get(1).getContent());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aFailedPullForOlderFeedbackStopsTheSpinnerAndTheNextPullTriesAgain() throws Exception {
        HostStandIn server = new HostStandIn();
        MessageRepository.feedbackHost = server.url();
        // Stopped before any use, so every request to its url fails.
        server.stop();   // the support host is down
        SettingActivity s = settings();
        s.findViewById(R.id.feedback).performClick();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, started(s)).setup().visible().get();
        settle(feedback);
        SwipeRefreshLayout swipe = feedback.findViewById(R.id.swipe_layout);
        // Reads the swipe layout's private listener, the one the feedback screen set, so a pull
        // can be run without a drag gesture.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(swipe, "mListener");
        // Two rounds, to show that a failed pull leaves nothing behind that stops the next one.
        for (int i = 0; i < 2; i++) {   // a pull, as the layout reports it
            // Turns the spinner on as a real drag would, so that the await for it to turn off
            // shows the failure path cleared it.
            swipe.setRefreshing(true);
            pull.onRefresh();
            assertTrue(await(() -> !swipe.isRefreshing()));
        }
    }
}
