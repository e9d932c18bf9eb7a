package com.welnolix.perfectme.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.DupOs;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.gledit.GLHairActivity;
import com.welnolix.perfectme.activity.gledit.GLMakeupActivity;
import com.welnolix.perfectme.activity.pro.ProActivity;
import com.welnolix.perfectme.activity.pro.ProVideoActivity;
import com.welnolix.perfectme.data.ProManager;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.view.texture.HairTextureView;
import com.welnolix.perfectme.view.texture.MakeupTextureView;
import com.welnolix.perfectme.editplate.adapter.FuncL1Adapter;
import com.welnolix.perfectme.editplate.adapter.FuncL3Adapter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** J5: makeup, the locked makeup brush and hair colour from the hub on a photo with a face. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DupOs.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakeupTest {

    private static Intent settle(Activity a) throws InterruptedException {
        for (int i = 0; i < 20; i++) { ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS); Thread.sleep(25); }
        return shadowOf(a).getNextStartedActivity();
    }

    /** The hub's tool with the given function id, in whichever plate list holds it, scrolled into view. */
    private static View tool(View v, int id) {
        if (v instanceof RecyclerView) {
            RecyclerView rec = (RecyclerView) v;
            RecyclerView.Adapter<?> a = rec.getAdapter();
            int at = a instanceof FuncL1Adapter ? ((FuncL1Adapter) a).indexOfId(id) : a instanceof FuncL3Adapter ? ((FuncL3Adapter) a).indexOfId(id) : -1;
            if (at >= 0) {
                pick(rec, at);
                View item = rec.findViewHolderForAdapterPosition(at).itemView;
                return a instanceof FuncL3Adapter ? item.findViewById(R.id.img) : item;
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = tool(((ViewGroup) v).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Scrolls a list to a position and lays it out, returning that row's view. */
    private static View pick(RecyclerView rec, int at) {
        rec.scrollToPosition(at);
        rec.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        rec.layout(0, 0, 1080, 300);
        return rec.findViewHolderForAdapterPosition(at).itemView;
    }

    /** A photo with a skin-toned face area, shared into the app, open in the hub. */
    private static CoreActivity hub() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.jpg");
        Bitmap bmp = Bitmap.createBitmap(200, 240, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFF203040);
        for (int y = 50; y < 200; y++) for (int x = 50; x < 150; x++) bmp.setPixel(x, y, 0xFFE0A890);
        try (FileOutputStream out = new FileOutputStream(photo)) { bmp.compress(Bitmap.CompressFormat.JPEG, 95, out); }
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, share).setup().get();
        splash.onWindowFocusChanged(true);
        Intent next = null;
        for (int i = 0; i < 40 && next == null; i++) next = settle(splash);
        CoreActivity hub = Robolectric.buildActivity(CoreActivity.class, next).setup().visible().get();
        settle(hub);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        return hub;
    }

    @Test
    public void aLookPickedOnTheMakeupScreenGoesToItsHistory() throws Exception {
        CoreActivity hub = hub();
        // the look's files, as a previous visit downloaded them
        File look = app.storage2.DirectoryManager.getChildFile("style/looks_res/look_1");
        new File(look, "lips").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(look, "version.txt"))) { out.write('1'); }
        tool(hub.binding.corePlate, 31).performClick();
        Intent next = settle(hub);
        assertEquals(GLMakeupActivity.class.getName(), next.getComponent().getClassName());
        GLMakeupActivity makeup = Robolectric.buildActivity(GLMakeupActivity.class, next).setup().visible().get();
        // the window compositor hands the texture view its surface (no hardware rendering here)
        MakeupTextureView texture = makeup.findViewById(R.id.texture_view);
        texture.onSurfaceTextureAvailable(new android.graphics.SurfaceTexture(0), 470, 470);
        makeup.onWindowFocusChanged(true);
        for (int i = 0; i < 10; i++) settle(makeup);
        assertFalse(makeup.isFinishing());   // OpenCV loaded
        assertEquals(1, texture.faceList.size());   // the skin-toned face found
        RecyclerView looks = makeup.findViewById(R.id.rv_makeup);
        assertEquals(2, looks.getAdapter().getItemCount());   // "none" and the look of style_group_v2.json
        pick(looks, 1).performClick();   // the "Natural" look
        for (int i = 0; i < 4; i++) settle(makeup);
        assertEquals(1, texture.historyList.size());
        GLMakeupActivity.MakeupHistory step = (GLMakeupActivity.MakeupHistory) texture.historyList.get(0);
        assertEquals("look_1", step.model.looksPartBean.id);
        assertEquals("look_1_lips", step.model.getPartBeanByType(1).id);   // its lips part, from the look's folder
        assertEquals(0.6f, step.model.makeupIntensity, 0f);   // the default strength
    }

    @Test
    public void theLockedMakeupBrushShowsTheProPageToAnUnpaidUser() throws Exception {
        CoreActivity hub = hub();
        tool(hub.binding.corePlate, 23).performClick();
        Intent next = settle(hub);
        assertEquals(ProVideoActivity.class.getName(), next.getComponent().getClassName());
        ProVideoActivity banner = Robolectric.buildActivity(ProVideoActivity.class, next).setup().get();
        banner.findViewById(R.id.action_layout).performClick();
        assertEquals(ProActivity.class.getName(), shadowOf(banner).getNextStartedActivity().getComponent().getClassName());
        assertFalse(ProManager.isPro());
    }

    @Test
    public void aHairColourPaintedOnThePhotoIsDoneBackToTheHub() throws Exception {
        CoreActivity hub = hub();
        tool(hub.binding.corePlate, 40).performClick();
        Intent next = settle(hub);
        assertEquals(GLHairActivity.class.getName(), next.getComponent().getClassName());
        GLHairActivity hair = Robolectric.buildActivity(GLHairActivity.class, next).setup().visible().get();
        HairTextureView texture = hair.findViewById(R.id.texture_view);
        texture.onSurfaceTextureAvailable(new android.graphics.SurfaceTexture(0), 320, 470);
        hair.onWindowFocusChanged(true);
        for (int i = 0; i < 4; i++) settle(hair);
        RecyclerView colours = hair.findViewById(R.id.rv_menu);
        assertEquals(32, colours.getAdapter().getItemCount());   // unset, none and the 30 colours of assets/hair/image
        pick(colours, 3).performClick();   // the second colour (free), then a brush stroke over the photo
        settle(hair);
        assertEquals(View.VISIBLE, pick(colours, 3).findViewById(R.id.adjust_item_select_border).getVisibility());
        assertEquals(View.INVISIBLE, pick(colours, 2).findViewById(R.id.adjust_item_select_border).getVisibility());
        View brush = hair.findViewById(R.id.gedit_touch_view);
        float x = brush.getWidth() / 2f, y = brush.getHeight() / 2f;
        brush.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        brush.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + 40, y + 20, 0));
        brush.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + 40, y + 20, 0));
        for (int i = 0; i < 4; i++) settle(hair);
        hair.findViewById(R.id.iv_done).performClick();
        for (int i = 0; i < 4; i++) settle(hair);
        assertTrue(hair.isFinishing());   // back to the hub
        assertEquals(1, PageCache.getInstance().getUndoList().size());   // one hub undo step for the hair colour
        assertEquals(200, PageCache.getInstance().getBitmap().getWidth());   // the coloured photo, at the photo's size
    }
}
