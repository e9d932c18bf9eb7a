/*
 * Follows a user from the launcher through SplashActivity, the intro screen, MainActivity, the
 * album (AllPhotoActivity) and the editor hub (CoreActivity), checking which screen each step
 * starts. OnePhotoStore is registered under the media store's authority, so the album's queries
 * see exactly one photo, whose 64 x 48 size the hub must then show. The phone-size walk sends real
 * down and up events through the window with touch(), and assertControls walks each screen's view
 * tree to check that every clickable view has a size and lies in the window. Further tests cover
 * home's items and top banner, a launch over the running app and a shared uri that cannot be
 * decoded.
 */
package com.welnolix.perfectme.activity;

import static com.welnolix.perfectme.TestRoute.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.welnolix.perfectme.DupOs;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.ai.func.AiFuncActivity;
import com.welnolix.perfectme.activity.path.SavePathActivity;
import com.welnolix.perfectme.activity.pro.UpgradeProActivity;
import com.welnolix.perfectme.activity.splash.SplashVideoActivity;
import com.welnolix.perfectme.camera.CameraActivity;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.manager.MainConfigManager;
import com.welnolix.perfectme.theme.ThemeActivity;
import com.welnolix.video.activity.AllPhotoActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import database.DatabaseRunner;
import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** J1: the launcher, the home screen, the album and the editor hub, as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DupOs.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRouteTest {

    @Test
    public void firstLaunchGoesThroughTheIntroToHomeWhosePlusOpensTheAlbum() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants the media, storage and camera permissions up front, so the route runs with them
        // already held.
        grant(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The same launch intent the launcher would send for this package.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Splash routes once it has window focus, given here by a direct call.
        splash.onWindowFocusChanged(true);
        Intent next = started(splash);
        assertEquals(SplashVideoActivity.class.getName(), next.getComponent().getClassName());

        SplashVideoActivity intro = Robolectric.buildActivity(SplashVideoActivity.class, next).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) intro.findViewById(android.R.id.content)).getChildAt(0);
        // The first child of the intro's content root is the control that moves on to home.
        root.getChildAt(0).performClick();
        next = started(intro);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // the video detection cache's database opens on this route too (AppContext is set where the app starts)
        CountDownLatch read = new CountDownLatch(1);
        DatabaseRunner.execute(db -> { db.faceDao().getAll(); read.countDown(); return Unit.INSTANCE; });
        assertTrue(read.await(20, TimeUnit.SECONDS));
        // the function list is read from main/config
        assertTrue(await(() -> ((RecyclerView) home.findViewById(R.id.main_recycler)).getAdapter().getItemCount() > 0));
        home.findViewById(R.id.icon_import).performClick();
        next = started(home);
        assertEquals(AllPhotoActivity.class.getName(), next.getComponent().getClassName());

        // The static photo must be set before the provider is registered; "media" is the media
        // store's authority, so the album's queries reach OnePhotoStore.
        OnePhotoStore.photo = photo("album.jpg", 0xFFCC8866);
        Robolectric.setupContentProvider(OnePhotoStore.class, "media");
        AllPhotoActivity album = Robolectric.buildActivity(AllPhotoActivity.class, next).setup().visible().get();
        RecyclerView photos = album.findViewById(R.id.ps_recycler_view);
        await(() -> photos.getChildCount() > 0);
        // first the presets of its function (home's "+" is ModelManager's "all" group: face1, reshape1, face2), each
        // showing its picture that ships (assets/preset, one skin-toned oval), then the camera and the album's photo
        int cell = 0, presets = 0;
        while (photos.getAdapter().getItemViewType(cell) != R.layout.item_photo) cell++;
        // Counts the run of consecutive photo cells, which are the function's presets, and checks
        // each preset's image.
        for (; photos.getAdapter().getItemViewType(cell) == R.layout.item_photo; cell++, presets++) {
            ImageView preset = row(photos, cell).findViewById(R.id.iv_photo);
            // Preset images load asynchronously, so await polls until a bitmap drawable is set.
            assertTrue(await(() -> preset.getDrawable() instanceof BitmapDrawable));
            Bitmap shown = ((BitmapDrawable) preset.getDrawable()).getBitmap();
            // The centre pixel's red channel must be within 8 of 0xE0.
            assertEquals(0xE0, Color.red(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)), 8);
        }
        assertEquals(3, presets);
        while (photos.getAdapter().getItemViewType(cell) != R.layout.item_photo) cell++;
        row(photos, cell).performClick();
        next = started(album);
        assertEquals(CoreActivity.class.getName(), next.getComponent().getClassName());
        assertHubShowsThePhoto(next);
    }

    @Test
    public void eachHomeItemOpensItsScreen() throws Exception {
        MainActivity home = home();
        // home's lists (main/config main_top_banner.json, main_groups_v3.json): an item for each key home routes
        Object[][] items = {{"Camera", CameraActivity.class}, {"AI_STUDIO", AiFuncActivity.class},
                {"AI_PROFILE", AiFuncActivity.class}, {"AI_TOON", AiFuncActivity.class}, {"AI_BODY", AiFuncActivity.class},
                {"AI_SELFIE", AiFuncActivity.class}, {"AI_HAIR", AiFuncActivity.class}, {"AI_CLOTHES", AiFuncActivity.class},
                {"Theme", ThemeActivity.class}, {"FuncPage", FuncDetailActivity.class}, {"Pro", UpgradeProActivity.class},
                {"Summer", SummerActivity.class}, {"Halloween", HalloweenThemeActivity.class}};
        // Each key must exist as a home cell, open the listed screen, and the key names the
        // failing item in the assertion messages.
        for (Object[] item : items) {
            View cell = homeItem(home, (String) item[0]);
            assertNotNull((String) item[0], cell);
            tap(cell);
            Intent next = started(home);
            assertEquals((String) item[0], ((Class<?>) item[1]).getName(), next.getComponent().getClassName());
            // AI_STUDIO is also built to check that its screen does not close itself at once.
            if ("AI_STUDIO".equals(item[0])) {
                assertFalse(Robolectric.buildActivity(AiFuncActivity.class, next).setup().get().isFinishing());
            }
        }
    }

    @Test
    public void homeLaysItsFirstGroupItemOutInTheWindowBelowTheTopView() throws Exception {
        MainActivity home = home();   // at Robolectric's default screen, as the start command shows it
        RecyclerView groups = home.findViewById(R.id.main_recycler);
        View[] item = new View[1];
        assertTrue(await(() -> {
            // Polled, because the nested list of the first group lays its cells out only after the
            // outer list has laid it out.
            RecyclerView.ViewHolder first = groups.findViewHolderForAdapterPosition(1);   // row 0 is the header
            item[0] = first == null ? null : ((RecyclerView) first.itemView.findViewById(R.id.item_rv)).getChildAt(0);
            return item[0] != null && item[0].getWidth() > 0 && item[0].getHeight() > 0;
        }));
        // The window is the decor view's own size, starting at 0, 0.
        Rect window = new Rect(0, 0, home.getWindow().getDecorView().getWidth(), home.getWindow().getDecorView().getHeight());
        Rect shown = inWindow(item[0]);
        // Here the whole item must lie in the window, a stricter check than assertInWindow's,
        // which tests only the centre.
        assertTrue(shown + " in " + window, window.contains(shown));
        assertFalse(shown + " under the top view", Rect.intersects(shown, inWindow(home.findViewById(R.id.top_view))));
    }

    /**
     * On a phone of 360 x 740 dp, from the launcher by touches at the controls' centres: each screen on the way shows
     * every control it listens to in the window and not 0 px, and a touch on a control reaches it (its screen opens).
     */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aWalkFromTheStartOnAPhoneReachesEachControlByTouch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        grant(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        splash.onWindowFocusChanged(true);
        // show builds the screen from the intent splash started.
        SplashVideoActivity intro = show(started(splash), SplashVideoActivity.class, false);
        View start = ((ViewGroup) ((ViewGroup) intro.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // A real touch on the intro's start control, not performClick, so the window's hit testing
        // must deliver it.
        MainActivity home = show(touch(intro, start), MainActivity.class, false);
        RecyclerView functions = home.findViewById(R.id.second_recycler);
        assertTrue(await(() -> functions.getChildCount() > 0));
        assertControls(home);
        View top = home.findViewById(R.id.top_view);   // its settings and Pro buttons

        // The settings and Pro buttons are touched on the same home instance, since none of these
        // screens closes home.
        SettingActivity settings = show(touch(home, top.findViewById(R.id.fourth_image_2)), SettingActivity.class, false);
        assertControls(settings);
        // Only the started screen is checked; SavePathActivity itself is not built.
        assertEquals(SavePathActivity.class.getName(), touch(settings, settings.findViewById(R.id.ll_save_to)).getComponent().getClassName());
        assertControls(show(touch(home, top.findViewById(R.id.image)), UpgradeProActivity.class, false));

        OnePhotoStore.photo = photo("album.jpg", 0xFFCC8866);
        Robolectric.setupContentProvider(OnePhotoStore.class, "media");
        AllPhotoActivity album = show(touch(home, home.findViewById(R.id.icon_import)), AllPhotoActivity.class, false);
        RecyclerView photos = album.findViewById(R.id.ps_recycler_view);
        assertTrue(await(() -> photos.getChildCount() > 0));
        assertControls(album);
        // The last cell is the album's photo; the list may need scrolling at this screen size
        // before it exists.
        int cell = photos.getAdapter().getItemCount() - 1;   // the album's photo, after the presets and the camera
        photos.scrollToPosition(cell);
        // Scrolling lays out asynchronously, so await polls until the last cell has a view holder.
        assertTrue(await(() -> photos.findViewHolderForAdapterPosition(photos.getAdapter().getItemCount() - 1) != null));
        CoreActivity hub = show(touch(album, photos.findViewHolderForAdapterPosition(cell).itemView), CoreActivity.class, false);
        assertControls(hub);
        // After all the other screens, home's first function cell must still take a touch and
        // start a screen.
        assertNotNull(touch(home, functions.getChildAt(0)));
    }

    /** Every shown view of the screen with a click listener, outside scrolling lists, is not 0 px and lies in the window. */
    private static void assertControls(android.app.Activity screen) throws InterruptedException {
        // Lets pending layout and posted work run, so sizes and visibility are final before the
        // views are measured.
        idle();
        View decor = screen.getWindow().getDecorView();
        // A stack of views to visit, starting from the decor view, so the walk covers the whole
        // window.
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>(java.util.List.of(decor));
        while (!views.isEmpty()) {
            View v = views.pop();
            // Skips hidden views and scrolling containers together with everything inside them,
            // since those children may lie outside the window by design.
            if (!v.isShown() || v instanceof RecyclerView || v instanceof android.widget.ScrollView
                    || v instanceof androidx.core.widget.NestedScrollView || v instanceof android.widget.HorizontalScrollView) continue;
            if (v.hasOnClickListeners()) assertInWindow(screen, v);
            // Pushes every child of a view group; a view that is not a group adds nothing.
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) views.push(((ViewGroup) v).getChildAt(i));
        }
    }

    private static void assertInWindow(android.app.Activity screen, View v) {
        // The view's bounds in window coordinates, tested against a window rect of the decor
        // view's size.
        Rect r = inWindow(v), window = new Rect(0, 0, screen.getWindow().getDecorView().getWidth(), screen.getWindow().getDecorView().getHeight());
        // Names the view by its resource entry name when it has an id, else by its class, for the
        // failure messages.
        String name = screen.getClass().getSimpleName() + " " + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : v.getClass().getSimpleName()) + " at " + r;
        // A view with zero width or height fails as 0 px.
        assertFalse(name + ": 0 px", r.isEmpty());
        // Only the centre has to lie in the window, since that is where touch() puts the finger.
        assertTrue(name + ": off the screen", window.contains(r.centerX(), r.centerY()));
    }

    /** A finger down and up at the control's centre, through the window; the screen that opens. */
    private static Intent touch(android.app.Activity screen, View v) throws InterruptedException {
        // Fails before touching if the control has no size or lies off the window.
        assertInWindow(screen, v);
        Rect r = inWindow(v);
        Thread.sleep(600);   // the app drops a tap that comes too soon after the last one
        long t = android.os.SystemClock.uptimeMillis();
        View decor = screen.getWindow().getDecorView();
        // Down at time t and up 50 ms later at the same point, dispatched to the decor view, so
        // the view under that point gets the tap, which may not be v if another view covers it.
        decor.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0));
        decor.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, r.exactCenterX(), r.exactCenterY(), 0));
        // The screen the tap started, or null if it started nothing.
        return started(screen);
    }

    /**
     * Bounds from getLocationInWindow plus the view's width and height.
     */
    private static Rect inWindow(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
    }

    @Test
    public void aTopBannerOfTwoItemsPagesAndATapOnEachOpensItsScreen() throws Exception {
        // the top banner as a config update leaves it (files/main_top_banner.json, read over the one that ships): two items
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "main_top_banner.json").toPath(), ("["
                + "{\"id\": \"banner_edit\", \"func\": \"Edit\", \"resType\": \"image\", \"res\": \"banner_edit.webp\"},"
                + "{\"id\": \"banner_camera\", \"func\": \"Camera\", \"resType\": \"image\", \"res\": \"banner_9_en.webp\"}]").getBytes());
        // Clears the stored items, so home reads the file written above.
        MainConfigManager.getInstance().saveTopItems(null);   // not yet read in this run
        MainActivity home = home();
        // A first layout so the pager can measure itself, and another after its adapter has two
        // items so its pages exist.
        layout(home.getWindow().getDecorView(), 1080, 1920);
        ViewPager2 pager = home.findViewById(R.id.pager);
        assertTrue(await(() -> pager.getAdapter().getItemCount() > 1));
        layout(home.getWindow().getDecorView(), 1080, 1920);
        assertEquals(1080, pager.getWidth());
        Class<?>[] opens = {AllPhotoActivity.class, CameraActivity.class};
        int[] art = {0xFF3070C0, 0xFFC06020};   // assets main/display: banner_edit.webp, banner_9_en.webp
        for (int i = 0; i < 2; i++) {
            // Child 0 of a ViewPager2 is its inner RecyclerView; the page shown is the view holder
            // at the current item.
            View page = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(pager.getCurrentItem()).itemView;
            ImageView image = page.findViewById(R.id.image);
            assertTrue(await(() -> image.getDrawable() instanceof BitmapDrawable));
            // Pixel 1, 1 of the loaded bitmap identifies which banner image is shown.
            assertEquals(art[i], ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(1, 1));
            tap(page);
            assertEquals(opens[i].getName(), started(home).getComponent().getClassName());
            pager.setCurrentItem(pager.getCurrentItem() + 1, false);   // a swipe to the next page
            layout(home.getWindow().getDecorView(), 1080, 1920);
        }
        // Clears the stored items again, so later tests read the banner config afresh.
        MainConfigManager.getInstance().saveTopItems(null);
    }

    @Test
    public void aLaunchOverTheRunningAppClosesWithoutRouting() throws Exception {
        // Only created, so that setIsTaskRoot(false) is set before start and resume run.
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).create();
        shadowOf(c.get()).setIsTaskRoot(false);
        c.start().resume().get().onWindowFocusChanged(true);
        // settle returns null when splash started nothing.
        assertNull(settle(c.get()));
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void aSharedUriThatCannotBeDecodedShowsItsToastAndCloses() throws Exception {
        // The file is never created, so the uri cannot be decoded.
        Uri missing = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.jpg"));
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, missing);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, share).setup().get();
        splash.onWindowFocusChanged(true);
        // Each poll also asserts that nothing was started, until splash finishes.
        await(() -> { assertNull(shadowOf(splash).getNextStartedActivity()); return splash.isFinishing(); });
        assertTrue(splash.isFinishing());
        // The toast text is compared exactly as the app shows it.
        assertEquals("Photo not find", ShadowToast.getTextOfLatestToast());
    }

    /** The device's media store as the album queries it, holding one photo. */
    public static class OnePhotoStore extends ContentProvider {
        /**
         * Static, so the instance Robolectric creates reads what the test set before registering
         * the provider.
         */
        static File photo;
        static String mime = "image/jpeg";

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has exactly the columns the caller asked for, in the caller's order, and
            // always one row.
            MatrixCursor c = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case "_id": row[i] = 1; break;
                    case "_data": row[i] = photo.getAbsolutePath(); break;
                    case "mime_type": row[i] = mime; break;
                    // The photo is reported as 64 x 48, the size assertHubShowsThePhoto expects on
                    // the hub.
                    case "width": row[i] = 64; break;
                    case "height": row[i] = 48; break;
                    case "_size": row[i] = photo.length(); break;
                    // Columns the store does not know are given 0.
                    default: row[i] = 0;
                }
            }
            c.addRow(row);
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Each open returns a new read-only descriptor on the photo file.
            return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return mime; }
        /**
         * Writes are ignored: insert returns null, delete and update return 0.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static void assertHubShowsThePhoto(Intent toHub) throws Exception {
        CoreActivity hub = Robolectric.buildActivity(CoreActivity.class, toHub).setup().get();
        // a hub that fails to set up goes back home
        assertFalse(hub.isFinishing());
        // settle returns null when the hub started nothing on arrival.
        assertNull(settle(hub));
        // The hub's page bitmap must be 64 x 48.
        Bitmap shown = PageCache.getInstance().getBitmap();
        assertEquals(64, shown.getWidth());
        assertEquals(48, shown.getHeight());
    }

    @Test
    public void anImageSharedInOpensTheEditorHub() throws Exception {
        Intent next = toHub(photo("shared.jpg", 0xFFCC8866));
        assertEquals(CoreActivity.class.getName(), next.getComponent().getClassName());
        assertHubShowsThePhoto(next);
    }
}
