/*
 * Drives the Pro purchase gates with Robolectric, reaching each paywall the way a user would:
 * home's top button, a locked tool on the editor hub, the start counter, a poster's save and a
 * lapsed Pro step. Each test taps the paywall's buy control and checks that the user stays unpaid
 * and the page stays open. Purchase state lives in the shared preference store and in
 * BillingClient's static purchase list, so forgetPurchases clears both after every test. One test
 * restores a signed purchase, which turns ProManager.isPro on and unlocks the tool. Navigation
 * comes from the statically imported TestRoute helpers (home, hub, started, show, tap, idle,
 * await).
 */
package com.welnolix.perfectme.activity;

import static com.welnolix.perfectme.TestRoute.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.DupOs;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.edit.BlurActivity;
import com.welnolix.perfectme.activity.edit.CollageActivity;
import com.welnolix.perfectme.activity.pro.CollegeProActivity;
import com.welnolix.perfectme.activity.pro.ProActivity;
import com.welnolix.perfectme.activity.pro.ProGuideActivity;
import com.welnolix.perfectme.activity.pro.ProVideoActivity;
import com.welnolix.perfectme.activity.pro.TutorialProActivity;
import com.welnolix.perfectme.activity.pro.UpgradeProActivity;
import com.welnolix.perfectme.config.PriceConfig;
import com.welnolix.perfectme.data.ProManager;
import com.welnolix.perfectme.data.ProPriceManager;
import com.welnolix.perfectme.dialog.aicard.AiCardDialog;
import com.welnolix.perfectme.manager.EnterEditManager;

import app.util6.PreferenceStore;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import org.junit.After;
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

