/*
 * Robolectric tests walk the app's purchase and refund screens with the user left unpaid:
 * restoring from the Pro page and from the AI card paywall, the subscription text under settings,
 * the rate and AI paywalls, and the refund form. Each case first brings up the home screen with
 * home(). It then builds the screen under test directly or from the intent a click started, clicks
 * views, and lets posted work run with idle(), await() or a timed looper advance.
 * ProManager.isPro() is checked to stay false. The refund case points the static
 * FeedbackManager.refundHost at a HostStandIn server, which a finally block stops.
 */
package com.welnolix.perfectme.activity;

import static com.welnolix.perfectme.TestRoute.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.welnolix.perfectme.DupOs;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.pro.AiProActivity;
import com.welnolix.perfectme.activity.pro.ProActivity;
import com.welnolix.perfectme.activity.pro.RateProActivity;
import com.welnolix.perfectme.activity.setting.SubscriptionActivity;
import com.welnolix.perfectme.data.ProManager;
import com.welnolix.perfectme.databinding.ActivityAiProfileProBinding;
import com.welnolix.perfectme.dialog.RestorePurchaseDialog;
import com.welnolix.perfectme.dialog.aicard.AiCardDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import app.standin.HostStandIn;
import com.welnolix.perfectme.activity.refund.RefundFormActivity;
import com.welnolix.perfectme.activity.refund.RefundProcessActivity;
import app.feedback.FeedbackManager;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J12: restore finds nothing, the subscription page from settings, the refund form, the rate and AI paywalls stay unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DupOs.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RestoreRefundTest {

    @Test
    public void restoreFromTheProPageAndTheCardPaywallFindsNothingToRestore() throws Exception {
        home();
        // the Pro page as SaveActivity / the locked-tool banner open it
        ProActivity page = Robolectric.buildActivity(ProActivity.class, new Intent(RuntimeEnvironment.getApplication(), ProActivity.class)).setup().visible().get();
        idle();
        page.findViewById(R.id.tv_restore_bottom).performClick();
        // The result of await is ignored here; if it times out, the instanceof assertion below
        // reports the failure.
        await(() -> ShadowDialog.getLatestDialog() instanceof RestorePurchaseDialog);
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips instanceof RestorePurchaseDialog);
        // the restore tips read from assets config/restore_tips.json
        assertEquals(1, ((RecyclerView) tips.findViewById(R.id.rv_content)).getAdapter().getItemCount());
        tips.findViewById(R.id.tv_cancel).performClick();
        // Cancel has to dismiss the tips, so the RestorePurchaseDialog found later is a different
        // one.
        assertFalse(tips.isShowing());

        // the card paywall's "restore" link runs RestorePurchaseHelper against the billing stand-in
        AiCardDialog.Launcher.show(page, "ai_toon");
        Dialog card = ShadowDialog.getLatestDialog();
        card.findViewById(R.id.title_view).performClick(); // its binding's labelText
        // Moves the main looper clock on by 3.1 s so that delayed posts from the restore flow run
        // before the toast is checked.
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        await(() -> page.getString(R.string.sub_restore_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(page.getString(R.string.sub_restore_failed), ShadowToast.getTextOfLatestToast());
        // The card was shown after the tips were cancelled, so a RestorePurchaseDialog as the
        // latest dialog means the failed restore opened a new one.
        assertTrue(ShadowDialog.getLatestDialog() instanceof RestorePurchaseDialog);
        assertFalse(ProManager.isPro());
    }

    @Test
    public void settingsSubscriptionEntryShowsThePlanThePagesSell() throws Exception {
        MainActivity home = home();
        // The settings entry is the fourth_image_2 view inside the home top bar; started(home)
        // returns the intent its click launched.
        home.findViewById(R.id.top_view).findViewById(R.id.fourth_image_2).performClick();
        // Built without visible(), because performClick on the settings rows does not need a
        // visible window.
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class, started(home)).setup().get();
        idle();
        s.findViewById(R.id.ll_subs_info1).performClick();
        Intent next = started(s);
        assertEquals(SubscriptionActivity.class.getName(), next.getComponent().getClassName());
        SubscriptionActivity sub = Robolectric.buildActivity(SubscriptionActivity.class, next).setup().get();
        idle();
        // the yearly plan at the billing stand-in's price
        String expected = String.format(sub.getString(R.string.setting_subscription_info), "$19.99", sub.getString(R.string.per_year));
        assertEquals(expected, ((TextView) sub.findViewById(R.id.tv_subscription_info)).getText().toString());
        sub.findViewById(R.id.btn_back).performClick();
        assertTrue(await(sub::isFinishing));
    }

    @Test
    public void rateAndAiPaywallsOpenAndAPurchaseLeavesTheUserUnpaid() throws Exception {
        home();
        RateProActivity rate = Robolectric.buildActivity(RateProActivity.class, new Intent(RuntimeEnvironment.getApplication(), RateProActivity.class)).setup().visible().get();
        idle();
        assertFalse(rate.isFinishing());
        rate.findViewById(R.id.ll_yearly).performClick();
        idle();   // the store's cancel shows nothing to wait on
        // the store answers "user cancelled": no failure, nothing bought
        assertNotEquals(rate.getString(R.string.purchase_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(ProManager.isPro());
        assertFalse(rate.isFinishing());

        Intent open = new Intent(RuntimeEnvironment.getApplication(), AiProActivity.class).putExtra("style_symbol", "none");
        // The controller is kept so the page can be paused and resumed after the Pro page is
        // opened.
        ActivityController<AiProActivity> page = Robolectric.buildActivity(AiProActivity.class, open).setup().visible();
        AiProActivity ai = page.get();
        idle();
        // Binds the first child of the content frame, which is the layout root that setContentView
        // placed there, so the views can be reached as binding fields.
        ActivityAiProfileProBinding b = ActivityAiProfileProBinding.bind(((ViewGroup) ai.findViewById(android.R.id.content)).getChildAt(0));
        // not Pro, free chance unused: the priced button with the AI profile product's price
        assertEquals(View.VISIBLE, b.group.getVisibility());
        assertEquals(String.format(ai.getString(R.string.pro_btn_title), "$2.99"), b.textView2.getText().toString());
        // The expected text is the style string formatted with 20.
        assertEquals(ai.getString(R.string.ai_template_unique_style, 20), b.textView3.getText().toString());
        b.view.performClick();
        assertEquals(ProActivity.class.getName(), started(ai).getComponent().getClassName());
        // Whatever the paywall does on resume runs while the user is still unpaid, so the page
        // must not finish.
        page.pause().resume(); // back from the Pro page without a purchase: the paywall stays
        idle();
        assertFalse(ai.isFinishing());
        assertFalse(ProManager.isPro());
    }

    @Test
    public void theRefundFormChecksItsFieldsThenPostsTheApplicationToTheSupportHost() throws Exception {
        // the support host's stand-in (stubs/): the reason list, the picture upload, the application
        HostStandIn server = new HostStandIn();
        // The field is static and is not restored afterwards; only the server is stopped, in the
        // finally block.
        FeedbackManager.refundHost = server.url();
        try {
            home();
            RefundFormActivity form = Robolectric.buildActivity(RefundFormActivity.class, new Intent(RuntimeEnvironment.getApplication(), RefundFormActivity.class)).setup().visible().get();
            ViewGroup reasons = form.findViewById(R.id.reason_items_container);
            // The reasons come from the host asynchronously, so the container stays empty until
            // the response is inflated.
            await(() -> reasons.getChildCount() > 0);   // the host's reason list
            assertEquals("Charged twice", ((TextView) reasons.getChildAt(0)).getText().toString());
            // an empty form only shows its errors
            form.findViewById(R.id.tv_submit).performClick();
            assertEquals(View.VISIBLE, form.findViewById(R.id.tv_reason_error).getVisibility());
            assertEquals(View.VISIBLE, form.findViewById(R.id.tv_deal_pics_error).getVisibility());
            // Lets the error display settle before a reason is picked.
            idle();
            reasons.getChildAt(0).performClick();
            ((EditText) form.findViewById(R.id.et_reason_detail)).setText("Charged twice for one year of Pro");
            ((EditText) form.findViewById(R.id.et_wxorder_num)).setText("4200001234");
            ((EditText) form.findViewById(R.id.et_wxorder_money)).setText("12.5");
            ((EditText) form.findViewById(R.id.et_wxid)).setText("wx_user");
            // the payment screenshot, picked from the gallery
            File shot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "deal.jpg");
            try (FileOutputStream out = new FileOutputStream(shot)) { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out); }
            tap(form.findViewById(R.id.iv_deal_pic_add));
            // peek leaves the request in the queue so that getNextStartedActivityForResult below
            // can take it.
            await(() -> shadowOf(form).peekNextStartedActivityForResult() != null);
            Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            // Delivers a RESULT_OK with the file Uri to the form, as the gallery would.
            shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
            // Submit turns selected once every field and the picture are present; it is awaited
            // because the picture is loaded asynchronously.
            await(() -> form.findViewById(R.id.tv_submit).isSelected());
            assertEquals(View.GONE, form.findViewById(R.id.tv_deal_pics_error).getVisibility());
            assertTrue(form.findViewById(R.id.tv_submit).isSelected());
            tap(form.findViewById(R.id.tv_submit));
            // until the application is answered: the form notes its refund entry and shows the success message
            await(() -> form.getSharedPreferences("SP_NAME", Context.MODE_PRIVATE).getBoolean("SHOW_REFUND_ENTRY", false));
            // path() yields a missing node rather than null, so an absent field gives "" and fails
            // the equals check instead of throwing.
            com.fasterxml.jackson.databind.JsonNode sent = server.orders.get(0);
            assertEquals("4200001234", sent.path("wxorderNum").asText());
            assertEquals("Charged twice", sent.path("refundReason").asText());
            // the screenshot it names is the one uploaded, kept as the picked file's bytes
            String pic = sent.path("dealPics").path(0).asText();
            assertArrayEquals(Files.readAllBytes(shot.toPath()), server.pictures.get(pic.substring(pic.lastIndexOf('/') + 1)));
            // the success message's button opens the refund progress page
            ViewGroup cards = form.findViewById(R.id.iv_dialog_parent);
            // The success message is taken as the last card and its button as the card's second
            // child; a change in the layout moves these indexes.
            ViewGroup message = (ViewGroup) cards.getChildAt(cards.getChildCount() - 1);
            message.getChildAt(1).performClick();
            assertEquals(RefundProcessActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
            // Opening the progress page also finishes the form.
            assertTrue(form.isFinishing());
        } finally {
            server.stop();
        }
    }
}
