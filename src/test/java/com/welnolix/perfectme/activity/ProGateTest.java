package com.welnolix.perfectme.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.welnolix.perfectme.editplate.adapter.FuncL3Adapter;
import com.welnolix.perfectme.manager.EnterEditManager;

import app.util6.PreferenceStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J12: the Pro page from home, a purchase with no billing connection, a locked tool's gate, the start's Pro guide and the tutorial pay page. */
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
    }

    @Test
    public void homeProEntryShowsThePlansAndAPurchaseWithoutBillingLeavesTheUserUnpaid() throws Exception {
        MainActivity home = home();
        home.findViewById(R.id.top_view).findViewById(R.id.image).performClick();
        Intent next = settle(home);
        assertEquals(UpgradeProActivity.class.getName(), next.getComponent().getClassName());

        UpgradeProActivity pro = Robolectric.buildActivity(UpgradeProActivity.class, next).setup().visible().get();
        settle(pro);
        assertFalse(pro.isFinishing());
        // the products and the three plans, priced from what the billing query left in the SKU store
        assertEquals(10, ((RecyclerView) pro.findViewById(R.id.rv_pro)).getAdapter().getItemCount());
        int tier = PriceConfig.getInstance().getPriceIndex();
        assertEquals(ProPriceManager.getInstance().getYearlyPrice(tier), ((TextView) pro.findViewById(R.id.tv_yearly_price)).getText().toString());
        assertEquals(ProPriceManager.getInstance().getMonthlyPrice(tier), ((TextView) pro.findViewById(R.id.tv_monthly_price)).getText().toString());
        assertEquals(ProPriceManager.getInstance().getOnetimePrice(tier), ((TextView) pro.findViewById(R.id.tv_onetime_price)).getText().toString());
        assertFalse(ProManager.isPro());
        pro.findViewById(R.id.tv_year_pro).performClick();
        settle(pro);
        // billing never connects here: the purchase takes the code's failure path
        assertEquals(pro.getString(R.string.purchase_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(ProManager.isPro());
        assertFalse(pro.isFinishing());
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
        // the yearly plan is chosen; a second tap buys it, which fails with no billing connection
        page.findViewById(R.id.ll_year).performClick();
        settle(page);
        assertEquals(page.getString(R.string.purchase_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(ProManager.isPro());

        ProManager.markPurchased(ProPriceManager.getYearlySku(PriceConfig.getInstance().getPriceIndex()));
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
        String price = ProPriceManager.getInstance().getYearlyFreeTrialPrice(PriceConfig.getInstance().getPriceIndex());
        assertEquals(price, ((TextView) guide.findViewById(R.id.tv_then)).getText().toString());
        guide.findViewById(R.id.image).performClick();   // the free-trial button
        settle(guide);
        assertEquals(guide.getString(R.string.purchase_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(ProManager.isPro());
        assertFalse(guide.isFinishing());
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
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);   // no price event from billing: the page's own refresh
        int tier = PriceConfig.getInstance().getPriceIndex();
        assertEquals(ProPriceManager.getInstance().getOnetimePrice(tier), ((TextView) pay.findViewById(R.id.tv_month_life)).getText().toString());
        assertEquals(ProPriceManager.getInstance().getYearlyFreeTrialPrice(tier), ((TextView) pay.findViewById(R.id.tv_week_price_life)).getText().toString());
        pay.findViewById(R.id.btn_continue).performClick();   // the preselected lifetime plan
        settle(pay);
        assertEquals(pay.getString(R.string.purchase_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(ProManager.isPro());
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