/** J12: the Pro page from home, a purchase the billing stand-in leaves unpaid, a restored purchase, a locked tool's gate, the start's Pro guide and the tutorial pay page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DupOs.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProGateTest {

    /**
     * Runs after every test, passed or failed; without it a purchase restored in one test would
     * leave ProManager.isPro true in the next.
     */
    @After
    public void forgetPurchases() {
        // the preference store outlives the test's application
        PreferenceStore.getPrefs().edit().clear().commit();
        // Passes the subscription type with no purchases, so the signed purchase that
        // aLockedToolOpensTheProPageUntilAPurchaseIsSet hands to billing does not carry over.
        BillingClient.setPurchases("subs");
    }

    /** The store leaves a purchase unpaid (user cancelled): no failure, still locked, the page stays. */
    private static void assertUnpaid(Activity page) {
        // Compares against the latest toast only, so a cancel that shows no toast at all, where
        // the latest text is null, also passes.
        assertNotEquals(page.getString(R.string.purchase_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(ProManager.isPro());
        // isFinishing stays false only if the page did not close itself after the cancelled
        // purchase.
        assertFalse(page.isFinishing());
    }

    /** A purchase as the store hands it over, signed with the test's own key, which billing is given to check it. */
    private static Purchase signedPurchase(String sku) throws Exception {
        // A fresh RSA pair on each call; billing is given its public half below, so only a
        // signature made with this private half verifies.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String json = "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"t1\",\"purchaseState\":0}";
        // Signs the exact UTF-8 bytes of json, and the Purchase carries that same string, so any
        // change to json after signing would no longer match the signature.
        Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initSign(keys.getPrivate());
        sig.update(json.getBytes(StandardCharsets.UTF_8));
        // This is app.billing.ProManager, a different class from the imported data ProManager
        // whose isPro the tests read; it gets the application and the Base64 of the public key's
        // X.509 encoding, and must be set before the purchase reaches billing.
        app.billing.ProManager.getInstance().initialize(RuntimeEnvironment.getApplication(), Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        // The purchase pairs the signed JSON with the Base64 signature, the two strings billing
        // checks against the key given above.
        return new Purchase(json, Base64.getEncoder().encodeToString(sig.sign()));
    }

    @Test
    public void homeProEntryShowsThePlansAndAPurchaseTheStoreCancelsLeavesTheUserUnpaid() throws Exception {
        MainActivity home = home();
        // The image inside home's top view is its Pro button.
        home.findViewById(R.id.top_view).findViewById(R.id.image).performClick();
        UpgradeProActivity pro = show(started(home), UpgradeProActivity.class, false);
        assertFalse(pro.isFinishing());
        // the products and the three plans, priced from the billing stand-in's catalogue
        assertEquals(10, ((RecyclerView) pro.findViewById(R.id.rv_pro)).getAdapter().getItemCount());
        assertEquals("$19.99", ((TextView) pro.findViewById(R.id.tv_yearly_price)).getText().toString());
        assertEquals("$4.99", ((TextView) pro.findViewById(R.id.tv_monthly_price)).getText().toString());
        assertEquals("$39.99", ((TextView) pro.findViewById(R.id.tv_onetime_price)).getText().toString());
        assertFalse(ProManager.isPro());
        // A tap on the yearly button starts the purchase, which the store cancels.
        pro.findViewById(R.id.tv_year_pro).performClick();
        idle();   // the store's cancel shows nothing to wait on
        assertUnpaid(pro);
    }

    @Test
    public void aLockedToolOpensTheProPageUntilAPurchaseIsSet() throws Exception {
        // Opens the hub on a shared photo with function id 0 set beforehand; what the hub itself
        // starts is kept in opened.
        CoreActivity hub = hubFor(0);
        View abs = cell(hub, 2);   // the body list's "abs" tool
        tap(abs);
        Intent next = started(hub);
        // For an unpaid user the locked tool leads to ProVideoActivity instead of the tool itself.
        assertEquals(ProVideoActivity.class.getName(), next.getComponent().getClassName());
        ProVideoActivity banner = Robolectric.buildActivity(ProVideoActivity.class, next).setup().get();
        // The banner's action area leads on to the plan page, ProActivity.
        banner.findViewById(R.id.action_layout).performClick();
        next = shadowOf(banner).getNextStartedActivity();
        assertEquals(ProActivity.class.getName(), next.getComponent().getClassName());
        ProActivity page = Robolectric.buildActivity(ProActivity.class, next).setup().get();
        idle();
        assertFalse(page.isFinishing());
        // the yearly plan is chosen; a second tap buys it, which the store leaves unpaid
        page.findViewById(R.id.ll_year).performClick();
        idle();
        assertUnpaid(page);

        // the store now holds the user's yearly plan: the card paywall's "restore" link finds it
        BillingClient.setPurchases("subs", signedPurchase(ProPriceManager.getYearlySku(PriceConfig.getInstance().getPriceIndex())));
        AiCardDialog.Launcher.show(page, "ai_toon");
        // The dialog's title view is the restore link; a tap makes the app read the purchase list
        // set above.
        ShadowDialog.getLatestDialog().findViewById(R.id.title_view).performClick();
        // Restoring completes off the test thread, so await polls isPro until it turns true.
        assertTrue(await(ProManager::isPro));
        // The same abs cell as before, now tapped by a paying user.
        tap(abs);
        next = started(hub);
        assertNotNull(next);
        // The tool screen is compared by its class name string.
        assertEquals("com.welnolix.perfectme.activity.edit.StickerActivity", next.getComponent().getClassName());
    }

    @Test
    public void theTenthStartOpensTheProGuideAndItsTrialPurchaseLeavesTheUserUnpaid() throws Exception {
        // Written before home() runs, so the value is in the store when MainActivity reads it on
        // arrival.
        PreferenceStore.getPrefs().edit().putInt("pro_guide_ac_num", 10).commit();   // every tenth start of an unpaid user
        home();   // what home started on arrival is in arrival
        assertEquals(ProGuideActivity.class.getName(), arrival.getComponent().getClassName());
        ProGuideActivity guide = Robolectric.buildActivity(ProGuideActivity.class, arrival).setup().get();
        // The guide's price line shows $19.99, the same yearly price UpgradeProActivity shows.
        assertEquals("$19.99", ((TextView) guide.findViewById(R.id.tv_then)).getText().toString());
        guide.findViewById(R.id.image).performClick();   // the free-trial button
        idle();
        assertUnpaid(guide);
    }

    @Test
    public void aProPosterOpensTheTutorialPayPageAndItsPurchaseLeavesThePosterLocked() throws Exception {
        hubFor(16);   // the poster tool picked on the home list before the photo
        // opened is the screen the hub started at setup, recorded by hubFor.
        assertEquals(CollageActivity.class.getName(), opened.getComponent().getClassName());
        CollageActivity poster = show(opened, CollageActivity.class, true);
        // For an unpaid user, the collage's done button opens the tutorial pay page instead of
        // saving.
        tap(poster.findViewById(R.id.iv_done));
        CollegeProActivity pay = show(started(poster), TutorialProActivity.class, false);
        // The lifetime price is $39.99, with $19.99 in the second price line.
        assertEquals("$39.99", ((TextView) pay.findViewById(R.id.tv_month_life)).getText().toString());
        assertEquals("$19.99", ((TextView) pay.findViewById(R.id.tv_week_price_life)).getText().toString());
        pay.findViewById(R.id.btn_continue).performClick();   // the preselected lifetime plan
        idle();
        assertUnpaid(pay);
        // A second done tap after the cancelled purchase must lead to the pay page again.
        tap(poster.findViewById(R.id.iv_done));
        assertEquals(TutorialProActivity.class.getName(), started(poster).getComponent().getClassName());   // still locked
    }

    @Test
    public void aProStepWhosePurchaseLapsedShowsTheUnlockBannerAndTheSaveOpensThePayPage() throws Exception {
        // Kept as a controller, not only the activity, so the test can pause and resume the hub
        // around the blur screen.
        ActivityController<CoreActivity> hub = Robolectric.buildActivity(CoreActivity.class, toHub(photo("gate.jpg", 0xFFCC8866))).setup().visible();
        idle();
        pro(true);   // a paid user's motion blur (a Pro blur) is one hub step
        // Cell 18 of the hub's list opens BlurActivity.
        tap(cell(hub.get(), 18));
        BlurActivity blur = show(started(hub.get()), BlurActivity.class, true);
        // Pausing the hub while the blur screen is on top lets the later resume run the hub's
        // return path.
        hub.pause();
        // Row 5 of the second list is the motion blur.
        row(blur.findViewById(R.id.recycler_view_2), 5).performClick();   // motion
        idle();
        blur.findViewById(R.id.iv_done).performClick();
        // done closes the blur screen once the step is applied, which happens asynchronously, so
        // await polls isFinishing.
        assertTrue(await(blur::isFinishing));
        pro(false);   // the purchase lapses
        hub.resume();   // back on the hub: the unlock banner over the locked step
        assertEquals(View.VISIBLE, hub.get().findViewById(R.id.pro_tip).getVisibility());
        // Runs 600 ms of main-looper time so delayed work posted on resume has run before the save
        // is tapped.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        tap(hub.get().findViewById(R.id.btn_save));
        assertEquals(TutorialProActivity.class.getName(), started(hub.get()).getComponent().getClassName());   // the pay page, not the save
        idle();
        // back on the hub without paying: the back key asks whether to leave
        hub.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        // Both the type and isShowing are checked, so a dialog that was created but never shown
        // fails.
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.welnolix.perfectme.dialog.FullScreenDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Set by hubFor and read by the test right after it; the field is static, so it holds the last
     * hub's value until the next hubFor.
     */
    private static Intent opened;

    /** The hub on a shared photo; a function id stands for the tool picked on the home list before the photo. */
    private static CoreActivity hubFor(int func) throws Exception {
        Intent next = toHub(photo("gate.jpg", 0));
        // The function id must be set before the hub is built, because the hub reads it during
        // setup.
        EnterEditManager.getInstance().setFunc(func, null);
        CoreActivity hub = hub(next);
        // Takes the hub's first started intent off the shadow's queue, so later started(hub) calls
        // see only what taps start.
        opened = shadowOf(hub).getNextStartedActivity();
        return hub;
    }
}
