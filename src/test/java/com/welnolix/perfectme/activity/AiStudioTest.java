package com.welnolix.perfectme.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import app.config.TraceConfig;
import app.enhance.SelreRenTask;
import com.welnolix.perfectme.activity.gledit.GLHDPhotoActivity;
import java.lang.reflect.Method;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import app.standin.CloudStandIn;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.navigation.ActionRouter;
import com.welnolix.perfectme.DupOs;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.ai.aiprofile.AiRecentTaskActivity;
import com.welnolix.perfectme.activity.ai.func.AiFuncActivity;
import com.welnolix.perfectme.activity.ai.func.AiToonFuncFragment;
import com.welnolix.perfectme.activity.ai.aitoon.AiToonProcessActivity;
import com.welnolix.perfectme.activity.ai.aitoon.AiToonResultActivity;
import com.welnolix.perfectme.activity.ai.body.AiBodyEditResActivity;
import com.welnolix.perfectme.activity.ai.body.AiBodyProcessActivity;
import com.welnolix.perfectme.activity.ai.body.AiBodyResActivity;
import com.welnolix.perfectme.ai.body.AiBodyTaskManager;
import com.welnolix.perfectme.ai.body.AiBodyBitmapStore;
import com.welnolix.perfectme.activity.ai.body.AiBodyStyleActivity;
import com.welnolix.perfectme.databinding.ActivityAiBodyStyleBinding;
import com.welnolix.perfectme.TestRoute;
import com.welnolix.perfectme.activity.ai.clothes.AiClothesStyleActivity;
import com.welnolix.perfectme.ai.clothes.AiClothesBitmapCache;
import com.welnolix.perfectme.databinding.ActivityAiHairStyleBinding;
import com.welnolix.perfectme.activity.ai.func.AiProfileFuncFragment;
import com.welnolix.perfectme.databinding.FragmentAiProfileFuncBinding;
import com.welnolix.perfectme.activity.ai.clothes.AiClothesProcessActivity;
import com.welnolix.perfectme.activity.ai.clothes.AiClothesResActivity;
import com.welnolix.perfectme.ai.clothes.ClothesAiManager;
import com.welnolix.perfectme.bean.ai.prj.AiClothesPrj;
import com.welnolix.perfectme.ai.toon.ToonManager;
import com.welnolix.perfectme.activity.ai.selfie.AiSelfieResultActivity;
import com.welnolix.perfectme.activity.ai.selfie.AiSelfieStyleActivity;
import com.welnolix.perfectme.ai.selfie.SelfieTaskManager;
import com.welnolix.perfectme.activity.ai.aiprofile.AiProfileProcessActivity;
import com.welnolix.perfectme.activity.ai.aiprofile.AiProfileResultActivity;
import com.welnolix.perfectme.ai.aiprofile.AiProfileRepository;
import com.welnolix.perfectme.bean.ai.AiResultInfo;
import com.welnolix.perfectme.activity.ai.hair.AiHairResActivity;
import com.welnolix.perfectme.activity.ai.hair.HairFuncActivity;
import com.welnolix.perfectme.ai.hair.HairCache;
import com.welnolix.perfectme.databinding.ActivityHairFuncBinding;
import com.welnolix.perfectme.dialog.aicard.AiCardDialog;
import com.welnolix.perfectme.bean.ai.prj.AiBodyPrj;
import com.welnolix.perfectme.bean.ai.prj.AiToonPrj;
import com.welnolix.perfectme.databinding.ActivityAiToonProcessBinding;
import com.welnolix.perfectme.databinding.ActivityAiToonResultBinding;
import com.welnolix.perfectme.databinding.FragmentAiToonFuncBinding;

