package com.welnolix.perfectme.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import com.welnolix.perfectme.DupOs;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.edit.CollageActivity;
import com.welnolix.perfectme.activity.edit.EasyStickerActivity;
import com.welnolix.perfectme.activity.edit.MultiStickerActivity;
import com.welnolix.perfectme.activity.edit.ResourceActivity;
import com.welnolix.perfectme.activity.pro.ProVideoActivity;
import com.welnolix.perfectme.activity.pro.TutorialProActivity;
import com.welnolix.perfectme.config.PriceConfig;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.data.ProManager;
import com.welnolix.perfectme.data.ProPriceManager;
import com.welnolix.perfectme.editplate.adapter.FuncL3Adapter;
import com.welnolix.perfectme.manager.EnterEditManager;
import com.welnolix.perfectme.view.mesh.StickerMeshView;
import com.welnolix.perfectme.view.touch.EasyStickerTouchView;
import com.welnolix.perfectme.view.touch.MultiTagTouchView;
import app.storage2.AppDirs;
import app.util6.PreferenceStore;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;


/** J7: the hub's tattoo, dress-up and poster tools, with the tattoo and poster Pro gates. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DupOs.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TattooPosterTest {

    private static Intent settle(Activity a) throws InterruptedException {
        for (int i = 0; i < 20; i++) { ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS); Thread.sleep(25); }
        return shadowOf(a).getNextStartedActivity();
    }

    /** The body page's tool with this function id in the hub's plate. */
    private static View tool(View v, int id) {
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof FuncL3Adapter) {
            RecyclerView rec = (RecyclerView) v;
            int at = ((FuncL3Adapter) rec.getAdapter()).indexOfId(id);
            if (at >= 0) {
                rec.scrollToPosition(at);
                layout(rec);
                return rec.findViewHolderForAdapterPosition(at).itemView.findViewById(R.id.img);
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = tool(((ViewGroup) v).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 300);
    }

    @Before
    public void freshProcess() throws Exception {
        AppDirs.init(RuntimeEnvironment.getApplication());
        // the config CDN's stand-in: every file is a small blue placeholder image
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        Bitmap img = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        img.eraseColor(0xFF2255EE); img.compress(Bitmap.CompressFormat.PNG, 100, png);
        server.createContext("/", x -> {
            x.sendResponseHeaders(200, png.size()); x.getResponseBody().write(png.toByteArray()); x.close();
        });
        server.start();
        app.device2.EncryptUtil.cdnBaseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void forgetPurchases() {
        PreferenceStore.getPrefs().edit().clear().commit();
        EnterEditManager.getInstance().setFunc(0, null);
    }

    private static Intent opened;

    /** The hub on a shared photo; a function id stands for the tool picked on the home list before the photo. */
    private static CoreActivity hub(int func) throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "j7b.jpg");
        Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFFCC8866);
        try (FileOutputStream out = new FileOutputStream(photo)) { bmp.compress(Bitmap.CompressFormat.JPEG, 95, out); }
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
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        return hub;
    }

    private static int blue(Bitmap b) {
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++) for (int x = 0; x < b.getWidth(); x++) if (Color.blue(b.getPixel(x, y)) > 200) n++;
        return n;
    }

    @Test
    public void aTattooIsLockedUntilPaidThenPlacedMovedAndSaved() throws Exception {
        CoreActivity hub = hub(0);
        View tattoo = tool(hub.binding.corePlate, 5);
        tattoo.performClick();
        assertEquals(ProVideoActivity.class.getName(), settle(hub).getComponent().getClassName());   // unpaid: the Pro banner

        ProManager.markPurchased(ProPriceManager.getYearlySku(PriceConfig.getInstance().getPriceIndex()));
        tattoo.performClick();
        Intent next = settle(hub);
        assertEquals(MultiStickerActivity.class.getName(), next.getComponent().getClassName());
        MultiStickerActivity tattoos = Robolectric.buildActivity(MultiStickerActivity.class, next).setup().visible().windowFocusChanged(true).get();
        settle(tattoos);
        RecyclerView list = tattoos.findViewById(R.id.multi_sticker_list);
        assertTrue(list.getAdapter().getItemCount() > 0);   // resource/tattoo.json
        layout(list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image).performClick();
        for (int i = 0; i < 10; i++) settle(tattoos);
        MultiTagTouchView touch = tattoos.findViewById(R.id.stickerTouchView);
        StickerMeshView placed = touch.selectedMesh;
        assertEquals("tattoo_1.png", placed.selectedResource.getImageName());
        assertNotNull(placed.verts);
        float cx = placed.getVertex(1, 1).x, cy = placed.getVertex(1, 1).y;
        touch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx, cy, 0));   // a tap picks it
        touch.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_UP, cx, cy, 0));
        settle(tattoos);
        touch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx, cy, 0));   // then a drag
        touch.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, cx + 15, cy + 10, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, cx + 30, cy + 20, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, cx + 30, cy + 20, 0));
        settle(tattoos);
        // on the test's narrow screen the tattoo is small, so the finger lands within reach of its
        // top-middle control point, which then follows the finger and bends the tattoo
        assertEquals(cx + 30, placed.getVertex(1, 0).x, 0.5f);
        assertEquals(cy + 20, placed.getVertex(1, 0).y, 0.5f);
        assertEquals(cy, placed.getVertex(1, 1).y, 0.5f);   // the middle stays

        // "+" picks a second tattoo from the resource screen
        tattoos.findViewById(R.id.add_btn).performClick();
        Intent pick = settle(tattoos);
        assertEquals(ResourceActivity.class.getName(), pick.getComponent().getClassName());
        ResourceActivity res = Robolectric.buildActivity(ResourceActivity.class, pick).setup().visible().get();
        settle(res);
        RecyclerView menu = res.findViewById(R.id.rv_menu);
        int last = menu.getAdapter().getItemCount() - 1;   // the last tab: Basic
        menu.scrollToPosition(last);
        layout(menu);
        menu.findViewHolderForAdapterPosition(last).itemView.performClick();
        settle(res);
        RecyclerView grid = res.findViewById(R.id.rv_sticker);
        layout(grid);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.thumbnail).performClick();
        for (int i = 0; i < 5; i++) settle(res);
        assertTrue(res.isFinishing());
        shadowOf(tattoos).receiveResult(pick, shadowOf(res).getResultCode(), shadowOf(res).getResultIntent());
        settle(tattoos);
        assertEquals(2, touch.meshList.size());

        tattoos.findViewById(R.id.iv_done).performClick();
        for (int i = 0; i < 5; i++) settle(tattoos);
        assertTrue(tattoos.isFinishing());
        assertEquals(1, PageCache.getInstance().usedFeatures[5]);
        assertEquals(1, PageCache.getInstance().getUndoList().size());
        assertTrue(blue(PageCache.getInstance().getBitmap()) > 0);   // the tattoo drawn onto the photo
    }

    @Test
    public void aDressUpItemIsPlacedAndDoneBackToTheHub() throws Exception {
        hub(13);
        Intent next = opened;
        assertEquals(EasyStickerActivity.class.getName(), next.getComponent().getClassName());
        EasyStickerActivity dress = Robolectric.buildActivity(EasyStickerActivity.class, next).setup().visible().windowFocusChanged(true).get();
        settle(dress);
        RecyclerView list = dress.findViewById(R.id.rv_sticker);
        layout(list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image).performClick();
        for (int i = 0; i < 10; i++) settle(dress);
        EasyStickerTouchView touch = dress.findViewById(R.id.touch_view3);
        assertEquals("dress_up_1.png", touch.selectedMesh.resourcePath);   // the first item of resource/dress_up.json
        dress.findViewById(R.id.iv_done).performClick();
        for (int i = 0; i < 5; i++) settle(dress);
        assertTrue(dress.isFinishing());
        assertEquals(1, PageCache.getInstance().stepCounts[13]);
        assertEquals(1, PageCache.getInstance().getUndoList().size());
        assertTrue(blue(PageCache.getInstance().getBitmap()) > 0);
    }

    @Test
    public void aProPosterHoldsTheSaveForAnUnpaidUser() throws Exception {
        hub(16);
        Intent next = opened;
        assertEquals(CollageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("fromFrame", false));
        CollageActivity poster = Robolectric.buildActivity(CollageActivity.class, next).setup().visible().windowFocusChanged(true).get();
        for (int i = 0; i < 5; i++) settle(poster);
        ViewGroup bottom = poster.findViewById(R.id.layout_bottom_clip);
        assertEquals(1, bottom.getChildCount());   // collage/poster/poster_1.json: the one-photo poster
        poster.findViewById(R.id.iv_done).performClick();
        next = settle(poster);
        assertNotNull(next);
        assertEquals(TutorialProActivity.class.getName(), next.getComponent().getClassName());   // the poster's Pro gate
        assertEquals("collage", next.getStringExtra("type"));

        ProManager.markPurchased(ProPriceManager.getYearlySku(PriceConfig.getInstance().getPriceIndex()));
        poster.findViewById(R.id.iv_done).performClick();
        next = null;
        for (int i = 0; i < 40 && next == null; i++) next = settle(poster);
        assertEquals(SaveActivity.class.getName(), next.getComponent().getClassName());
    }
}
