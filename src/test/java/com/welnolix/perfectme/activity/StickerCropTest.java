package com.welnolix.perfectme.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.ParcelFileDescriptor;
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
import com.welnolix.perfectme.activity.alximageloader.SelectPhotoActivity;
import com.welnolix.perfectme.activity.edit.CollageActivity;
import com.welnolix.perfectme.activity.edit.CropActivity;
import com.welnolix.perfectme.activity.edit.EasyStickerActivity;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.editplate.adapter.FuncL1Adapter;
import com.welnolix.perfectme.editplate.adapter.FuncL3Adapter;
import com.welnolix.perfectme.util.BitmapUtil;
import com.welnolix.perfectme.view.mesh.StickerMeshView;
import com.welnolix.perfectme.view.touch.EasyStickerTouchView;

import app.storage2.AppDirs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** J7: the hub's sticker, crop and collage tools, each from the hub back to it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DupOs.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerCropTest {

    private static Intent settle(Activity a) throws InterruptedException {
        for (int i = 0; i < 20; i++) { ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS); Thread.sleep(25); }
        return shadowOf(a).getNextStartedActivity();
    }

    private static View tool(View v, int id) {
        if (v instanceof RecyclerView) {
            RecyclerView rec = (RecyclerView) v;
            RecyclerView.Adapter<?> a = rec.getAdapter();
            int at = a instanceof FuncL1Adapter ? ((FuncL1Adapter) a).indexOfId(id) : a instanceof FuncL3Adapter ? ((FuncL3Adapter) a).indexOfId(id) : -1;
            if (at >= 0) {
                rec.scrollToPosition(at);
                rec.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
                rec.layout(0, 0, 1080, 300);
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

    @Before
    public void freshProcess() {
        // the app's folders are kept in statics that outlive the previous test's application
        AppDirs.init(RuntimeEnvironment.getApplication());
    }

    private static CoreActivity hub() throws Exception {
        File photo = photo("j7.jpg", 0xFFCC8866);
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

    /** Two fingers on (cx, cy), spread from `from` to `to` pixels apart. */
    private static void pinch(View v, float cx, float cy, float from, float to) {
        MotionEvent.PointerProperties[] p = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        p[1].id = 1;
        v.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_DOWN, cx - from / 2, cy, 0));
        float[] spans = {from, (from + to) / 2, to};
        int[] actions = {MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE};
        for (int i = 0; i < 3; i++) {
            MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords();
            a.x = cx - spans[i] / 2; a.y = cy; b.x = cx + spans[i] / 2; b.y = cy;
            v.dispatchTouchEvent(MotionEvent.obtain(0, 50 + i * 10, actions[i], 2, p, new MotionEvent.PointerCoords[]{a, b}, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords();
        a.x = cx - to / 2; a.y = cy; b.x = cx + to / 2; b.y = cy;
        v.dispatchTouchEvent(MotionEvent.obtain(0, 80, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, p, new MotionEvent.PointerCoords[]{a, b}, 0, 0, 1, 1, 0, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 90, MotionEvent.ACTION_UP, cx - to / 2, cy, 0));
    }

    private static final java.util.List<String> seen = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** The config CDN's stand-in: every file is a small opaque placeholder image. */
    private static void cdn() throws Exception {
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        Bitmap img = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        img.eraseColor(0xFF2255EE);
        img.compress(Bitmap.CompressFormat.PNG, 100, png);
        server.createContext("/", x -> {
            seen.add(x.getRequestURI().getPath());
            x.sendResponseHeaders(200, png.size());
            x.getResponseBody().write(png.toByteArray());
            x.close();
        });
        server.start();
        app.device2.EncryptUtil.cdnBaseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Test
    public void aStickerIsPlacedMovedAndScaledThenDoneBackToTheHub() throws Exception {
        cdn();
        CoreActivity hub = hub();
        tool(hub.binding.corePlate, 12).performClick();
        Intent next = settle(hub);
        assertEquals(EasyStickerActivity.class.getName(), next.getComponent().getClassName());
        EasyStickerActivity stickers = Robolectric.buildActivity(EasyStickerActivity.class, next).setup().visible().windowFocusChanged(true).get();
        settle(stickers);
        RecyclerView list = stickers.findViewById(R.id.rv_sticker);
        assertTrue(list.getAdapter().getItemCount() > 0);   // the first tab of resource/sticker2.json
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 300);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image).performClick();
        for (int i = 0; i < 10; i++) settle(stickers);
        assertTrue(seen.contains("/encrypt/sticker/sticker_1.webp"));   // the sticker's image, fetched from the CDN setting
        EasyStickerTouchView touch = stickers.findViewById(R.id.touch_view3);
        StickerMeshView placed = touch.selectedMesh;
        assertEquals("sticker_1.png", placed.resourcePath);
        assertNotNull(placed.verts);   // laid out on the photo
        float x0 = placed.offsetX, y0 = placed.offsetY, s0 = placed.scale;

        // one finger drags it from its middle, then two fingers spread it to twice their distance
        float cx = placed.getVertex(1, 1).x, cy = placed.getVertex(1, 1).y;
        touch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx, cy, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, cx + 15, cy + 10, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, cx + 30, cy + 20, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, cx + 30, cy + 20, 0));
        settle(stickers);
        assertEquals(x0 + 30, placed.offsetX, 0.5f);
        assertEquals(y0 + 20, placed.offsetY, 0.5f);
        pinch(touch, cx + 30, cy + 20, 20, 40);
        settle(stickers);
        assertEquals(2 * s0, placed.scale, 0.01f);

        stickers.findViewById(R.id.iv_done).performClick();
        for (int i = 0; i < 5; i++) settle(stickers);
        assertTrue(stickers.isFinishing());
        assertEquals(1, PageCache.getInstance().stepCounts[12]);
        assertEquals(1, PageCache.getInstance().getUndoList().size());
        Bitmap result = PageCache.getInstance().getBitmap();
        assertEquals(64, result.getWidth());
        int blue = 0;   // the placeholder sticker's blue, drawn onto the orange photo
        for (int y = 0; y < result.getHeight(); y++) for (int x = 0; x < result.getWidth(); x++) if (Color.blue(result.getPixel(x, y)) > 200) blue++;
        assertTrue(blue > 0);
    }

    @Test
    public void aCropRatioIsAppliedAndDoneBackToTheHub() throws Exception {
        CoreActivity hub = hub();
        tool(hub.binding.corePlate, 7).performClick();
        Intent next = settle(hub);
        assertEquals(CropActivity.class.getName(), next.getComponent().getClassName());
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, next).setup().visible().windowFocusChanged(true).get();
        settle(crop);
        crop.findViewById(R.id.select_ratio_icon1).performClick();   // 1:1
        settle(crop);
        crop.findViewById(R.id.iv_done).performClick();
        settle(crop);
        assertTrue(crop.isFinishing());
        Bitmap cropped = PageCache.getInstance().getBitmap();
        assertEquals(48, cropped.getWidth());   // the 64x48 photo's centre square, to the code's pixel rounding
        assertTrue(Math.abs(cropped.getHeight() - 48) <= 1);
        assertEquals(1, PageCache.getInstance().getUndoList().size());
        assertEquals(1, PageCache.getInstance().stepCounts[10]);
    }

    @Test
    public void twoPickedPhotosMakeACollageThatSaves() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        TwoPhotoStore.photos = new File[]{photo("a.jpg", 0xFFEE2222), photo("b.jpg", 0xFF22EE22)};
        Robolectric.setupContentProvider(TwoPhotoStore.class, "media");
        CoreActivity hub = hub();
        tool(hub.binding.corePlate, 14).performClick();
        Intent next = settle(hub);
        assertEquals(SelectPhotoActivity.class.getName(), next.getComponent().getClassName());
        SelectPhotoActivity picker = Robolectric.buildActivity(SelectPhotoActivity.class, next).setup().visible().get();
        RecyclerView grid = picker.findViewById(R.id.recyclerview);
        for (int i = 0; i < 40 && grid.getChildCount() < 2; i++) settle(picker);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        settle(picker);
        picker.findViewById(R.id.tv_done).performClick();
        next = settle(picker);
        assertEquals(CollageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getStringArrayListExtra("photos").size());
        CollageActivity collage = Robolectric.buildActivity(CollageActivity.class, next).setup().visible().windowFocusChanged(true).get();
        for (int i = 0; i < 5; i++) settle(collage);
        ViewGroup bottom = collage.findViewById(R.id.layout_bottom_clip), top = collage.findViewById(R.id.layout_top_clip);
        assertEquals(2, bottom.getChildCount() + top.getChildCount());   // the first two-photo poster holds both photos
        collage.findViewById(R.id.iv_done).performClick();
        next = null;
        for (int i = 0; i < 40 && next == null; i++) next = settle(collage);
        assertEquals(SaveActivity.class.getName(), next.getComponent().getClassName());
        File[] saved = new File(BitmapUtil.albumDirPath).listFiles((d, n) -> n.endsWith(".jpg"));
        assertEquals(1, saved.length);
        assertNotNull(android.graphics.BitmapFactory.decodeFile(saved[0].getPath()));
    }

    private static File photo(String name, int color) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) { bmp.compress(Bitmap.CompressFormat.JPEG, 95, out); }
        return f;
    }

    /** The device's media store as the picker queries it, holding two photos. */
    public static class TwoPhotoStore extends StartRouteTest.OnePhotoStore {
        static File[] photos;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            for (int n = 0; n < photos.length; n++) {
                java.util.Map<String, Object> v = java.util.Map.of("_id", n + 1, "_data", photos[n].getAbsolutePath(),
                        "mime_type", "image/jpeg", "width", 64, "height", 48, "_size", photos[n].length());
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) row[i] = v.getOrDefault(projection[i], 0);
                c.addRow(row);
            }
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(photos[Integer.parseInt(uri.getLastPathSegment()) - 1], ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }
}
