/*
 * Opens WeChat's pay and sign-in callback activities directly with an empty intent. Before each
 * test a local CloudStandIn server is started and its address is put into ServerApi.serverHost;
 * after each test the server is stopped. The pay test sets a paying state in WechatManager, then
 * checks that the server saw /payResult while nothing was unlocked. The sign-in test checks the
 * toast, the empty union id and the need to sign in, and that the server recorded no request.
 */
package com.welnolix.perfectme.activity;

import static com.welnolix.perfectme.TestRoute.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.welnolix.perfectme.data.ProManager;
import com.welnolix.perfectme.data.WechatManager;
import com.welnolix.perfectme.util.ServerApi;
import com.welnolix.perfectme.wxapi.WXEntryActivity;
import com.welnolix.perfectme.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.standin.CloudStandIn;

/**
 * The WeChat callback screens, which WeChat itself opens (no route of the app does). The
 * WeChat SDK stand-in answers every intent as cancelled: nobody signs in, nothing is paid.
 */
@RunWith(RobolectricTestRunner.class)
public class KeptDialogsTest {
    /**
     * A new server per test keeps its seen record free of requests made by other tests.
     */
    private CloudStandIn server;

    @Before
    public void start() throws Exception {
        server = new CloudStandIn();
        ServerApi.serverHost = server.url() + "/";
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Pay callback: the cancelled payment is reported to the account server and unlocks nothing. */
    @Test
    public void payCallbackReportsUnpaid() throws Exception {
        // The goods id and the paying flag are set before the activity is built, so they are in
        // place when setup runs the callback.
        WechatManager.currentGoodsId = "wx_vip_year";
        WechatManager.getInstance().setPaying(true);
        WXPayEntryActivity screen = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).setup().get();
        assertTrue(screen.isFinishing());
        // The report is awaited because it can reach the server after the screen has already
        // finished.
        assertTrue(await(() -> server.seen.contains("/payResult")));
        assertFalse(ProManager.canUseFeature("wx_vip_year"));
        assertFalse(com.welnolix.perfectme.activity.pro.UpgradeProActivity.hasPurchased);
    }

    /** Sign-in callback: the cancel toast, no WeChat user kept, and no request to WeChat or the server. */
    @Test
    public void signInCallbackSignsNobodyIn() throws Exception {
        WXEntryActivity screen = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get();
        assertTrue(screen.isFinishing());
        assertEquals("取消了微信登录", ShadowToast.getTextOfLatestToast());
        // An empty union id together with needLogin shows that nothing from the cancelled sign-in
        // was kept.
        assertEquals("", WechatManager.getInstance().getUnionId());
        assertTrue(WechatManager.getInstance().needLogin());
        assertTrue(server.seen.isEmpty());
    }
}
