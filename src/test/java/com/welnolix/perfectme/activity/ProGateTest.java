package com.welnolix.perfectme.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.DupOs;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.edit.CollageActivity;
import com.welnolix.perfectme.activity.pro.CollegeProActivity;
import com.welnolix.perfectme.activity.pro.ProActivity;
import com.welnolix.perfectme.activity.pro.ProGuideActivity;
import com.welnolix.perfectme.activity.pro.ProVideoActivity;
import com.welnolix.perfectme.activity.pro.TutorialProActivity;
import com.welnolix.perfectme.activity.pro.UpgradeProActivity;
import com.welnolix.perfectme.activity.splash.SplashVideoActivity;
import com.welnolix.perfectme.config.PriceConfig;
import com.welnolix.perfectme.data.ProManager;
import com.welnolix.perfectme.data.ProPriceManager;
import com.welnolix.perfectme.dialog.aicard.AiCardDialog;
import com.welnolix.perfectme.editplate.adapter.FuncL3Adapter;
import com.welnolix.perfectme.manager.EnterEditManager;

import app.util6.PreferenceStore;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.io.File;
import java.io.FileOutputStream;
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

    private static Intent settle(Activity a) throws InterruptedException {
        for (int i = 0; i < 20; i++) { ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS); Thread.sleep(25); }
        return shadowOf(a).getNextStartedActivity();
    }

    private static Intent opened;

    private static MainActivity home() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        splash.onWindowFocusChanged(true);
        SplashVideoActivity intro = Robolectric.buildActivity(SplashVideoActivity.class, settle(splash)).setup().get();
        ((ViewGroup) ((ViewGroup) intro.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, settle(intro)).setup().get();
        opened = settle(home);
        return home;
    }

    @After
    public void forgetPurchases() {
        // the preference store outlives the test's application
        PreferenceStore.getPrefs().edit().clear().commit();
        BillingClient.setPurchases("subs");
    }

    /** The store leaves a purchase unpaid (user cancelled): no failure, still locked, the page stays. */
    private static void assertUnpaid(Activity page) {
        assertNotEquals(page.getString(R.string.purchase_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(ProManager.isPro());
        assertFalse(page.isFinishing());
    }

    /** A purchase as the store hands it over, signed with the test's own key, which billing is given to check it. */
    private static Purchase signedPurchase(String sku) throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String json = "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"t1\",\"purchaseState\":0}";
        Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initSign(keys.getPrivate());
        sig.update(json.getBytes(StandardCharsets.UTF_8));
        app.billing.ProManager.getInstance().initialize(RuntimeEnvironment.getApplication(), Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        return new Purchase(json, Base64.getEncoder().encodeToString(sig.sign()));
    }

    @Test
    public void homeProEntryShowsThePlansAndAPurchaseTheStoreCancelsLeavesTheUserUnpaid() throws Exception {
        MainActivity home = home();
        home.findViewById(R.id.top_view).findViewById(R.id.image).performClick();
        Intent next = settle(home);
        assertEquals(UpgradeProActivity.class.getName(), next.getComponent().getClassName());

        UpgradeProActivity pro = Robolectric.buildActivity(UpgradeProActivity.class, next).setup().visible().get();
        settle(pro);
        assertFalse(pro.isFinishing());
        // the products and the three plans, priced from the billing stand-in's catalogue
        assertEquals(10, ((RecyclerView) pro.findViewById(R.id.rv_pro)).getAdapter().getItemCount());
        assertEquals("$19.99", ((TextView) pro.findViewById(R.id.tv_yearly_price)).getText().toString());
        assertEquals("$4.99", ((TextView) pro.findViewById(R.id.tv_monthly_price)).getText().toString());
        assertEquals("$39.99", ((TextView) pro.findViewById(R.id.tv_onetime_price)).getText().toString());
        assertFalse(ProManager.isPro());
        pro.findViewById(R.id.tv_year_pro).performClick();
        settle(pro);
        assertUnpaid(pro);
    }

    @Test
    public void aLockedToolOpensTheProPageUntilAPurchaseIsSet() throws Exception {
        CoreActivity hub = hub(0);
        Intent next;
        View abs = absTool(hub.findViewById(R.id.core_plate));
        abs.performClick();
        next = settle(hub);
        assertEquals(ProVideoActivity.class.getName(), next.getComponent().getClassName());
        ProVideoActivity banner = Robolectric.buildActivity(ProVideoActivity.class, next).setup().get();
        banner.findViewById(R.id.action_layout).performClick();
        next = shadowOf(banner).getNextStartedActivity();
        assertEquals(ProActivity.class.getName(), next.getComponent().getClassName());
        ProActivity page = Robolectric.buildActivity(ProActivity.class, next).setup().get();
        settle(page);
        assertFalse(page.isFinishing());
        // the yearly plan is chosen; a second tap buys it, which the store leaves unpaid
        page.findViewById(R.id.ll_year).performClick();
        settle(page);
        assertUnpaid(page);

        // the store now holds the user's yearly plan: the card paywall's "restore" link finds it
        BillingClient.setPurchases("subs", signedPurchase(ProPriceManager.getYearlySku(PriceConfig.getInstance().getPriceIndex())));
        AiCardDialog.Launcher.show(page, "ai_toon");
        ShadowDialog.getLatestDialog().findViewById(R.id.title_view).performClick();
        settle(page);
        assertTrue(ProManager.isPro());
        abs.performClick();
        next = settle(hub);
        assertNotNull(next);
        assertEquals("com.welnolix.perfectme.activity.edit.StickerActivity", next.getComponent().getClassName());
    }

    @Test
    public void theTenthStartOpensTheProGuideAndItsTrialPurchaseLeavesTheUserUnpaid() throws Exception {
        PreferenceStore.getPrefs().edit().putInt("pro_guide_ac_num", 10).commit();   // every tenth start of an unpaid user
        home();
        assertEquals(ProGuideActivity.class.getName(), opened.getComponent().getClassName());
        ProGuideActivity guide = Robolectric.buildActivity(ProGuideActivity.class, opened).setup().get();
        assertEquals("$19.99", ((TextView) guide.findViewById(R.id.tv_then)).getText().toString());
        guide.findViewById(R.id.image).performClick();   // the free-trial button
        settle(guide);
        assertUnpaid(guide);
    }

    @Test
    public void aProPosterOpensTheTutorialPayPageAndItsPurchaseLeavesThePosterLocked() throws Exception {
        hub(16);   // the poster tool picked on the home list before the photo
        assertEquals(CollageActivity.class.getName(), opened.getComponent().getClassName());
        CollageActivity poster = Robolectric.buildActivity(CollageActivity.class, opened).setup().visible().windowFocusChanged(true).get();
        settle(poster);
        poster.findViewById(R.id.iv_done).performClick();
        Intent next = settle(poster);
        assertEquals(TutorialProActivity.class.getName(), next.getComponent().getClassName());
        CollegeProActivity pay = Robolectric.buildActivity(TutorialProActivity.class, next).setup().visible().get();
        settle(pay);
        assertEquals("$39.99", ((TextView) pay.findViewById(R.id.tv_month_life)).getText().toString());
        assertEquals("$19.99", ((TextView) pay.findViewById(R.id.tv_week_price_life)).getText().toString());
        pay.findViewById(R.id.btn_continue).performClick();   // the preselected lifetime plan
        settle(pay);
        assertUnpaid(pay);
        poster.findViewById(R.id.iv_done).performClick();
        assertEquals(TutorialProActivity.class.getName(), settle(poster).getComponent().getClassName());   // still locked
    }

    /** The hub on a shared photo; a function id stands for the tool picked on the home list before the photo. */
    private static CoreActivity hub(int func) throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gate.jpg");
        Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) { bmp.compress(Bitmap.CompressFormat.JPEG, 90, out); }
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, share).setup().get();
        splash.onWindowFocusChanged(true);
        Intent next = null;
        for (int i = 0; i < 40 && next == null; i++) next = settle(splash);
        EnterEditManager.getInstance().setFunc(func, null);
        CoreActivity hub = Robolectric.buildActivity(CoreActivity.class, next).setup().visible().get();
        opened = settle(hub);
        return hub;
    }

    /** The body list's "abs" tool (function id 2) in the hub's tool plate. */
    private static View absTool(View v) {
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof FuncL3Adapter) {
            RecyclerView rec = (RecyclerView) v;
            int at = ((FuncL3Adapter) rec.getAdapter()).indexOfId(2);
            if (at >= 0) {
                rec.scrollToPosition(at);
                rec.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
                rec.layout(0, 0, 1080, 300);
                return rec.findViewHolderForAdapterPosition(at).itemView.findViewById(R.id.img);
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = absTool(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
