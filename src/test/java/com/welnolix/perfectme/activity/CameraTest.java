package com.welnolix.perfectme.activity;

import static com.welnolix.perfectme.TestRoute.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;


import app.camera.panel.BasePanel;
import app.camera.panel.BeautyPanel;
import app.camera.panel.CameraEffectPanel;
import app.camera.panel.CameraSettingPanel;
import app.camera.panel.CameraStylePanel;
import app.camera.panel.EffectPanelHost;
import app.camera.state.CameraParamManager;
import app.camera.state.ParamStore;
import app.storage2.DirectoryManager;
import app.util2.MediaMerger;

import com.welnolix.perfectme.CameraStandIn;
import com.welnolix.perfectme.DupOs;
import com.welnolix.perfectme.MuxerStandIn;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.camera.CameraActivity;
import com.welnolix.perfectme.camera.data.CameraConfigData;
import com.welnolix.perfectme.camera.data.VideoSegment;
import com.welnolix.perfectme.camera.panel.CameraRatioPanel;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.databinding.PanelCameraBeautyBinding;
import com.welnolix.perfectme.databinding.PanelCameraEffectBinding;
import com.welnolix.perfectme.databinding.PanelCameraFilterBinding;
import com.welnolix.perfectme.databinding.PanelCameraStyleBinding;
import com.welnolix.video.bean.SavedMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

