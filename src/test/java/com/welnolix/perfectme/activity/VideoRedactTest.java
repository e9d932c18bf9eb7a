package com.welnolix.perfectme.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.welnolix.perfectme.TestRoute.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.DupOs;
import com.welnolix.perfectme.MuxerStandIn;
import com.welnolix.perfectme.TestRoute;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.pro.ProActivity;
import com.welnolix.perfectme.util.PerfectMePrefs;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.video.activity.AllPhotoActivity;
import com.welnolix.video.activity.RedactActivity;
import com.welnolix.video.activity.VideoSaveActivity;
import com.welnolix.video.bean.RedactMedia;
import com.welnolix.video.bean.SavedMedia;
import com.welnolix.video.plate.BasePlate;

import app.discover.CacheManager;
import app.discover.DualCache;
import facedata.ShapeData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** J10: a video the run makes opens in the video editor; plates edit it into the history, Pro holds the export until paid, then it is exported to the save page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DupOs.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoRedactTest {

    /** A 64x48 H.264 clip of frames a quarter second each as the device's extractor, retriever and codecs see it (Robolectric's media shadows). */
    private static File makeVideo(int frames, int empty) throws Exception {
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) { out.write(new byte[1024]); }
        MediaFormat f = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 64, 48);
        f.setLong(MediaFormat.KEY_DURATION, frames * 250_000L);
        f.setInteger(MediaFormat.KEY_FRAME_RATE, 25);
        DataSource src = DataSource.toDataSource(clip.getAbsolutePath());
        // a clip opened through a descriptor (the album's content uri) is the file it reads: the shadows know it by its path
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            try { return new File("/proc/self/fd/" + ReflectionHelpers.getField(fd, "fd")).getCanonicalPath(); } catch (IOException e) { throw new UncheckedIOException(e); }
        });
        // frames of a face: a skin-toned oval (the first `empty` frames without it, the backdrop alone), each told apart by
        // its top-left pixel's blue (the codec stand-ins copy the samples, as RGBA, onto the decoder's surface)
        ByteBuffer frame = ByteBuffer.allocate(64 * 48 * 4), none = ByteBuffer.allocate(frame.capacity());
        Bitmap oval = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(face(true).getPath()), 64, 48, false);
        oval.copyPixelsToBuffer(frame);
        oval.eraseColor(oval.getPixel(0, 0));
        oval.copyPixelsToBuffer(none);
        byte[] samples = clipFrames = new byte[frame.capacity() * frames];
        for (int i = 0; i < frames; i++) System.arraycopy((i < empty ? none : frame).array(), 0, samples, i * frame.capacity(), frame.capacity());
        for (int i = 0; i < frames; i++) samples[i * frame.capacity() + 2] = (byte) (96 + i * 40);
        ShadowMediaExtractor.addTrack(src, f, samples);
        ShadowMediaMetadataRetriever.addMetadata(src, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(src, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(src, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(frames * 250));
        ShadowMediaCodec.CodecConfig.Codec copy = (in, out) -> out.put(in);
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(64 * 48 * 4, 64 * 48 * 4, copy));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(64 * 48 * 4, 64 * 48 * 4, copy));
        return clip;
    }

    /** The clip's frames, as its samples hold them. */
    private static byte[] clipFrames;

    /** The editor opened on the clip, as the album hands a picked video over, with its player surface. */
    private static ActivityController<RedactActivity> open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File clip = makeVideo(4, 0);
        // the first-run guide over the editor (its layouts are placeholders) has been seen
        PerfectMePrefs.editor.putBoolean("edit_old_user_video_guide_show", false).apply();
        Intent open = new Intent(app, RedactActivity.class)
                .putExtra("editMedia", new RedactMedia(clip.getAbsolutePath(), null, false, false));
        ActivityController<RedactActivity> editor = opened = Robolectric.buildActivity(RedactActivity.class, open).setup().visible();
        settle(editor.get());
        assertFalse(editor.get().isFinishing());   // the player opened the clip (a failed open exits)
        surface(editor.get().findViewById(R.id.videoSv));
        settle(editor.get());
        return editor;
    }

    private static ActivityController<RedactActivity> opened;

    /** The editor is closed after each test, as a user leaves it: its detection and edits are kept in singletons. */
    @After
    public void close() {
        if (opened != null) opened.pause().stop().destroy();
        opened = null;
    }

    @Test
    public void platesTakeAnEditIntoTheHistory() throws Exception {
        RedactActivity redact = open().get();
        pro(true);
        cdn();   // the filter's LUT and the makeup look download from the config CDN's stand-in
        // tuning, stretch, face, slim, eyes, breast, shrink, hip, belly, neck, legs, body magic, belle, skin colour, makeup, effect, filter, face slim
        for (int id : new int[]{46, 1, 4, 32, 35, 44, 45, 47, 48, 49, 50, 52, 33, 29, 31, 30, 11, 54}) edit(redact, id);
        assertTrue(app.storage2.DirectoryManager.getChildFile("style/looks_res/look_1/version.txt").isFile());   // the look, unzipped
        // the look's parts (the zip's folders) are in the makeup step, and its lips and blush pictures in the video's makeup renderer
        assertEquals("look_1_lips", com.welnolix.video.redact.RedactSegmentPool.getInstance().getMakeupRedactSegmentList().get(0).editInfo.makeupModel.getPartBeanByType(1).id);
        app.redact2.MakeupRedactFilter filter = ReflectionHelpers.<preview.PreviewDrawer>getField(redact, "player").getMakeupRedactFilter();
        assertTrue(await(() -> ReflectionHelpers.getField(filter, "makeupRenderer") != null
                && ReflectionHelpers.<app.makeup2.MakeupRenderer2>getField(filter, "makeupRenderer").getAllEffects().size() == 2));
        for (Object effect : ReflectionHelpers.<app.makeup2.MakeupRenderer2>getField(filter, "makeupRenderer").getAllEffects()) {
            Bitmap overlay = ReflectionHelpers.<app.gl4.Texture>getField(effect, "overlayTexture").toBitmap();
            assertEquals(effect instanceof app.makeup.LipMakeupFilter ? 0xFFDD1144 : 0xFFFF88AA, overlay.getPixel(overlay.getWidth() / 2, overlay.getHeight() / 2));
        }
    }

    /** Edits with the plate of the function id and its OK: the plate's own step goes into the history, and no plate leaves the editor. */
    private static void edit(RedactActivity redact, int id) throws Exception {
        int before = redact.getStepStacker().size();
        cell(redact.findViewById(R.id.mainPlate), id).performClick();
        settle(redact);
        BasePlate plate = ReflectionHelpers.getField(redact, "activePlate");
        if (id == 54) {   // face slim: a stroke out of the face, once the plate has found it in the video's frames
            assertTrue(await(() -> ReflectionHelpers.<Boolean>getField(plate, "canEdit") && !ReflectionHelpers.<Boolean>getField(plate, "multiFaceActive")));
            stroke(ReflectionHelpers.getField(plate, "controlView"));
        } else {
            View bar = shown(plate, BidirectionalSeekBar.class);
            if (bar == null || id == 30) {   // a mode, colour, look, effect or filter first: the plate's bar shows once one is picked
                RecyclerView list = id == 31 ? ReflectionHelpers.getField(plate, "rvMakeup") : (RecyclerView) shown(plate, RecyclerView.class);
                int at = id == 33 ? 2 : 1;   // belle's item 1 is a divider
                assertTrue("function " + id, await(() -> list.getAdapter().getItemCount() > at));   // the plate fills its list on a worker
                row(list, at).performClick();
                assertNull("function " + id, settle(redact));   // the pick renders in the editor (an effect's blend once relaunched home)
                assertTrue("function " + id, await(() -> shown(plate, BidirectionalSeekBar.class) != null));   // a look or filter shows its bar once its CDN download is in
                bar = shown(plate, BidirectionalSeekBar.class);
            }
            drag(bar);
        }
        settle(redact);
        if (id == 1) {   // stretch: undo takes the drag off the clip's segment, redo puts it back
            redact.findViewById(R.id.undoIv).performClick();
            settle(redact);
            assertTrue(com.welnolix.video.redact.RedactSegmentPool.getInstance().getStretchRedactSegmentList().stream().allMatch(s -> s.editInfo.autoStretchIntensity == 0 && s.editInfo.manualStretchIntensity == 0));
            redact.findViewById(R.id.redoIv).performClick();
            settle(redact);
        }
        ((View) ReflectionHelpers.getField(plate, "okButton")).performClick();
        settle(redact);
        assertTrue("function " + id, redact.getStepStacker().size() > before);
        assertEquals(id, redact.getStepStacker().peek().editType);   // the plate's own step
    }

    @Test
    public void bodyAndFaceStepsWaitForTheClipsDetectionThenExport() throws Exception {
        RedactActivity redact = album(makeVideo(8, 2));   // its first frames hold no one: the body steps leave them as they are
        pro(true);
        // face, eyes, belle, skin colour, neck, slim, hip: the export waits for the clip's body and face detection (the face's is a second pass)
        for (int id : new int[]{4, 35, 33, 29, 49, 32, 47}) edit(redact, id);
        export(redact);
    }

    @Test
    public void aMakeupLookWaitsForTheClipsFaceEyesAndSkinMasksThenExports() throws Exception {
        RedactActivity redact = album(makeVideo(4, 0));
        pro(true);
        cdn();   // the look downloads from the config CDN's stand-in
        // makeup look_1: its step waits for the clip's face, iris and face-mask detection (mode 81), then exports the clip's frames
        // with the look drawn on them as the renderer stand-in draws it (a blend comes back as its base layer)
        edit(redact, 31);
        export(redact);
    }

    @Test
    public void theFirstEditorAndTheNextFindTheSameBodiesInTheClip() throws Exception {
        File clip = makeVideo(8, 2);
        float[][] bodies = new float[2][];
        for (int i = 0; i < 2; i++) {
            RedactActivity redact = album(clip);
            pro(true);
            edit(redact, 49);   // neck: the clip's body detection, a frame a second
            DualCache cache = CacheManager.getInstance().getColorData();
            assertTrue(await(() -> cache.containsKey(60L)));
            assertEquals(0, ((ShapeData) cache.get(0L)).count);   // no one at the start
            bodies[i] = ((ShapeData) cache.get(60L)).points;
            assertEquals(1, (int) bodies[i][0]);   // the oval at 1 s
            close();
        }
        assertArrayEquals(bodies[0], bodies[1], 0);
    }

    @Test
    public void bodyMagicOnAVideoIsHeldAtTheProPageUntilPaidThenExported() throws Exception {
        pro(false);   // unpaid (the other tests' purchase stays in the process)
        ActivityController<RedactActivity> editor = open();
        RedactActivity redact = editor.get();

        // body magic (function 52) from the editor's body list
        cell(redact.findViewById(R.id.mainPlate), 52).performClick();
        settle(redact);
        View bar = redact.findViewById(R.id.redact_auto_reshape_plate_tool_view);
        assertEquals(View.VISIBLE, ((View) bar.getParent()).getVisibility());   // the plate shows
        RecyclerView menus = redact.findViewById(R.id.menus_rv_auto_reshape);
        row(menus, 2).performClick();   // "hourglass", a Pro mode
        settle(redact);
        drag(bar);
        settle(redact);
        android.view.ViewGroup strip = ReflectionHelpers.getField(ReflectionHelpers.<Object>getField(redact.getStepInfoView(), "scrollbar"), "mRlContainer");
        assertEquals(View.VISIBLE, strip.getChildAt(0).getVisibility());   // the edit's segment shows on the timeline

        // unpaid: export stops at the Pro page, nothing in the history
        redact.findViewById(R.id.saveIv).performClick();
        Intent next = settle(redact);
        assertEquals(ProActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("fromVideo", false));
        assertEquals(0, redact.getStepStacker().size());

        // paid (the test's own purchase), back from the Pro page: done puts the edit into the redact history
        editor.pause();
        pro(true);
        editor.resume();
        redact.findViewById(R.id.redact_auto_reshape_plate_control).performClick();
        settle(redact);
        assertEquals(1, redact.getStepStacker().size());
        assertEquals(52, redact.getStepStacker().peek().editType);

        // save now passes the Pro check and hands over to the exporter
        Intent saved = export(redact);

        // the save page copies the export into the gallery
        VideoSaveActivity page = Robolectric.buildActivity(VideoSaveActivity.class, saved).setup().get();
        assertTrue(await(() -> ReflectionHelpers.getField(page, "savedPath") != null));
    }

    @Test
    public void bodyMagicsSegmentIsDeletedThroughItsConfirmDialog() throws Exception {
        RedactActivity redact = open().get();
        pro(true);
        cell(redact.findViewById(R.id.mainPlate), 52).performClick();
        settle(redact);
        BasePlate plate = ReflectionHelpers.getField(redact, "activePlate");
        row(redact.findViewById(R.id.menus_rv_auto_reshape), 2).performClick();
        settle(redact);
        drag(redact.findViewById(R.id.redact_auto_reshape_plate_tool_view));   // the drag adds the segment it edits
        settle(redact);
        assertEquals(1, com.welnolix.video.redact.RedactSegmentPool.getInstance().getAutoReshapeRedactSegmentList().size());
        ((View) ReflectionHelpers.getField(plate, "segmentDeleteIv")).performClick();
        settle(redact);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();   // "Delete"
        settle(redact);
        assertTrue(com.welnolix.video.redact.RedactSegmentPool.getInstance().getAutoReshapeRedactSegmentList().isEmpty());
    }

    @Test
    public void aSegmentBroughtBackByRedoIsMarkedOnTheTimelinesScale() throws Exception {
        RedactActivity redact = open().get();
        pro(true);
        // shrink, belly, breast, hip, legs, slim, stretch: the drag adds a segment, undo takes it off, redo puts it back
        for (int id : new int[]{45, 48, 44, 47, 50, 32, 1}) {
            cell(redact.findViewById(R.id.mainPlate), id).performClick();
            settle(redact);
            BasePlate plate = ReflectionHelpers.getField(redact, "activePlate");
            drag(shown(plate, BidirectionalSeekBar.class));
            settle(redact);
            redact.findViewById(R.id.undoIv).performClick();
            settle(redact);
            redact.findViewById(R.id.redoIv).performClick();
            settle(redact);
            marksOnScale(redact, "function " + id);
            ((View) ReflectionHelpers.getField(plate, "okButton")).performClick();
            settle(redact);
        }
        edit(redact, 54);   // face slim: its stroke adds a segment from the start
        marksOnScale(redact, "function 54");
    }

    /** Each segment on the timeline has its mark placed by the video's whole length, as the timeline is drawn. */
    private static void marksOnScale(RedactActivity redact, String what) {
        Object scrollbar = ReflectionHelpers.getField(redact.getStepInfoView(), "scrollbar");
        ViewGroup strip = ReflectionHelpers.getField(scrollbar, "mRlContainer");
        assertTrue(what, strip.getChildCount() > 0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            assertEquals(what, (long) ReflectionHelpers.getField(scrollbar, "duration"),
                    ((com.welnolix.video.view.scrollbar.SegmentView) strip.getChildAt(i)).getSegmentInfoBean().getDuration());
        }
    }

    @Test
    public void theSeekBarDraggedToAQuarterShowsTheClipThere() throws Exception {
        RedactActivity redact = open().get();
        View bar = redact.findViewById(R.id.seekBar);
        layout(bar, 600, 60);
        TestRoute.drag(bar, 300, 30, 150, 30, 1);   // the strip pulled left by a quarter of its width: a quarter into the 1 s clip
        preview.PreviewDrawer player = ReflectionHelpers.getField(redact, "player");
        assertTrue(await(() -> player.getDecoder().getCurrentTimeUs() >= 250_000L));   // its frame there (or the next) is decoded
    }

    @Test
    public void playStartsAfterATimelineDragsSeek() throws Exception {
        RedactActivity redact = open().get();
        redact.seekTo(250_000L, false, false);   // the seek of a timeline drag (a segment moved by its middle), no final one after it
        settle(redact);
        tap(redact.findViewById(R.id.playIv));
        assertTrue(await(() -> redact.findViewById(R.id.playIv).isSelected()));   // it plays, not the loading wait for a seek that ended
    }

    @Test
    public void aVideoPickedInTheAlbumOpensTheVideoEditor() throws Exception {
        assertFalse(album(makeVideo(4, 0)).isFinishing());   // the player opened the clip through its content uri
    }

    /** The editor opened on the clip as a user opens it, home, Import, the album's cell of the clip (its content uri), with its player surface. */
    private static RedactActivity album(File clip) throws Exception {
        StartRouteTest.OnePhotoStore.photo = clip;
        StartRouteTest.OnePhotoStore.mime = "video/mp4";
        Robolectric.setupContentProvider(StartRouteTest.OnePhotoStore.class, "media");
        MainActivity home = TestRoute.home();
        home.findViewById(R.id.icon_import).performClick();
        AllPhotoActivity album = Robolectric.buildActivity(AllPhotoActivity.class, started(home)).setup().visible().get();
        RecyclerView cells = album.findViewById(R.id.ps_recycler_view);
        assertTrue(await(() -> cells.getChildCount() > 0));
        int[] cell = {0};   // the store's clip, the grid's last photo cell (home's presets come first), once the store's list is in
        assertTrue(await(() -> {
            for (cell[0] = cells.getAdapter().getItemCount() - 1; cells.getAdapter().getItemViewType(cell[0]) != R.layout.item_photo; ) cell[0]--;
            return TestRoute.row(cells, cell[0]).findViewById(R.id.tv_video_duration).getVisibility() == View.VISIBLE;   // the clip's cell
        }));
        Thread.sleep(1100);   // the grid drops a tap within 1 s of the last one (app.util2.ClickThrottle), on either clock
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        View video = TestRoute.row(cells, cell[0]);
        video.performClick();
        Intent next = started(album);
        assertEquals(RedactActivity.class.getName(), next.getComponent().getClassName());
        PerfectMePrefs.editor.putBoolean("edit_old_user_video_guide_show", false).apply();
        RedactActivity redact = (opened = Robolectric.buildActivity(RedactActivity.class, next).setup().visible()).get();
        settle(redact);
        surface(redact.findViewById(R.id.videoSv));
        settle(redact);
        return redact;
    }

    /** Saves the edited clip (1 GB free on the device): the exporter writes its file and the save page opens on it. */
    private static Intent export(RedactActivity redact) throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        redact.findViewById(R.id.saveIv).performClick();
        Intent saved = started(redact);
        assertEquals(VideoSaveActivity.class.getName(), saved.getComponent().getClassName());
        SavedMedia out = saved.getParcelableExtra("savedMedia");
        // the muxer wrote the encoded frames into the MP4 file, which decode (the test's codecs copy) to the clip's frames at its size, each in turn
        assertArrayEquals(clipFrames, MuxerStandIn.frames(out.hasWatermarkMedia));
        return saved;
    }

    /** The plate's first shown view of the type: in its panel, else one it keeps outside it (its fields). */
    private static View shown(BasePlate plate, Class<?> type) {
        View v = visible(plate.getRootView(), type);
        for (Field f : plate.getClass().getDeclaredFields()) {
            Object o = v != null || !type.isAssignableFrom(f.getType()) ? null : ReflectionHelpers.getField(plate, f.getName());
            if (o != null && ((View) o).isShown()) v = (View) o;
        }
        return v;
    }

    /** The first shown view of the type under v. */
    private static View visible(View v, Class<?> type) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (type.isInstance(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = visible(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Drags a slider from its middle to 80%. */
    private static void drag(View bar) {
        layout(bar, 600, 60);
        TestRoute.drag(bar, 300, 30, 480, 30, 1);
    }

    /** A finger from the middle of the face's oval up and right, the oval drawn meanwhile, as the window draws it. */
    private static void stroke(View control) {
        layout(control, 64, 48);   // over the 64x48 video
        Canvas canvas = new Canvas(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        control.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 32, 24, 0));
        control.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 40, 16, 0));
        control.draw(canvas);
        control.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 40, 16, 0));
    }

    /** Hands the player's surface view a surface, as the window would once it shows. */
    private static void surface(SurfaceView view) {
        Surface surface = new Surface(new SurfaceTexture(0));
        ShadowSurfaceView.FakeSurfaceHolder fake = shadowOf(view).getFakeSurfaceHolder();
        SurfaceHolder h = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(), new Class<?>[]{SurfaceHolder.class},
                (p, m, args) -> m.getName().equals("getSurface") ? surface : m.invoke(fake, args));
        for (SurfaceHolder.Callback cb : fake.getCallbacks()) { cb.surfaceCreated(h); cb.surfaceChanged(h, 0, 64, 48); }
    }

    @Test
    public void leavingTheSavePageWhileItsGalleryCopyStartsStillCopiesTheWholeVideo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = new File(app.getCacheDir(), "saved.mp4");
        byte[] bytes = new byte[20000];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) i;
        java.nio.file.Files.write(video.toPath(), bytes);
        SavedMedia media = new SavedMedia();
        media.isVideo = true; media.width = 64; media.height = 48; media.duration = 1000;
        media.hasWatermarkMedia = media.noWatermarkMedia = video.getAbsolutePath();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
        Robolectric.setupContentProvider(SlowGallery.class, "media");
        java.io.ByteArrayOutputStream gallery = new java.io.ByteArrayOutputStream();
        shadowOf(app.getContentResolver()).registerOutputStream(SlowGallery.RECORD, gallery);
        ActivityController<VideoSaveActivity> page = Robolectric.buildActivity(VideoSaveActivity.class,
                new Intent(app, VideoSaveActivity.class).putExtra("savedMedia", media)).setup();
        assertTrue(SlowGallery.asked.await(20, TimeUnit.SECONDS));   // the copy has begun: the gallery's record is being made
        page.pause().stop().destroy();   // the user leaves meanwhile
        Thread.sleep(300);
        SlowGallery.made.countDown();
        assertTrue(await(() -> gallery.size() == bytes.length));
        assertArrayEquals(bytes, gallery.toByteArray());
    }

    /** The device's media store, slow to make the gallery's record of a video until the test lets it. */
    public static class SlowGallery extends android.content.ContentProvider {
        static final android.net.Uri RECORD = android.net.Uri.parse("content://media/external/video/media/1");
        static final java.util.concurrent.CountDownLatch asked = new java.util.concurrent.CountDownLatch(1), made = new java.util.concurrent.CountDownLatch(1);

        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            asked.countDown();
            try { made.await(20, TimeUnit.SECONDS); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            return RECORD;
        }
        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(android.net.Uri uri) { return "video/mp4"; }
        @Override public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }
}