import java.util.concurrent.TimeUnit;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * J9: AI tasks through the cloud API (a stand-in on 127.0.0.1): the toon and profile tabs' own gate, body (its mask
 * render's model downloaded from the CDN) and clothes, through their mask screens, from their style screens, then for toon, hair (with its mask screen), profile and selfie
 * the project (or screen) the album pick hands on, each through its process screen to its result
 * (made from the uploaded photo; body on to its result screen), the AI card check (body, clothes, hair, selfie), a
 * failed task, its recent-tasks row and its retry, and a result Baidu's censor (the stand-in) refuses (toon); in the editor, HD
 * enhance, cancelled and then sent again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DupOs.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AiStudioTest {
    private CloudStandIn server;
    private long id;

    @Before
    public void startServer() throws Exception {
        server = new CloudStandIn();
        TraceConfig.traceUrl = server.url();
        TraceConfig.censorUrl = server.url(); // Baidu's censor too
        app.util7.AppContext.initialize(RuntimeEnvironment.getApplication()); // as the launcher (IntentActivity) does
        api.CloudApi.resetCache(); // cached token and upload domain name the previous test's server
    }

    /** The screens a test opened, closed after it: the app's event buses outlive the test and would feed them. */
    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> screens = new java.util.ArrayList<>();

    private <T extends Activity> org.robolectric.android.controller.ActivityController<T> build(Class<T> type, Intent... intent) {
        org.robolectric.android.controller.ActivityController<T> c = Robolectric.buildActivity(type, intent.length == 0 ? null : intent[0]);
        screens.add(c);
        return c;
    }

    @After
    public void stopServer() {
        for (org.robolectric.android.controller.ActivityController<?> c : screens) {
            try { c.pause().stop().destroy(); } catch (RuntimeException ignored) { } // some are finished already
        }
        server.stop();
        drametro.SegmentDownloader.getSegmentFile("f29ceb673b324607.dat").delete(); // the app's folder outlives a test
        // the scheduler outlives the test, and the next test's task store hands out the same id
        app.ai.queue.TaskScheduler.DefaultScheduler.cancelById(id);
    }

    /** The profile/selfie render thread is a process singleton, but Robolectric quits each test's loopers: a fresh one. */
    private static void freshRenderThread() throws Exception {
        java.lang.reflect.Field delegate = app.aiprofile.render.PostRenderer.class.getDeclaredField("INSTANCE$delegate");
        delegate.setAccessible(true);
        Object lazy = delegate.get(null);
        java.lang.reflect.Field value = lazy.getClass().getDeclaredField("_value");
        value.setAccessible(true);
        value.set(lazy, new app.aiprofile.render.PostRenderer());
    }

    private static Intent settle(Activity a) throws InterruptedException {
        for (int i = 0; i < 20; i++) { ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS); Thread.sleep(25); }
        return a == null ? null : shadowOf(a).getNextStartedActivity();
    }

    private static Bitmap filled(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    private static Bitmap red() { return filled(64, 48, Color.RED); }

    private static Bitmap white() { return filled(64, 48, Color.WHITE); }

    /** A skin-toned oval on red: a face for the face detector stand-in, as the profile and selfie imports require. */
    private static Bitmap face() {
        Bitmap face = filled(120, 160, Color.RED);
        android.graphics.Paint skin = new android.graphics.Paint();
        skin.setColor(0xFFE0A080);
        new android.graphics.Canvas(face).drawOval(30, 30, 90, 120, skin);
        return face;
    }

    private static void assertRed(int px) { // the uploaded red photo, through JPEG
        assertTrue(Color.red(px) > 200 && Color.green(px) < 40 && Color.blue(px) < 40);
    }

    private static void assertSkin(int px) { // the faces' oval, 0xE0A080, through JPEG
        assertTrue(Integer.toHexString(px), Math.abs(Color.red(px) - 0xE0) < 40 && Math.abs(Color.green(px) - 0xA0) < 40 && Math.abs(Color.blue(px) - 0x80) < 40);
    }

    private static void assertRed(String path) { assertRed(BitmapFactory.decodeFile(path).getPixel(10, 10)); }

    /** The screen a starter opens, from a plain host activity. */
    private <T extends Activity> T open(Class<T> type, java.util.function.Consumer<Activity> starter) {
        Activity host = build(Activity.class).setup().get();
        starter.accept(host);
        return build(type, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    /** Lets a process screen poll the stand-in until it opens its next screen. */
    private Intent untilNext(Activity process, String... paths) throws Exception {
        Intent next = null;
        for (int i = 0; i < 80 && next == null; i++) next = settle(process);
        assertNotNull(server.seen.toString(), next);
        assertTrue(server.seen.toString(), server.seen.containsAll(java.util.Arrays.asList(paths)));
        return next;
    }

    /** The picked photo as the album's toon task hands it on: a project of style "anime", then its process screen. */
    private AiToonProcessActivity openProcessScreen(Bitmap photo) throws Exception {
        settle(null); // the app's task store loads its list on start
        id = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> ToonManager.INSTANCE.createToonProject(photo, "anime", cont));
        assertTrue(id != -1L);
        return open(AiToonProcessActivity.class, h -> AiToonProcessActivity.Companion.start(h, id, 0));
    }

    @Test
    public void theHomeActionKeyOpensTheToonTabWhoseStyleStaysLockedWithoutTheFunction() throws Exception {
        MainActivity home = build(MainActivity.class).setup().get();
        settle(home);
        ActionRouter.performAction(home, null, "AI_TOON", null, null);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(AiFuncActivity.class.getName(), next.getComponent().getClassName());
        AiFuncActivity studio = build(AiFuncActivity.class, next).setup().visible().get();
        settle(studio);
        com.welnolix.perfectme.TestRoute.await(() -> studio.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof AiToonFuncFragment && f.getView() != null));
        RecyclerView styles = null;
        for (Fragment f : studio.getSupportFragmentManager().getFragments()) {
            if (f instanceof AiToonFuncFragment) styles = FragmentAiToonFuncBinding.bind(f.getView()).recyclerView;
        }
        assertEquals(1, styles.getAdapter().getItemCount()); // ai_toon/ai_toon_style_conf.json
        // the generated layout gives the pager no height here: lay the list out at screen size
        styles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        styles.layout(0, 0, 1080, 1920);
        styles.findViewHolderForAdapterPosition(0).itemView.performClick();
        // the function's switch is asked of the server, then the code's own lock (AiStateChecker.isEnabled,
        // false as given) stops the style before the album: no screen opens
        assertNull(settle(studio));
        assertTrue(server.seen.toString(), server.seen.contains("/api/flag"));
    }

    @Test
    public void theStudioListsATabForEachAiFunctionAndAHomeKeyLandsOnItsTab() throws Exception {
        MainActivity home = build(MainActivity.class).setup().get();
        settle(home);
        ActionRouter.performAction(home, null, "AI_BODY", null, null);
        AiFuncActivity studio = build(AiFuncActivity.class, shadowOf(home).getNextStartedActivity()).setup().visible().get();
        settle(studio);
        com.welnolix.perfectme.adapter.ai.AiFuncTabAdapter tabs = org.robolectric.util.ReflectionHelpers.getField(studio, "tabAdapter");
        assertTrue(com.welnolix.perfectme.TestRoute.await(() -> tabs.getItemCount() > 0)); // read off the main thread
        assertEquals(java.util.Arrays.asList("ai_toon", "ai_profile", "ai_body", "ai_hair", "ai_clothes", "ai_selfie"),
                tabs.getBeans().stream().map(t -> t.getFunc()).collect(java.util.stream.Collectors.toList()));
        assertEquals("ai_body", tabs.getSelected().getFunc());
    }

    /** The segmentation models as the app gets them: SegmentDownloader fetches them from the CDN (its stand-in, given files of the expected sizes). */
    private static void models(String... names) throws Exception {
        app.standin.HostStandIn cdn = com.welnolix.perfectme.TestRoute.cdn();
        for (String n : names) cdn.put("segment/" + n, new byte[drametro.SegmentDownloader.getInstance().getExpectedSize(n)]);
        for (String n : names) drametro.SegmentDownloader.getInstance().startDownload(n, null);
        assertTrue(TestRoute.await(() -> java.util.Arrays.stream(names).allMatch(n -> drametro.SegmentDownloader.getSegmentFile(n).length()
                == drametro.SegmentDownloader.getInstance().getExpectedSize(n) && drametro.SegmentDownloader.getInstance().getTask(n) == null)));
        cdn.stop();
    }

    /** Opaque pixels of the saved mask: some (the stroke), not all. */
    private static void assertMask(String path) {
        Bitmap m = BitmapFactory.decodeFile(path);
        int n = 0;
        for (int y = 0; y < m.getHeight(); y++) for (int x = 0; x < m.getWidth(); x++) if (Color.alpha(m.getPixel(x, y)) > 128) n++;
        assertTrue(path + ": " + n, n > 0 && n < m.getWidth() * m.getHeight());
    }

    /**
     * On the style screen: choose its one style. Its mask render (pose and segmentation stand-ins: the skin-toned person)
     * stores none (the face stand-ins' face is the whole person, all its skin, and the render cuts the faces away), and
     * then its edit-mask button opens the mask screen on a blank mask, where a stroke is painted and saved (stored). Then
     * generate, without a card and with one: the process screen.
     */
    private Intent generate(Activity style, RecyclerView styles, View editMask, Class<? extends Activity> maskScreen, View gen,
                            java.util.function.Supplier<Bitmap> stored) throws Exception {
        settle(style);
        TestRoute.tap(TestRoute.row(styles, 0));
        settle(style);
        assertNull(stored.get());
        TestRoute.tap(editMask);
        Activity mask = TestRoute.show(TestRoute.started(style), maskScreen, false);
        com.welnolix.perfectme.databinding.ActivityAiBodyMaskBinding mv = com.welnolix.perfectme.databinding.ActivityAiBodyMaskBinding.bind(
                ((ViewGroup) mask.findViewById(android.R.id.content)).getChildAt(0));
        TestRoute.layout(mv.maskEditView, 1080, 1440);
        TestRoute.drag(mv.maskEditView, 300, 300, 800, 1200, 10);
        assertTrue(mv.maskLabel.isEnabled()); // the painted mask is enough to save
        TestRoute.tap(mv.maskLabel);
        assertTrue(mask.isFinishing());
        assertNotNull(stored.get());
        // without a card, generate offers the AI cards and sends nothing
        server.cards = 0;
        TestRoute.tap(gen);
        assertNull(settle(style));
        assertTrue(ShadowDialog.getLatestDialog() instanceof AiCardDialog && server.seen.contains("/pmprocard/text-art/q"));
        assertTrue(!server.seen.contains("/upload"));
        ShadowDialog.getLatestDialog().dismiss();
        server.cards = 1;
        TestRoute.tap(gen);
        return untilNext(style, "/upload");
    }

    @Test
    public void aBodyStyleGeneratedOnItsStyleScreenReachesItsEditScreenWithTheResultMadeFromTheUpload() throws Exception {
        settle(null); // the app's task store loads its list on start
        models("f29ceb673b324607.dat"); // BeautyProcessor's SEGMENT
        AiBodyStyleActivity style = open(AiBodyStyleActivity.class, h -> AiBodyStyleActivity.Companion.start(h, face()));
        ActivityAiBodyStyleBinding sv = ActivityAiBodyStyleBinding.bind(((ViewGroup) style.findViewById(android.R.id.content)).getChildAt(0));
        Intent process = generate(style, sv.styleList, sv.editMaskBtn, com.welnolix.perfectme.activity.ai.body.AiBodyMaskActivity.class, sv.genBtn,
                AiBodyBitmapStore.INSTANCE::getResultBitmap);
        id = process.getLongExtra("AI_BODY_ID", -1);
        AiBodyPrj prj = AiBodyTaskManager.INSTANCE.findTaskById(id);
        assertMask(prj.getMaskPath());
        Intent next = untilNext(build(AiBodyProcessActivity.class, process).setup().get(),
                "/upload", "/pmtextart/asubmit", "/pmtextart/stage", "/pmtextart/result");
        assertEquals(AiBodyEditResActivity.class.getName(), next.getComponent().getClassName());
        assertRed(prj.getResultInfo().getImgPath());
        // the edit screen renders the result in its texture view; its done saves and opens the result screen
        AiBodyEditResActivity edit = build(AiBodyEditResActivity.class, next).setup().visible().get();
        com.welnolix.perfectme.TestRoute.surface(edit, com.welnolix.perfectme.view.texture.AiBodyEditResTextureView.class);
        settle(edit);
        com.welnolix.perfectme.databinding.ActivityAiBodyEditResBinding.bind(((ViewGroup) edit.findViewById(android.R.id.content)).getChildAt(0)).previewImage.performClick();
        next = untilNext(edit);
        assertEquals(AiBodyResActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(!build(AiBodyResActivity.class, next).setup().get().isFinishing()); // it found the saved task
    }

    /** The album the screen opened, over a media store holding the one photo, with the photo tapped. */
    static Activity pickInAlbum(Intent album, Bitmap photo) throws Exception {
        assertEquals(com.welnolix.video.activity.AllPhotoActivity.class.getName(), album.getComponent().getClassName());
        StartRouteTest.OnePhotoStore.photo = TestRoute.photo("pick.jpg", photo);
        Robolectric.setupContentProvider(StartRouteTest.OnePhotoStore.class, "media");
        Activity a = Robolectric.buildActivity(com.welnolix.video.activity.AllPhotoActivity.class, album).setup().visible().get();
        RecyclerView photos = a.findViewById(R.id.ps_recycler_view);
        assertTrue(TestRoute.await(() -> photos.getChildCount() > 0));
        int cell = photos.getAdapter().getItemCount() - 1; // the store's photo: the function's preset models come first
        while (photos.getAdapter().getItemViewType(cell) != R.layout.item_photo) cell--;
        photos.scrollToPosition(cell);
        // the grid drops a tap within 1 s of the last one (app.util2.ClickThrottle), on either clock the app may read
        Thread.sleep(1100);
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        photos.findViewHolderForAdapterPosition(cell).itemView.performClick();
        return a;
    }

    @Test
    public void theAlbumPickFromTheBodyClothesHairAndSelfieScreensReachesItsFlow() throws Exception {
        settle(null);
        TestRoute.grant(android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_VIDEO,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AiBodyStyleActivity body = open(AiBodyStyleActivity.class, h -> AiBodyStyleActivity.Companion.start(h, face()));
        TestRoute.tap(ActivityAiBodyStyleBinding.bind(((ViewGroup) body.findViewById(android.R.id.content)).getChildAt(0)).changePhotoBtn);
        Intent next = TestRoute.started(pickInAlbum(TestRoute.started(body), face())); // past Baidu's censor (the stand-in)
        assertEquals(AiBodyStyleActivity.class.getName(), next.getComponent().getClassName());
        AiClothesStyleActivity clothes = open(AiClothesStyleActivity.class, h -> AiClothesStyleActivity.Companion.start(h, face()));
        TestRoute.tap(ActivityAiHairStyleBinding.bind(((ViewGroup) clothes.findViewById(android.R.id.content)).getChildAt(0)).changePhotoBtn);
        next = TestRoute.started(pickInAlbum(TestRoute.started(clothes), face()));
        assertEquals(AiClothesStyleActivity.class.getName(), next.getComponent().getClassName());
        // the studio's hair tab's way to the album (its style list, past its gate): a photo without a face gets the hair import's own toast
        Activity tab = build(AiFuncActivity.class).setup().get();
        com.welnolix.perfectme.manager.EnterEditManager.getInstance().bindActivity(tab);
        com.welnolix.perfectme.manager.EnterEditManager.getInstance().enterEditByName("AI_HAIR", null);
        Activity album = pickInAlbum(TestRoute.started(tab), red());
        // on the real clock: the import's 5 s detection timeout runs on the looper's clock
        assertTrue(TestRoute.await(() -> album.getString(R.string.ai_hair_ns_only_single).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(album).getNextStartedActivity());
        // a clear face (its skin is the face segmenter's face: little occlusion) goes on to the hair screen
        Bitmap clear = filled(240, 320, Color.RED);
        android.graphics.Paint skin = new android.graphics.Paint();
        skin.setColor(0xFFE0A080);
        new android.graphics.Canvas(clear).drawOval(90, 100, 150, 190, skin);
        com.welnolix.perfectme.manager.EnterEditManager.getInstance().enterEditByName("AI_HAIR", null);
        next = TestRoute.started(pickInAlbum(TestRoute.started(tab), clear));
        assertEquals(HairFuncActivity.class.getName(), next.getComponent().getClassName());
        // the selfie tab's way to the album (past its gate): the pick (a wider face than the earlier ones) goes past Baidu's censor to the selfie style screen
        com.welnolix.perfectme.manager.EnterEditManager.getInstance().enterEditByName("AI_SELFIE", null);
        Bitmap wide = filled(160, 120, Color.RED);
        new android.graphics.Canvas(wide).drawOval(50, 30, 110, 114, skin);
        next = TestRoute.started(pickInAlbum(TestRoute.started(tab), wide));
        assertEquals(AiSelfieStyleActivity.class.getName(), next.getComponent().getClassName());
        // which stays open once its style list is in: "None" (the list's first) shows no preview, also once the screen
        // stops and starts again; a picked style is highlighted and shows its own preview over the picked photo; back closes it
        org.robolectric.android.controller.ActivityController<AiSelfieStyleActivity> sc = build(AiSelfieStyleActivity.class, next).setup();
        AiSelfieStyleActivity selfie = sc.get();
        com.welnolix.perfectme.databinding.ActivityAiSelfieStyleBinding sv = com.welnolix.perfectme.databinding.ActivityAiSelfieStyleBinding.bind(((ViewGroup) selfie.findViewById(android.R.id.content)).getChildAt(0));
        assertTrue(TestRoute.await(() -> sv.bottomRv.getAdapter().getItemCount() == 2));
        TestRoute.idle();
        assertFalse(selfie.isFinishing());
        assertTrue(sv.videoView.getVisibility() == View.GONE && sv.videoRemove.getVisibility() != View.VISIBLE);
        sc.pause().stop().restart().resume();
        TestRoute.idle();
        assertTrue(sv.videoView.getVisibility() == View.GONE && sv.videoRemove.getVisibility() != View.VISIBLE);
        TestRoute.tap(TestRoute.row(sv.bottomRv, 1));
        TestRoute.idle();
        assertTrue(sv.videoView.getVisibility() == View.VISIBLE && sv.videoRemove.getVisibility() == View.VISIBLE);
        assertTrue(TestRoute.row(sv.bottomRv, 1).isSelected() && !TestRoute.row(sv.bottomRv, 0).isSelected());
        Bitmap shown = ((android.graphics.drawable.BitmapDrawable) sv.afterIv.getDrawable()).getBitmap();
        assertSkin(shown.getPixel(shown.getWidth() / 2, shown.getHeight() * 8 / 10)); // its oval; red in the earlier faces
        assertRed(shown.getPixel(2, 2));
        TestRoute.tap(sv.ivSixth);
        assertTrue(selfie.isFinishing());
    }

    @Test
    public void aClothesStyleGeneratedOnItsStyleScreenReachesItsResultScreen() throws Exception {
        settle(null);
        AiClothesStyleActivity style = open(AiClothesStyleActivity.class, h -> AiClothesStyleActivity.Companion.start(h, face()));
        ActivityAiHairStyleBinding sv = ActivityAiHairStyleBinding.bind(((ViewGroup) style.findViewById(android.R.id.content)).getChildAt(0));
        Intent process = generate(style, sv.recyclerView, sv.editMaskBtn, com.welnolix.perfectme.activity.ai.clothes.AiClothesMaskActivity.class, sv.genBtn,
                AiClothesBitmapCache.INSTANCE::getMaskBitmap);
        id = process.getLongExtra("AI_CLOTHES_ID", -1);
        AiClothesPrj prj = ClothesAiManager.INSTANCE.findTaskById(id);
        Intent next = untilNext(build(AiClothesProcessActivity.class, process).setup().get(),
                "/upload", "/pmtextart/asubmit", "/pmtextart/result");
        assertEquals(com.welnolix.perfectme.activity.ai.clothes.AiClothesEditResActivity.class.getName(), next.getComponent().getClassName());
        assertRed(prj.getResultInfo().getImgPath());
        // the result editor renders it in its texture view; its done saves the edit result and opens the result screen
        Activity edit = build(com.welnolix.perfectme.activity.ai.clothes.AiClothesEditResActivity.class, next).setup().visible().get();
        TestRoute.surface(edit, com.welnolix.perfectme.view.texture.AiBodyEditResTextureView.class);
        settle(edit);
        com.welnolix.perfectme.databinding.ActivityAiBodyEditResBinding.bind(((ViewGroup) edit.findViewById(android.R.id.content)).getChildAt(0)).previewImage.performClick();
        next = untilNext(edit);
        assertEquals(AiClothesResActivity.class.getName(), next.getComponent().getClassName());
        AiClothesResActivity res = build(AiClothesResActivity.class, next).setup().visible().get();
        settle(res);
        assertTrue(!res.isFinishing());
        Bitmap editResult = BitmapFactory.decodeFile(prj.getEditResultInfo()), shown = ((android.graphics.drawable.BitmapDrawable)
                com.welnolix.perfectme.databinding.ActivityAiBodyResBinding.bind(((ViewGroup) res.findViewById(android.R.id.content)).getChildAt(0)).resultImg.getDrawable()).getBitmap();
        assertEquals(editResult.getWidth(), shown.getWidth());
        assertEquals(editResult.getPixel(10, 10), shown.getPixel(10, 10));
    }

    /** Taps the confirm of the dialog the screen shows next (once the board's answer has taken its loading dialog away). */
    private static void confirm() throws InterruptedException {
        android.app.Dialog[] d = new android.app.Dialog[1];
        assertTrue(TestRoute.await(() -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0].isShowing()
                && d[0].findViewById(R.id.confirm_text) != null));
        TestRoute.tap(d[0].findViewById(R.id.confirm_text));
    }

    @Test
    public void theEditorsHdServerEnhanceOfAProUserCancelledTakesItsCancelPathThenSentAgainShowsTheResult() throws Exception {
        // the server holds 16 uploads of earlier tasks (f1 to f16): this one's name (f17) begins with f1's
        for (int i = 0; i < 16; i++) {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.url() + "/upload").openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write("--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.jpg\"\r\n\r\na\r\n--b--\r\n".getBytes());
            c.getInputStream().readAllBytes();
        }
        CoreActivity hub = TestRoute.hub(TestRoute.photo("hd.jpg", Color.RED));
        Method tool = CoreActivity.class.getDeclaredMethod("openEditFunction", int.class, String.class);
        tool.setAccessible(true);
        // agreed to the on-device enhance and signed in on an earlier visit
        app.util6.PreferenceStore.getPrefs().edit().putBoolean("hd_is_local_func", true).putString("gp_user_info_id", "u1").apply();
        tool.invoke(hub, 55, null);
        GLHDPhotoActivity hd = build(GLHDPhotoActivity.class, TestRoute.started(hub)).setup().visible().get();
        settle(hd);
        TestRoute.pro(true);
        com.welnolix.perfectme.databinding.ActivityGlHdPhotoBinding view = com.welnolix.perfectme.databinding.ActivityGlHdPhotoBinding.bind(((ViewGroup) hd.findViewById(android.R.id.content)).getChildAt(0));
        TestRoute.tap(view.btnServer);
        confirm(); // the upload reminder (after the function's switch is asked)
        confirm(); // the first-use dialog: the upload starts
        java.lang.reflect.Field f = GLHDPhotoActivity.class.getDeclaredField("enhanceTask");
        f.setAccessible(true);
        SelreRenTask task = (SelreRenTask) f.get(hd);
        assertEquals(View.VISIBLE, view.progressLayout.getVisibility());
        // cancelled before the server has it: the cancel goes out as soon as the task has its id
        TestRoute.tap(view.btnCancel);
        assertTrue(server.seen.toString(), TestRoute.await(() -> task.state == 30 && view.progressLayout.getVisibility() != View.VISIBLE));
        assertEquals(java.util.Collections.singletonList(task.taskId), server.cancelled); // the stand-in saw the cancel of this task
        assertTrue(!server.seen.contains("/pmpicenhance/result") && !view.btnServer.isSelected());
        // sent again, the same task runs to its result
        TestRoute.tap(view.btnServer);
        assertTrue(server.seen.toString(), TestRoute.await(task::isDone));
        assertTrue(server.seen.containsAll(java.util.Arrays.asList("/upload", "/pmpicenhance/asubmit", "/pmpicenhance/stage", "/pmpicenhance/result")));
        // one chain: the poll queued after the cancel doesn't run a second one that rewrites the result
        assertEquals(server.seen.toString(), server.seen.indexOf("/pmpicenhance/stage"), server.seen.lastIndexOf("/pmpicenhance/stage"));
        assertRed(task.resultUrl);
    }

    @Test
    public void aHairStyleAsksForACardThenWithOneItsResultGoesToTheResultScreen() throws Exception {
        settle(null);
        // what the album's hair import leaves: the photo and its detected hair mask
        HairCache.INSTANCE.setBitmap(red());
        HairCache.INSTANCE.getBitmapMap().put("person_hair", white());
        HairFuncActivity hair = open(HairFuncActivity.class, HairFuncActivity.Companion::startFrom);
        settle(hair);
        ActivityHairFuncBinding view = ActivityHairFuncBinding.bind(((ViewGroup) hair.findViewById(android.R.id.content)).getChildAt(0));
        RecyclerView options = view.recyclerSecond;
        options.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        options.layout(0, 0, 1080, 1920);
        // without a card the style offers the AI cards and sends nothing
        options.findViewHolderForAdapterPosition(1).itemView.performClick(); // "short" (0 is the photo as it is)
        settle(hair);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AiCardDialog);
        assertTrue(server.seen.toString(), server.seen.contains("/pmprocard/text-art/q") && !server.seen.contains("/upload"));
        ShadowDialog.getLatestDialog().dismiss();
        server.cards = 1;
        options.findViewHolderForAdapterPosition(1).itemView.performClick();
        for (int i = 0; i < 40 && !server.seen.contains("/results/f1") && !server.seen.contains("/results/f2"); i++) settle(hair);
        assertTrue(server.seen.toString(), server.seen.containsAll(java.util.Arrays.asList(
                "/pmprocard/text-art/q", "/upload", "/pmtextart/asubmit", "/pmtextart/result")));
        settle(hair);
        // its eraser opens the mask screen on the style's hair mask; a stroke there, saved, comes back to the style
        TestRoute.tap(view.llEraser);
        Intent toMask = TestRoute.started(hair);
        com.welnolix.perfectme.activity.ai.hair.AiHairMaskActivity mask = TestRoute.show(toMask, com.welnolix.perfectme.activity.ai.hair.AiHairMaskActivity.class, false);
        com.welnolix.perfectme.databinding.ActivityAiHairMaskBinding mv = com.welnolix.perfectme.databinding.ActivityAiHairMaskBinding.bind(
                ((ViewGroup) mask.findViewById(android.R.id.content)).getChildAt(0));
        TestRoute.layout(mv.hairMaskEditView, 1080, 1440);
        TestRoute.drag(mv.hairMaskEditView, 300, 300, 800, 1200, 10);
        TestRoute.tap(mv.titleText);
        assertTrue(mask.isFinishing() && shadowOf(mask).getResultCode() == Activity.RESULT_OK);
        shadowOf(hair).receiveResult(toMask, Activity.RESULT_OK, null);
        settle(hair);
        view.tvSave.performClick();
        assertEquals(AiHairResActivity.class.getName(), settle(hair).getComponent().getClassName());
        assertRed(HairCache.INSTANCE.getMaskBitmap().getPixel(10, 10)); // the shown result, made from the upload
    }

    @Test
    public void theHairResultScreenKeepsItsResultWhenRecreated() throws Exception {
        HairCache.INSTANCE.setBitmap(red());
        HairCache.INSTANCE.setMaskBitmap(white());
        org.robolectric.android.controller.ActivityController<AiHairResActivity> res = build(AiHairResActivity.class).setup();
        res.recreate(); // a configuration change, e.g. rotating the phone
        settle(res.get());
        assertTrue(!res.get().isFinishing());
        assertEquals(Color.WHITE, HairCache.INSTANCE.getMaskBitmap().getPixel(10, 10));
    }

    @Test
    public void aHairTasksRequestSendsTheDefaultCfgScale() {
        java.util.Map<String, ?> request = ai.request.SubmitParamsKtKt.toRequestMap(ai.request.SubmitParamsKtKt.mergeWithDefaults(
                new com.welnolix.perfectme.ai.submit.SubmitParam(), ai.request.AiRequestPresets.instance.buildDefaultSubmit()));
        assertEquals(7, request.get("cfgScale"));
    }

    @Test
    public void anAiProfileTaskFromThePickedFaceReachesItsResultScreen() throws Exception {
        // the studio's profile tab lists its style; choosing it (signed in) asks the board, then the code's own lock
        // (AiStateChecker.isEnabled, false as given) stops it before the album
        app.util6.PreferenceStore.getPrefs().edit().putString("gp_user_info_id", "u1").apply();
        MainActivity home = build(MainActivity.class).setup().get();
        settle(home);
        ActionRouter.performAction(home, null, "AI_PROFILE", null, null);
        AiFuncActivity studio = build(AiFuncActivity.class, shadowOf(home).getNextStartedActivity()).setup().visible().get();
        settle(studio);
        TestRoute.layout(TestRoute.find(studio.getWindow().getDecorView(), androidx.viewpager2.widget.ViewPager2.class), 1080, 1920);
        settle(studio);
        RecyclerView styles = null;
        for (Fragment f : studio.getSupportFragmentManager().getFragments()) {
            if (f instanceof AiProfileFuncFragment) styles = FragmentAiProfileFuncBinding.bind(f.getView()).recyclerView;
        }
        assertEquals(1, styles.getAdapter().getItemCount()); // ai_profile/ai_profile_set.json
        assertTrue(!server.seen.contains("/api/flag"));
        TestRoute.tap(TestRoute.row(styles, 0));
        assertNull(settle(studio));
        assertTrue(server.seen.toString(), server.seen.contains("/api/flag"));
        id = -2;
        freshRenderThread();
        Activity[] process = new Activity[1];
        // as the import does, the process screen opens from the creation callback, while the task runs
        AiProfileRepository.INSTANCE.createProject(face(), pid -> {
            id = pid;
            process[0] = open(AiProfileProcessActivity.class, h -> AiProfileProcessActivity.Launcher.start(h, pid, 0));
            return kotlin.Unit.INSTANCE;
        });
        for (int i = 0; i < 20 && process[0] == null; i++) settle(null);
        Intent next = untilNext(process[0], "/upload", "/profile-fusion/asubmit", "/profile-fusion/stage", "/profile-fusion/result");
        assertEquals(AiProfileResultActivity.class.getName(), next.getComponent().getClassName());
        assertRed(com.welnolix.perfectme.ai.AiTaskStore.INSTANCE.getOnlineResPath(id) + "/0.jpg"); // the answer, unzipped
        // then rendered (through the GL stand-in) at the uploaded photo's size
        AiResultInfo result = AiProfileRepository.INSTANCE.findProject(id).getResList().stream()
                .filter(r -> r.getImgPath().endsWith("/0.jpg")).findFirst().get(); // (ids repeat between tests)
        assertEquals(120, BitmapFactory.decodeFile(result.getImgPath()).getWidth());
        // the result screen lists its results; back, on the experience's result, asks before leaving
        AiProfileResultActivity shown = build(AiProfileResultActivity.class, next).setup().visible().get();
        settle(shown);
        com.welnolix.perfectme.databinding.ActivityAiProfileResultBinding rv = com.welnolix.perfectme.databinding.ActivityAiProfileResultBinding.bind(
                ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0));
        TestRoute.layout(rv.rv, 1080, 1920);
        java.util.List<AiResultInfo> results = AiProfileRepository.INSTANCE.findProject(id).getResList();
        assertEquals(results.size() + 1, rv.rv.getAdapter().getItemCount()); // and the footer
        TestRoute.tap(rv.ivFirst);
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.welnolix.perfectme.dialog.ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // a result tapped opens its big preview, whose save copies it into the gallery
        TestRoute.tap(TestRoute.row(rv.rv, 0));
        Activity preview = build(com.welnolix.perfectme.activity.ai.aiprofile.AiProfileResultPreviewActivity.class, TestRoute.started(shown)).setup().visible().get();
        settle(preview);
        org.robolectric.shadows.ShadowContentResolver gallery = shadowOf(com.welnolix.perfectme.MyApplication.appContext.getContentResolver());
        java.io.ByteArrayOutputStream saved = new java.io.ByteArrayOutputStream();
        gallery.setNextDatabaseIdForInserts(0);
        gallery.registerOutputStream(android.net.Uri.parse(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), saved);
        com.welnolix.perfectme.databinding.ActivityAiProfileResultPreviewBinding pv = com.welnolix.perfectme.databinding.ActivityAiProfileResultPreviewBinding.bind(
                ((ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0));
        TestRoute.tap(pv.menuThird);
        assertTrue(TestRoute.await(() -> saved.size() > 0));
        Bitmap copy = BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size()), shownResult = BitmapFactory.decodeFile(results.get(0).getImgPath());
        assertEquals(shownResult.getWidth(), copy.getWidth());
        assertEquals(shownResult.getPixel(10, 10), copy.getPixel(10, 10));
        // its edit opens the result in the editor hub
        TestRoute.tap(pv.menuSecond);
        assertEquals(CoreActivity.class.getName(), TestRoute.started(preview).getComponent().getClassName());
    }

    @Test
    public void aProfileResultSavedFromItsPreviewIsCopiedToTheGalleryOffTheMainThread() throws Exception {
        java.io.File img = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "preview-save.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(img)) { red().compress(Bitmap.CompressFormat.JPEG, 90, out); }
        com.welnolix.perfectme.bean.ai.prj.AiProfilePrj prj = AiProfileRepository.INSTANCE.newEmptyProject(); // id -1
        prj.setResList(java.util.Collections.singletonList(new AiResultInfo(img.getPath(), 64, 48)));
        java.util.List<com.welnolix.perfectme.bean.ai.prj.AiProfilePrj> projects = org.robolectric.util.ReflectionHelpers.getStaticField(AiProfileRepository.class, "projects");
        projects.add(0, prj);
        try {
            Activity preview = open(com.welnolix.perfectme.activity.ai.aiprofile.AiProfileResultPreviewActivity.class,
                    h -> com.welnolix.perfectme.activity.ai.aiprofile.AiProfileResultPreviewActivity.Companion.start(h, -1, 0));
            settle(preview);
            org.robolectric.shadows.ShadowContentResolver gallery = shadowOf(com.welnolix.perfectme.MyApplication.appContext.getContentResolver());
            Thread[] writer = new Thread[1];
            java.io.ByteArrayOutputStream saved = new java.io.ByteArrayOutputStream() {
                @Override public synchronized void write(byte[] b, int off, int len) { writer[0] = Thread.currentThread(); super.write(b, off, len); }
            };
            gallery.setNextDatabaseIdForInserts(0);
            gallery.registerOutputStream(android.net.Uri.parse(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), saved);
            TestRoute.tap(com.welnolix.perfectme.databinding.ActivityAiProfileResultPreviewBinding.bind(
                    ((ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0)).menuThird);
            assertTrue(TestRoute.await(() -> saved.size() > 0));
            assertEquals(BitmapFactory.decodeFile(img.getPath()).getPixel(10, 10), BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size()).getPixel(10, 10));
            assertTrue(writer[0] != android.os.Looper.getMainLooper().getThread()); // the copy leaves the screen free
        } finally {
            projects.remove(prj);
        }
    }

    @Test
    public void anAiSelfieStyleSpendsACardAndItsFinishedTaskOpensTheResultScreen() throws Exception {
        server.cards = 1;
        settle(null);
        freshRenderThread();
        com.welnolix.perfectme.data.EditHistory.getInstance().setCurrentBitmap(face()); // the album's pick
        AiSelfieStyleActivity style = open(AiSelfieStyleActivity.class, h -> AiSelfieStyleActivity.Companion.start(h, -1, "selfie_1"));
        org.robolectric.android.controller.ActivityController<?> sc = screens.get(screens.size() - 1);
        com.welnolix.perfectme.databinding.ActivityAiSelfieStyleBinding sv = com.welnolix.perfectme.databinding.ActivityAiSelfieStyleBinding.bind(((ViewGroup) style.findViewById(android.R.id.content)).getChildAt(0));
        // while the task runs, the style screen shows its status; once done, its result and a button to it, on the highlighted style
        java.util.Set<String> titles = new java.util.HashSet<>();
        for (int i = 0; i < 40 && !server.seen.toString().contains("/results/"); i++) { settle(style); titles.add(sv.ReName.getText().toString()); }
        settle(style);
        assertTrue(server.seen.toString(), server.seen.containsAll(java.util.Arrays.asList(
                "/pmprocard/text-art/q", "/upload", "/pmtextart/asubmit", "/pmtextart/result")));
        assertTrue(titles.toString(), titles.contains(style.getString(R.string.ai_selfie_generating)));
        assertTrue(TestRoute.row(sv.bottomRv, 1).isSelected() && sv.topFrameLayout.getVisibility() == View.VISIBLE);
        assertEquals(100, sv.linearProgress.getMProgress());
        assertRed(((android.graphics.drawable.BitmapDrawable) sv.blendIv.getDrawable()).getBitmap().getPixel(2, 2)); // the result, made from the upload
        Intent next = null;
        for (int round = 0; round < 2; round++) { // and again once the result screen has been over it
            assertEquals(style.getString(R.string.gen_btn_text_3), sv.videoRemove.getText().toString());
            assertEquals(View.VISIBLE, sv.videoRemove.getVisibility());
            TestRoute.tap(sv.videoRemove);
            next = null;
            for (int i = 0; i < 10 && next == null; i++) next = settle(style);
            assertEquals(AiSelfieResultActivity.class.getName(), next.getComponent().getClassName());
            sc.pause().stop().restart().resume();
            settle(style);
        }
        id = next.getLongExtra("projId", -1);
        assertRed(SelfieTaskManager.INSTANCE.findProject(id).getDownloadInfo().getImgPath()); // the answer, made from the upload
        // the next start (the task store's load, as MyApplication starts it) reads the task list back, hands each task
        // to its manager (the selfie one too) and publishes the list on the main thread
        java.util.List<java.util.List<?>> published = new java.util.ArrayList<>();
        androidx.lifecycle.Observer<java.util.List<com.welnolix.perfectme.bean.ai.prj.AiPrj>> got = l -> published.add(new java.util.ArrayList<>(l));
        com.welnolix.perfectme.ai.AiEvents.INSTANCE.getTaskList().observeForever(got);
        com.welnolix.perfectme.ai.AiTaskStore.INSTANCE.initialize();
        assertTrue(TestRoute.await(() -> !published.isEmpty()));
        com.welnolix.perfectme.ai.AiEvents.INSTANCE.getTaskList().removeObserver(got);
        assertTrue(published.get(0).contains(SelfieTaskManager.INSTANCE.findProject(id)));
    }

    @Test
    public void theProcessScreenPollsUntilDoneAndOpensTheResultMadeFromTheUpload() throws Exception {
        Intent next = untilNext(openProcessScreen(red()), "/upload", "/pmtextart/asubmit", "/pmtextart/stage", "/pmtextart/result",
                CENSOR); // the result passed Baidu's censor
        assertEquals(AiToonResultActivity.class.getName(), next.getComponent().getClassName());
        assertRed(ToonManager.INSTANCE.findTaskById(next.getLongExtra("projId", -1)).getResultInfo().getImgPath());

        // the result screen's save checks the stored result and shows its "saved" hint
        AiToonResultActivity shown = build(AiToonResultActivity.class, next).setup().get();
        ActivityAiToonResultBinding view = ActivityAiToonResultBinding.bind(
                ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0));
        settle(shown);
        view.menuThird.performClick();
        boolean saved = false;
        for (int i = 0; i < 100 && !saved; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
            saved = view.hintText.getVisibility() == View.VISIBLE;
        }
        assertTrue(saved);
    }

    private static final String CENSOR = "/rest/2.0/solution/v1/img_censor/v2/user_defined";

    @Test
    public void theToonResultScreenOffersTheOtherStylesAndItsPhotoPickWithACardOpensTheAlbum() throws Exception {
        settle(null); // the app's task store loads its list on start
        id = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> ToonManager.INSTANCE.createToonProject(red(), "sketch", cont));
        app.ai.queue.TaskScheduler.DefaultScheduler.cancelById(id); // its cloud task is not what this looks at
        AiToonResultActivity shown = open(AiToonResultActivity.class, h -> AiToonResultActivity.Companion.start(h, id));
        settle(shown);
        // the styles it offers: those of ai_toon/ai_toon_style_conf.json other than the project's own
        java.util.List<com.welnolix.perfectme.bean.ai.style.AiToonStyle> offered = org.robolectric.util.ReflectionHelpers.getField(
                org.robolectric.util.ReflectionHelpers.getField(shown, "adapter"), "items");
        assertEquals(java.util.Arrays.asList("anime"), offered.stream().map(s -> s.getStyleId()).collect(java.util.stream.Collectors.toList()));
        // signed in, with a card and the album's permissions: another photo is picked in the album
        app.util6.PreferenceStore.getPrefs().edit().putString("gp_user_info_id", "u1").apply();
        TestRoute.grant(android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_VIDEO,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server.cards = 1;
        ActivityAiToonResultBinding.bind(((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0)).menuSecond.performClick();
        Intent next = null;
        for (int i = 0; i < 10 && next == null; i++) next = settle(shown);
        app.util6.PreferenceStore.getPrefs().edit().remove("gp_user_info_id").apply(); // (the prefs outlive a test)
        assertEquals(com.welnolix.video.activity.AllPhotoActivity.class.getName(), next.getComponent().getClassName());
        ToonManager.INSTANCE.bindListener(ToonManager.INSTANCE.findTaskById(id), null);
    }

    @Test
    public void aTaskDeletedInTheTurnItWasCreatedMakesNoRequest() throws Exception {
        settle(null); // the app's task store loads its list on start
        id = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> ToonManager.INSTANCE.createToonProject(red(), "anime", cont));
        AiToonPrj prj = ToonManager.INSTANCE.findTaskById(id);
        // deleted as a screen's cancel asks its manager, before the main looper has started the task
        ToonManager.INSTANCE.bindListener(prj, null);
        assertNull(ToonManager.INSTANCE.findTaskById(id));
        for (int i = 0; i < 8 && !server.seen.contains("/upload"); i++) settle(null);
        // the photo never reached the stand-in, and the project stays as created: no cloud task
        assertTrue(server.seen.toString(), !server.seen.contains("/upload") && !server.seen.contains("/pmtextart/asubmit"));
        assertEquals(0, prj.getState()); // INIT
        assertNull(prj.getTaskId());
    }

    @Test
    public void anotherStyleForAToonMakesANewProjectFromItsPhoto() throws Exception {
        settle(null); // the app's task store loads its list on start
        id = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> ToonManager.INSTANCE.createToonProject(red(), "anime", cont));
        long[] made = {0};
        // as the result screen's apply of a picked style asks its manager
        ToonManager.INSTANCE.generateToon(ToonManager.INSTANCE.findTaskById(id), "sketch", n -> { made[0] = n; return kotlin.Unit.INSTANCE; });
        for (int i = 0; i < 100 && made[0] == 0; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(10); }
        assertTrue(made[0] > id);
        AiToonPrj next = ToonManager.INSTANCE.findTaskById(made[0]);
        assertEquals("sketch", next.getStyleID());
        assertRed(next.getSrcPath());
        // both deleted as a screen's delete asks, before either has a cloud task, so no later test loads them
        ToonManager.INSTANCE.bindListener(next, null);
        ToonManager.INSTANCE.bindListener(ToonManager.INSTANCE.findTaskById(id), null);
    }

    @Test
    public void aResultTheCensorRefusesFailsTheTaskAsCensored() throws Exception {
        AiToonProcessActivity process = openProcessScreen(filled(64, 48, 0xFFE0A080)); // all skin: refused
        AiToonPrj prj = ToonManager.INSTANCE.findTaskById(id);
        for (int i = 0; i < 40 && prj.getFailCode() == 0; i++) settle(process);
        assertTrue(server.seen.contains(CENSOR));
        assertEquals(-702, prj.getFailCode());
        assertTrue(prj.isCensorFailed());
        ActivityAiToonProcessBinding view = ActivityAiToonProcessBinding.bind(
                ((ViewGroup) process.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals(process.getString(R.string.ai_sketch_fail_content), view.progressText.getText().toString());
    }

    @Test
    public void aResultTheCensorAnswersWithAnErrorGoesOnToTheResultScreen() throws Exception {
        // Baidu's censor answering an error (its daily quota used up) instead of a verdict
        com.sun.net.httpserver.HttpServer censor = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        censor.createContext("/", ex -> {
            byte[] body = (ex.getRequestURI().getPath().startsWith("/oauth/") ? "{\"access_token\":\"t\",\"expires_in\":2592000}"
                    : "{\"log_id\":1,\"error_code\":17,\"error_msg\":\"Open api daily request limit reached\"}").getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        censor.start();
        TraceConfig.censorUrl = "http://127.0.0.1:" + censor.getAddress().getPort();
        try {
            Intent next = untilNext(openProcessScreen(red()), "/pmtextart/result");
            assertEquals(AiToonResultActivity.class.getName(), next.getComponent().getClassName());
            assertRed(ToonManager.INSTANCE.findTaskById(id).getResultInfo().getImgPath());
        } finally {
            censor.stop(0);
        }
    }

    @Test
    public void aToonTaskPutAsideByTheSelfieStyleScreenGoesOnOnceThatScreenCloses() throws Exception {
        settle(null); // the app's task store loads its list on start
        id = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> ToonManager.INSTANCE.createToonProject(red(), "anime", cont));
        AiToonPrj prj = ToonManager.INSTANCE.findTaskById(id);
        com.welnolix.perfectme.data.EditHistory.getInstance().setCurrentBitmap(face()); // the album's pick
        open(AiSelfieStyleActivity.class, h -> AiSelfieStyleActivity.Companion.start(h, -1, null));
        settle(null);
        screens.get(screens.size() - 1).pause().stop().destroy(); // the user leaves the selfie style screen
        for (int i = 0; i < 40 && !prj.isComplete(); i++) settle(null);
        assertTrue(server.seen.toString(), prj.isComplete());
        assertRed(prj.getResultInfo().getImgPath());
    }

    @Test
    public void aFailedTaskStaysOnTheProcessScreenWithTheServersCode() throws Exception {
        server.failCode = 500;
        AiToonProcessActivity process = openProcessScreen(red());
        AiToonPrj prj = ToonManager.INSTANCE.findTaskById(process.getIntent().getLongExtra("AI_TOON_ID", -1));
        for (int i = 0; i < 40 && prj.getFailCode() == 0; i++) settle(process);
        assertEquals(500, prj.getFailCode());
        assertTrue(server.seen.contains("/pmtextart/result"));
        ActivityAiToonProcessBinding view = ActivityAiToonProcessBinding.bind(
                ((ViewGroup) process.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals(process.getString(R.string.ai_sketch_fail_retry), view.progressText.getText().toString());
        // from the failed task the title leads to the recent tasks of ai toon
        view.titleText.performClick();
        Intent recent = settle(process);
        assertEquals(AiRecentTaskActivity.class.getName(), recent.getComponent().getClassName());
        // whose ai toon page lists the task, marked failed
        AiRecentTaskActivity list = build(AiRecentTaskActivity.class, recent).setup().visible().get();
        settle(list);
        androidx.viewpager2.widget.ViewPager2 pager = com.welnolix.perfectme.TestRoute.find(list.getWindow().getDecorView(), androidx.viewpager2.widget.ViewPager2.class);
        com.welnolix.perfectme.TestRoute.layout(pager, 1080, 1920);
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        RecyclerView rows = com.welnolix.perfectme.databinding.ViewAigcRecentTaskPagerBinding.bind(
                pages.findViewHolderForAdapterPosition(pager.getCurrentItem()).itemView).typeRv;
        java.util.List<com.welnolix.perfectme.adapter.ai.RecentTaskUiItem> tasks = ((com.welnolix.perfectme.adapter.ai.AiRecentTasksAdapter) rows.getAdapter()).getTasks();
        assertEquals(tasks.toString(), 1, tasks.stream().filter(t -> t.getCreateTime() == prj.getCreateTime() && t.getState() == 2).count());
        // the task list file, as the next start reads it: the same task, and ids go on after it
        com.welnolix.perfectme.bean.ai.AiPrjList kept = persist.AiPrjFileStore.INSTANCE.read(
                new java.io.File(com.welnolix.perfectme.ai.AiTaskStore.INSTANCE.getBaseDir(), "local_task.json"));
        assertEquals(prj, kept.getList().get(0));
        assertEquals(prj.getId() + 1, kept.getNextId());
    }

    @Test
    public void theFailedTasksRetryOffersTheAiCardsWithoutACardAndWithOneSendsTheTaskAgain() throws Exception {
        server.failCode = 500;
        AiToonProcessActivity process = openProcessScreen(red());
        AiToonPrj prj = ToonManager.INSTANCE.findTaskById(id);
        for (int i = 0; i < 40 && prj.getFailCode() == 0; i++) settle(process);
        assertEquals(500, prj.getFailCode());
        server.failCode = 0;
        View retry = ActivityAiToonProcessBinding.bind(((ViewGroup) process.findViewById(android.R.id.content)).getChildAt(0)).hintText;
        // the retry (past the function's switch) asks for the cards: none, so it offers the AI cards and sends nothing
        int sent = server.seen.size();
        TestRoute.tap(retry);
        assertTrue(TestRoute.await(() -> ShadowDialog.getLatestDialog() instanceof AiCardDialog && ShadowDialog.getLatestDialog().isShowing()));
        java.util.List<String> again = new java.util.ArrayList<>(server.seen.subList(sent, server.seen.size()));
        assertTrue(again.toString(), again.contains("/pmprocard/text-art/q") && !again.contains("/upload"));
        ShadowDialog.getLatestDialog().dismiss();
        // with a card the task is sent again, and its result opens the result screen
        server.cards = 1;
        TestRoute.tap(retry);
        assertEquals(AiToonResultActivity.class.getName(), untilNext(process).getComponent().getClassName());
        again = new java.util.ArrayList<>(server.seen.subList(sent, server.seen.size()));
        assertTrue(again.toString(), again.containsAll(java.util.Arrays.asList("/upload", "/pmtextart/asubmit", "/pmtextart/result")));
        assertRed(prj.getResultInfo().getImgPath());
    }
}