/** J11: home's camera item opens the beauty camera; each panel changes its setting; the shutter's photo is saved and handed on; video records in segments that save as one video. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DupOs.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {

    /** The sensor puts a preview frame into the texture the app gave the camera. */
    static void frame(CameraActivity cam) throws Exception {
        CameraStandIn.frame(ReflectionHelpers.getField(ReflectionHelpers.getField(cam, "cameraController"), "surfaceTexture"));
        idle();
    }

    /** A tap on a panel's key (taps within 400 ms of the last one are dropped), then the panel's slide settles. */
    static void key(View key) throws InterruptedException {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        key.performClick();
        idle();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    /** Home's camera item (media access given) -> the camera screen, its preview surface handed over and the camera's first frames in. */
    static CameraActivity open() throws Exception {
        MainActivity home = home();
        grant(Manifest.permission.RECORD_AUDIO);
        tap(homeItem(home, "Camera"));
        CameraActivity cam = show(started(home), CameraActivity.class, false);
        shadowOf(cam).getNextStartedActivity();   // its permission request (the system's dialog) is dropped
        // the window gives the preview its surface
        SurfaceHolder holder = CameraStandIn.standIn(SurfaceHolder.class, "getSurface", new Surface(new SurfaceTexture(1)));
        for (SurfaceHolder.Callback cb : shadowOf(cam.binding.previewSurface).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(holder);
            cb.surfaceChanged(holder, 0, 720, 1280);
        }
        CameraStandIn.request = null;
        await(() -> CameraStandIn.request != null);   // the camera opens once CameraX is ready
        for (int i = 0; i < 3; i++) frame(cam);
        return cam;
    }

    /** A tap on a shutter or save button: one within 500 ms of the last (on the app's clock, the real one) is dropped. */
    static void press(View button) throws InterruptedException {
        Thread.sleep(600);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        button.performClick();
    }

    @Test
    public void eachPanelOpensAndChangesItsSetting() throws Exception {
        CameraActivity cam = open();
        ParamStore store = CameraParamManager.getInstance().getStore();

        // beauty: its slider sets the selected tab's (smooth) strength
        key(cam.binding.menuOne);
        assertTrue(cam.findPanel(BeautyPanel.class).isShown());
        cam.binding.seekBar.setProgress(40);
        assertEquals(0.4f, store.beauty.getBeauty().smooth.intensity, 1e-4f);
        key(cam.binding.menuOne);
        assertEquals(0.4f, store.beauty.getBeauty().smooth.intensity, 1e-4f);   // kept on close

        // filter: the panel lists the shipped filters (resource/video_filter2.json: none, "warm"); a tap applies "warm",
        // whose LUT (as a previous visit downloaded it) the next preview frame loads
        Bitmap lut = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        lut.eraseColor(0xFFFF8800);
        File lutFile = DirectoryManager.getChildFile("warm.png");
        lutFile.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(lutFile)) { lut.compress(Bitmap.CompressFormat.PNG, 100, out); }
        key(cam.binding.iconOne);
        BasePanel filter = cam.findPanel(EffectPanelHost.class);
        assertTrue(filter.isShown());
        RecyclerView filters = ReflectionHelpers.<PanelCameraFilterBinding>getField(filter, "binding").para1List;
        assertEquals(2, filters.getAdapter().getItemCount());
        row(filters, 1).performClick();
        assertEquals("warm", store.filter.getFilter().name);
        frame(cam);
        Object lutPass = ReflectionHelpers.getField(ReflectionHelpers.getField(cam, "cameraController"), "lutPass");
        assertNotNull(ReflectionHelpers.getField(lutPass, "lutTexture"));
        key(cam.binding.iconOne);

        // effect: the "soft" effect of camera_effect_set.json
        key(cam.binding.menuTwo);
        BasePanel effect = cam.findPanel(CameraEffectPanel.class);
        assertTrue(effect.isShown());
        PanelCameraEffectBinding effects = ReflectionHelpers.getField(effect, "binding5");
        row(effects.par1List, 1).performClick();
        await(() -> store.effect.getState().effectBean != null && "soft".equals(store.effect.getState().effectBean.id));
        assertEquals("soft", store.effect.getState().effectBean.id);
        key(cam.binding.menuTwo);

        // style: the "Natural" look of style_group_v2.json, its files as a previous visit downloaded them
        File look = DirectoryManager.getChildFile("style/looks_res/look_1");
        new File(look, "lips").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(look, "version.txt"))) { out.write('1'); }
        key(cam.binding.iconFour);
        BasePanel style = cam.findPanel(CameraStylePanel.class);
        assertTrue(style.isShown());
        PanelCameraStyleBinding looks = ReflectionHelpers.getField(style, "binding2");
        row(looks.par1List, 1).performClick();
        await(() -> store.makeup.getModel().looksPartBean != null && "look_1".equals(store.makeup.getModel().looksPartBean.id));
        assertEquals("look_1", store.makeup.getModel().looksPartBean.id);
        // the slider sets the look's strength, which it keeps when the look is picked again after None
        seek(cam.binding.seekBar);
        float strength = store.makeup.getModel().makeupIntensity;
        row(looks.par1List, 0).performClick();
        row(looks.par1List, 1).performClick();
        await(() -> store.makeup.getModel().looksPartBean != null);
        assertEquals(strength, store.makeup.getModel().makeupIntensity, 1e-4f);
        key(cam.binding.iconFour);

        // setting: the grid switch flips the stored setting
        boolean grid = CameraConfigData.getGrid();
        key(cam.binding.iconTwo);
        assertTrue(cam.findPanel(CameraSettingPanel.class).isShown());
        cam.findViewById(R.id.third_menu).performClick();
        assertNotEquals(grid, CameraConfigData.getGrid());
        key(cam.binding.iconTwo);

        // ratio: 1:1 is stored and the preview becomes square
        key(cam.binding.iconThree);
        assertTrue(cam.findPanel(CameraRatioPanel.class).isShown());
        RecyclerView ratios = cam.findViewById(R.id.ratio_menus_rv);
        row(ratios, ratios.getAdapter().getItemCount() - 1).performClick();
        await(() -> CameraConfigData.getRatio() == 3);
        assertEquals(3, CameraConfigData.getRatio());
        ViewGroup.LayoutParams preview = cam.binding.previewSurface.getLayoutParams();
        assertEquals(preview.width, preview.height);
        assertTrue(preview.width > 0);
    }

    @Test
    public void theBeautyPanelsFaceTabShowsTheSliderForItsSelectedShape() throws Exception {
        CameraActivity cam = open();
        key(cam.binding.menuOne);
        PanelCameraBeautyBinding beauty = ReflectionHelpers.getField(cam.findPanel(BeautyPanel.class), "panelBinding");
        row(beauty.speedList, 1).performClick();   // the face tab, its face-width shape selected
        assertEquals(View.VISIBLE, cam.binding.seekBar.getVisibility());
    }

    @Test
    public void underSixGbTheFaceTabStartsWithItsShapeUnapplied() throws Exception {
        CameraActivity cam = open();   // the test device reports under 6 GB of memory, so it gets no default shapes
        key(cam.binding.menuOne);
        PanelCameraBeautyBinding beauty = ReflectionHelpers.getField(cam.findPanel(BeautyPanel.class), "panelBinding");
        row(beauty.speedList, 1).performClick();   // the face tab, its face-width shape selected
        assertEquals(0, cam.binding.seekBar.getProgress());
    }

    @Test
    public void theShutterSavesThePhotoThatGoesToTheEditor() throws Exception {
        CameraActivity cam = open();

        // the shutter: PictureSaveModule writes the shot into the camera folder
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        cam.findViewById(R.id.btn_take_photo).performClick();
        for (int i = 0; i < 6; i++) frame(cam);
        File[] shots = DirectoryManager.getChildFile("camera").listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, shots.length);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(shots[0].getPath(), o);
        // the 48x64 frame cropped to the 9:16 preview
        assertEquals(36, o.outWidth);
        assertEquals(64, o.outHeight);
        Bitmap still = Bitmap.createBitmap(36, 64, Bitmap.Config.ARGB_8888);
        still.eraseColor(0xFFCC8866);   // the sensor's still, through the beauty pipeline GL reads back (not a black frame)
        assertEquals(0, diff(still, BitmapFactory.decodeFile(shots[0].getPath())), 3);

        // CameraSaveController's edit button hands the photo on to the editor
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        cam.findViewById(R.id.itv_save1t).performClick();
        assertEquals(CoreActivity.class.getName(), started(cam).getComponent().getClassName());
        Bitmap shown = PageCache.getInstance().getBitmap();
        assertEquals(36, shown.getWidth());
        assertEquals(64, shown.getHeight());
    }

    @Test
    public void theVideoModeRecordsTwoSegmentsAndSavesThemAsOneVideo() throws Exception {
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(36 * 64 * 4, 36 * 64 * 4, (in, out) -> out.put(in)));
        CameraActivity cam = open();
        // a swipe to the left on the mode strip brings "video" to its centre
        View strip = cam.binding.modeView;
        long t = SystemClock.uptimeMillis();
        float y = strip.getHeight() / 2f, x = strip.getWidth() / 2f;
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) strip.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x - i * 12, y, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 96, MotionEvent.ACTION_UP, x - 60, y, 0));
        assertTrue(await(cam.getShotModule()::isVideoMode));

        // the shutter starts a segment; each preview frame (half a second apart) then goes to the encoder
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        cam.findViewById(R.id.btn_take_photo).performClick();
        assertTrue(await(cam.getShotModule()::isVideoRecording));
        for (int i = 0; i < 7; i++) frame(cam);
        // past 1 s the shutter stops it
        press(cam.findViewById(R.id.btn_take_photo));
        assertTrue(await(() -> !cam.getShotModule().isVideoRecording()));
        // a second segment, of another picture
        Bitmap blue = Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888);
        blue.eraseColor(0xFF6688CC);
        System.setProperty("camera.photo", photo("blue.png", blue).getPath());
        try {
            press(cam.findViewById(R.id.btn_take_photo));
            assertTrue(await(cam.getShotModule()::isVideoRecording));
            for (int i = 0; i < 3; i++) frame(cam);
            press(cam.findViewById(R.id.btn_take_photo));
            assertTrue(await(() -> !cam.getShotModule().isVideoRecording()));
        } finally {
            System.clearProperty("camera.photo");
        }
        Object video = ReflectionHelpers.getField(cam.getShotModule(), "videoModule");
        assertEquals(2, ReflectionHelpers.<List<VideoSegment>>getField(video, "segments").size());

        // save merges the segments into one video and the saved page opens on it
        press(cam.findViewById(R.id.video_save));
        assertTrue(await(() -> ReflectionHelpers.getField(cam.getOverlayModule(), "overlay") != null));
        SavedMedia saved = ReflectionHelpers.getField(ReflectionHelpers.getField(cam.getOverlayModule(), "overlay"), "media");
        // the muxer got the encoder's sample of each frame: the camera's 48x64 picture cropped to the 9:16 preview, as RGBA (the
        // test's codec copies it), the first segment's 7 frames then the second's
        byte[] frames = new byte[10 * 36 * 64 * 4];
        for (int i = 0; i < frames.length; i += 4) {
            System.arraycopy(i < 7 * 36 * 64 * 4 ? new byte[]{(byte) 0xCC, (byte) 0x88, 0x66, (byte) 0xFF} : new byte[]{0x66, (byte) 0x88, (byte) 0xCC, (byte) 0xFF}, 0, frames, i, 4);
        }
        assertArrayEquals(frames, MuxerStandIn.frames(saved.hasWatermarkMedia));
    }

    @Test
    public void segmentsMergeIntoAVideoGivenAsAFileAddress() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        String[] parts = {new File(dir, "a.mp4").getPath(), new File(dir, "b.mp4").getPath()};
        for (int i = 0; i < 2; i++) {
            MediaMuxer muxer = new MediaMuxer(parts[i], MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int track = muxer.addTrack(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 36, 64));
            muxer.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            info.set(0, 2, 0, MediaCodec.BUFFER_FLAG_KEY_FRAME);
            muxer.writeSampleData(track, ByteBuffer.wrap(new byte[]{(byte) i, 7}), info);
            muxer.stop();
        }
        File merged = new File(dir, "merged.mp4");
        assertTrue(MediaMerger.mergeMovies(RuntimeEnvironment.getApplication(), Uri.fromFile(merged).toString(), Arrays.asList(parts)));
        assertArrayEquals(new byte[]{0, 7, 1, 7}, MuxerStandIn.frames(merged.getPath()));
    }
}
