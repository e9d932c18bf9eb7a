/*
 * Drives the makeup, beard, skin and hair screens on a 200x240 photo whose middle is a skin-toned
 * block, and every test starts from faceHub. Each screen is built on the intent the hub started,
 * or on an intent built directly for the beard screen. It is then given a surface and window focus
 * and driven by clicks, taps and drags. Results are read from view fields, from private renderer
 * fields through ReflectionHelpers, and from PageCache's undo list and bitmap. The pro flag is
 * switched on only for the paid skin test and reset in a finally block, so later tests again see
 * an unpaid user.
 */
package com.welnolix.perfectme.activity;

import static com.welnolix.perfectme.TestRoute.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.DupOs;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.gledit.GLBeardActivity;
import com.welnolix.perfectme.activity.gledit.GLHairActivity;
import com.welnolix.perfectme.activity.gledit.GLMakeupActivity;
import com.welnolix.perfectme.activity.gledit.GLSkinActivity;
import com.welnolix.perfectme.activity.pro.ProActivity;
import com.welnolix.perfectme.activity.pro.ProVideoActivity;
import com.welnolix.perfectme.data.ProManager;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.view.gltouch.GLSkinTouchView;
import com.welnolix.perfectme.view.texture.BeardTextureView;
import com.welnolix.perfectme.view.texture.HairTextureView;
import com.welnolix.perfectme.view.texture.MakeupTextureView;
import com.welnolix.perfectme.view.texture.SkinTextureView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** J5: makeup, the locked makeup brush and hair colour from the hub on a photo with a face. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DupOs.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakeupTest {

    /** A photo with a skin-toned face area, shared into the app, open in the hub. */
    private static CoreActivity faceHub() throws Exception {
        // The canvas is filled dark, then the block from (50,50) to (149,199), 100x150 pixels, is
        // painted a skin tone to give detection a face-sized region; the width 200 is checked
        // again after the hair edit.
        Bitmap bmp = Bitmap.createBitmap(200, 240, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFF203040);
        for (int y = 50; y < 200; y++) for (int x = 50; x < 150; x++) bmp.setPixel(x, y, 0xFFE0A890);
        return hub(photo("face.jpg", bmp));
    }

    @Test
    public void aLookPickedOnTheMakeupScreenGoesToItsHistory() throws Exception {
        // cdn() is called before the hub opens so that the look's download resolves to the
        // prepared zip.
        cdn();   // the look downloads from the config CDN's stand-in (stubs/cdn style/looks_res/look_1.zip)
        CoreActivity hub = faceHub();
        GLMakeupActivity makeup = open(hub, 31, GLMakeupActivity.class);
        MakeupTextureView texture = surface(makeup, MakeupTextureView.class);
        makeup.onWindowFocusChanged(true);
        RecyclerView looks = makeup.findViewById(R.id.rv_makeup);
        // The wait also ends if the screen finishes, so a closed screen fails at the next
        // assertion instead of waiting out the limit; && binds tighter than ||, so the three list
        // checks form a single alternative.
        await(() -> makeup.isFinishing() || texture.faceList != null && texture.faceList.size() == 1 && looks.getAdapter().getItemCount() == 2);
        assertFalse(makeup.isFinishing());   // OpenCV loaded
        assertEquals(1, texture.faceList.size());   // the skin-toned face found
        assertEquals(2, looks.getAdapter().getItemCount());   // "none" and the look of style_group_v2.json
        row(looks, 1).performClick();   // the "Natural" look
        // The history entry is awaited because it is not in place right after the click returns.
        await(() -> texture.historyList.size() == 1);
        assertEquals(1, texture.historyList.size());
        GLMakeupActivity.MakeupHistory step = (GLMakeupActivity.MakeupHistory) texture.historyList.get(0);
        assertEquals("look_1", step.model.looksPartBean.id);
        assertEquals("look_1_lips", step.model.getPartBeanByType(1).id);   // its lips part, from the look's folder
        assertEquals(0.6f, step.model.makeupIntensity, 0f);   // the default strength
        // the renderer lays the look's lips and blush pictures (the zip's red and pink placeholders) over the face
        app.makeup2.MakeupRenderer2 renderer = org.robolectric.util.ReflectionHelpers.getField(texture, "filterChain");
        // Two effects are expected, one for each picture part of the look: lips and blush.
        assertTrue(await(() -> renderer.getAllEffects().size() == 2));
        for (Object effect : renderer.getAllEffects()) {
            // Each effect's overlay texture is read back and its centre pixel compared: a
            // LipMakeupFilter must hold 0xFFDD1144 and any other effect 0xFFFF88AA.
            Bitmap overlay = org.robolectric.util.ReflectionHelpers.<app.gl4.Texture>getField(effect, "overlayTexture").toBitmap();
            assertEquals(effect instanceof app.makeup.LipMakeupFilter ? 0xFFDD1144 : 0xFFFF88AA, overlay.getPixel(overlay.getWidth() / 2, overlay.getHeight() / 2));
        }
    }

    @Test
    public void aBeardPutOnTheFaceIsUndoneAndRedone() throws Exception {
        CoreActivity hub = faceHub();
        // a beard list and its image, as a previous visit downloaded them
        try (FileOutputStream out = new FileOutputStream(new File(hub.getFilesDir(), "beard_config.json"))) {
            // One group holding one sticker, b1, of size 100x60 at origin (0,0), which matches the
            // PNG written below.
            out.write("[{\"groupName\":{\"en\":\"Beards\"},\"stickers\":[{\"name\":\"b1\",\"imageSize\":[100,60],\"originPosition\":[0,0]}]}]".getBytes());
        }
        File png = app.storage2.DirectoryManager.getChildFile("beard/b1.png");
        png.getParentFile().mkdirs();
        Bitmap beardImage = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
        beardImage.eraseColor(0xFF402010);
        try (FileOutputStream out = new FileOutputStream(png)) { beardImage.compress(Bitmap.CompressFormat.PNG, 100, out); }
        // The beard screen is built directly with the hub as its context, rather than from a hub
        // tap.
        GLBeardActivity beard = detect(Robolectric.buildActivity(GLBeardActivity.class,
                new Intent(hub, GLBeardActivity.class).putExtra("func_id", 0).putExtra("fromMain", false)).setup().get());
        View controls = beard.findViewById(R.id.bidirectional_seek_bar_one);   // shown while a beard is on the face
        row(beard.findViewById(R.id.speed_recycler_view), 0).performClick();
        idle();
        // The controls' visibility tracks whether a beard is on: VISIBLE after the pick, INVISIBLE
        // (not GONE) after undo, and VISIBLE again after redo.
        assertEquals(View.VISIBLE, controls.getVisibility());
        tap(beard.findViewById(R.id.iv_undo));   // the beard comes off
        idle();
        assertEquals(View.INVISIBLE, controls.getVisibility());
        tap(beard.findViewById(R.id.iv_redo));   // and goes back on
        idle();
        assertEquals(View.VISIBLE, controls.getVisibility());
    }

    @Test
    public void aBeardWhoseImageDoesNotLoadKeepsOneReferenceToTheBlankMask() throws Exception {
        CoreActivity hub = faceHub();
        try (FileOutputStream out = new FileOutputStream(new File(hub.getFilesDir(), "beard_config.json"))) {
            out.write("[{\"groupName\":{\"en\":\"Beards\"},\"stickers\":[{\"name\":\"b1\",\"imageSize\":[100,60],\"originPosition\":[0,0]}]}]".getBytes());
        }
        File png = app.storage2.DirectoryManager.getChildFile("beard/b1.png");   // a cut-off download: no picture
        png.getParentFile().mkdirs();
        // Only the four signature bytes are written, so the file exists but cannot be decoded into
        // a bitmap.
        try (FileOutputStream out = new FileOutputStream(png)) { out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'}); }
        GLBeardActivity beard = detect(Robolectric.buildActivity(GLBeardActivity.class,
                new Intent(hub, GLBeardActivity.class).putExtra("func_id", 0).putExtra("fromMain", false)).setup().get());
        row(beard.findViewById(R.id.speed_recycler_view), 0).performClick();
        idle();
        BeardTextureView texture = beard.findViewById(R.id.texture_view);
        // Several frames are drawn so that any extra reference taken on the mask in each frame
        // would push its count above 1.
        for (int i = 0; i < 3; i++) { texture.postFaceUpdate(); idle(); }   // frames drawn with the beard's mask
        Object renderer = org.robolectric.util.ReflectionHelpers.getField(texture, "beardRenderer");
        app.gl4.Texture mask = org.robolectric.util.ReflectionHelpers.getField(renderer, "emptyTexture");   // no erased mask: the blank one
        assertEquals(1, mask.getRefCount());   // the renderer's own reference only
    }

    @Test
    public void theLockedMakeupBrushShowsTheProPageToAnUnpaidUser() throws Exception {
        CoreActivity hub = faceHub();
        // For an unpaid user, cell 23 leads to ProVideoActivity; the paid test below taps the same
        // cell and reaches GLSkinActivity.
        tap(cell(hub, 23));
        Intent next = started(hub);
        assertEquals(ProVideoActivity.class.getName(), next.getComponent().getClassName());
        ProVideoActivity banner = Robolectric.buildActivity(ProVideoActivity.class, next).setup().get();
        // The banner's action leads on to ProActivity, and isPro stays false because no purchase
        // takes place.
        banner.findViewById(R.id.action_layout).performClick();
        assertEquals(ProActivity.class.getName(), shadowOf(banner).getNextStartedActivity().getComponent().getClassName());
        assertFalse(ProManager.isPro());
    }

    @Test
    public void aSkinColourBrushedOnThePhotoIsDoneBackToTheHubForAPaidUser() throws Exception {
        CoreActivity hub = faceHub();
        // The flag is set before the tap so the cell opens the tool itself; the finally block
        // resets it even when an assertion fails.
        pro(true);
        try {
            tap(cell(hub, 23));
            GLSkinActivity skin = show(started(hub), GLSkinActivity.class, true);   // the window's focus reaches the brush, which sets up on it
            surface(skin, SkinTextureView.class);
            idle();
            View palette = skin.findViewById(R.id.iv_hsv);
            tap(palette);   // the palette opens
            tap(skin.findViewById(R.id.iv_capture));   // the colour picker closes it
            tap(palette);   // and it opens again
            assertTrue(palette.isSelected());
            // A fourth tap toggles the palette shut before the stroke is drawn.
            tap(palette);
            GLSkinTouchView brush = skin.findViewById(R.id.touch_view);
            float x = brush.getWidth() / 2f, y = brush.getHeight() / 2f;
            // A 40x20 drag from the brush's centre in 5 steps, which must add exactly one stroke.
            drag(brush, x, y, x + 40, y + 20, 5);
            // The loop is idled four times so that work the stroke posts in later loops has
            // finished before the strokes are counted.
            for (int i = 0; i < 4; i++) idle();
            assertEquals(1, brush.strokes.size());
            skin.findViewById(R.id.iv_done).performClick();
            assertTrue(await(skin::isFinishing));
            // Done adds exactly one step to the hub's undo list.
            assertEquals(1, PageCache.getInstance().getUndoList().size());
        } finally {
            pro(false);
        }
    }

    @Test
    public void aHairColourPaintedOnThePhotoIsDoneBackToTheHub() throws Exception {
        CoreActivity hub = faceHub();
        tap(cell(hub, 40));
        ActivityController<GLHairActivity> screen = Robolectric.buildActivity(GLHairActivity.class, started(hub)).setup().visible();
        GLHairActivity hair = screen.get();
        idle();
        surface(hair, HairTextureView.class);
        screen.windowFocusChanged(true);   // the window's focus reaches its views, as a device gives it
        RecyclerView colours = hair.findViewById(R.id.rv_menu);
        // The adapter can still be unset when the wait starts, so the null check guards the wait.
        await(() -> colours.getAdapter() != null && colours.getAdapter().getItemCount() == 32);
        assertEquals(32, colours.getAdapter().getItemCount());   // unset, none and the 30 colours of assets/hair/image
        row(colours, 3).performClick();   // the second colour (free), then a brush stroke over the photo
        idle();
        // The selection shows as a border: it is visible on row 3 and invisible on row 2, the row
        // before it.
        assertEquals(View.VISIBLE, row(colours, 3).findViewById(R.id.adjust_item_select_border).getVisibility());
        assertEquals(View.INVISIBLE, row(colours, 2).findViewById(R.id.adjust_item_select_border).getVisibility());
        View brush = hair.findViewById(R.id.gedit_touch_view);
        float x = brush.getWidth() / 2f, y = brush.getHeight() / 2f;
        drag(brush, x, y, x + 40, y + 20, 1);
        for (int i = 0; i < 4; i++) idle();
        // The picture is captured before done so it can be compared with the one the hub holds
        // afterwards.
        Bitmap photo = picture();
        hair.findViewById(R.id.iv_done).performClick();
        assertTrue(await(hair::isFinishing));   // back to the hub
        assertEquals(1, PageCache.getInstance().getUndoList().size());   // one hub undo step for the hair colour
        assertEquals(200, PageCache.getInstance().getBitmap().getWidth());   // the coloured photo, at the photo's size
        // diff must be 0 within a tolerance of 1.
        assertEquals(0, diff(photo, picture()), 1);   // GL colours it: the photo comes back, not a blank frame
    }
}
