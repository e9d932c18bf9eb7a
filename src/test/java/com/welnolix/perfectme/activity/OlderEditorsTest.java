/*
 * Starts each older face editor directly on EditManager's current bitmap and checks its main
 * behaviour. The shared edit() method walks a mesh editor through face detection, one weight-bar
 * drag, undo, redo and done. The other tests cover the face screen's smooth, cleanser and dress-up
 * tabs, the filter screen's download, overlay and gallery write, and marking a face by hand when
 * none is found. Static state such as EditManager's bitmap, DataManager's lists, NetworkUtil.HOST,
 * TraceConfig.censorUrl, FaceDetectUtil's landmark and ModelPaths.currentPath is set before the
 * screen is built. The added catalogue entries and censorUrl are put back in finally blocks.
 */
package com.welnolix.perfectme.activity;

import static com.welnolix.perfectme.TestRoute.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.idl.facesdk.FaceInfo;
import com.welnolix.perfectme.DupOs;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.edit.BaseEditActivity;
import com.welnolix.perfectme.activity.edit.EyesActivity;
import com.welnolix.perfectme.activity.edit.FaceActivity;
import com.welnolix.perfectme.activity.edit.FilterActivity;
import com.welnolix.perfectme.activity.edit.LipActivity;
import com.welnolix.perfectme.activity.edit.NoseActivity;
import com.welnolix.perfectme.data.Category;
import com.welnolix.perfectme.data.DataManager;
import com.welnolix.perfectme.data.EditManager;
import com.welnolix.perfectme.data.StickerFilter;
import com.welnolix.perfectme.facedetect.FaceDetectUtil;
import com.welnolix.perfectme.util.NetworkUtil;
import com.welnolix.perfectme.view.mesh.TargetMeshView;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import app.config.TraceConfig;
import app.util6.ModelPaths;
import app.standin.CloudStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The older face editors (eyes, lips, nose). No route opens them, so each is started directly on
 * the picture being edited (EditManager's current bitmap, a photo with a skin-toned face): the face is
 * found on first focus, a drag of the weight bar warps the mesh as one undo step, undo puts the mesh
 * back, and done makes the warped picture the current one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DupOs.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OlderEditorsTest {

    @Test
    public void eyes() throws Exception {
        edit(EyesActivity.class);
    }

    @Test
    public void lips() throws Exception {
        edit(LipActivity.class);
    }

    @Test
    public void nose() throws Exception {
        edit(NoseActivity.class);
    }

    @Test
    public void faceSlim() throws Exception {
        // FaceActivity goes through the same mesh steps as the single-part editors.
        edit(FaceActivity.class);
    }

    /** Face screen, smooth tab: the skin is smoothed and brightened off the main thread and the mesh shows the result. */
    @Test
    public void faceSmooth() throws Exception {
        // face(true) gives the photo with a face; the decoded bitmap is both the screen's input
        // and the reference for the pixel checks.
        Bitmap photo = BitmapFactory.decodeFile(face(true).getPath());
        EditManager.getInstance().setCurBitmap(photo);
        FaceActivity screen = Robolectric.buildActivity(FaceActivity.class).setup().visible().get();
        TargetMeshView mesh = screen.findViewById(R.id.mesh_view);
        // The reference is kept before the tap, and smoothing counts as done once the mesh holds a
        // different bitmap object.
        Bitmap shown = mesh.bitmap;
        tap(screen.findViewById(R.id.btn_smooth));
        assertTrue(await(() -> mesh.bitmap != shown));
        int x = photo.getWidth() / 2, y = photo.getHeight() / 2;
        // The centre pixel, which lies on the face, must differ; the matching width shows the
        // result is the whole picture and not a crop.
        assertTrue(mesh.bitmap.getPixel(x, y) != photo.getPixel(x, y));
        assertEquals(photo.getWidth(), mesh.bitmap.getWidth());
    }

    /** Face screen, cleanser tab: a tap at the face's edge blends that spot toward its surroundings, and the stroke ends. */
    @Test
    public void faceCleanser() throws Exception {
        Bitmap photo = BitmapFactory.decodeFile(face(true).getPath());
        EditManager.getInstance().setCurBitmap(photo);
        FaceActivity screen = Robolectric.buildActivity(FaceActivity.class).setup().visible().get();
        TargetMeshView mesh = screen.findViewById(R.id.mesh_view);
        // The bounds width equals the picture width with zero tolerance, so the view and the
        // picture share one horizontal scale.
        assertEquals(photo.getWidth(), mesh.boundsRight - mesh.boundsLeft, 0f);   // the picture's bounds, through which the cleanser maps a touch
        tap(screen.findViewById(R.id.btn_cleanser));
        Bitmap shown = mesh.bitmap;
        // A one-step drag with the same start and end acts as a single tap at (30,75).
        drag(screen.findViewById(R.id.CleanserTouchView), 30, 75, 30, 75, 1);
        assertTrue(mesh.bitmap != shown);
        assertTrue(mesh.bitmap.getPixel(30, 75) != photo.getPixel(30, 75));
        assertEquals(photo.getPixel(100, 150), mesh.bitmap.getPixel(100, 150));   // away from the spot nothing changes
    }

    /** Face screen, dress-up tab: the shipped dress-up category (typeId 13) is a tab and lists its item. */
    @Test
    public void faceDressUp() throws Exception {
        // The category list is loaded at app start, so the test waits for typeId 13 to be in it
        // before building the screen.
        assertTrue(await(() -> DataManager.getInstance().categoryList.stream().anyMatch(c -> c.typeId == 13)));
        EditManager.getInstance().setCurBitmap(BitmapFactory.decodeFile(face(true).getPath()));
        FaceActivity screen = Robolectric.buildActivity(FaceActivity.class).setup().visible().get();
        tap(screen.findViewById(R.id.btn_dressup));
        ViewGroup tabs = screen.findViewById(R.id.tab_list);
        assertEquals(1, tabs.getChildCount());
        assertNotNull(((ImageView) tabs.getChildAt(0).findViewById(R.id.image)).getDrawable());   // its icon (sticker_tab/)
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.sticker_list)).getAdapter().getItemCount());
    }

    /**
     * Filter screen (a CPU picker over the catalogue's filters): a tapped filter not yet stored downloads from the CDN
     * (its stand-in, through Volley), is laid over the picture, done stores it.
     */
    @Test
    public void filter() throws Exception {
        Bitmap photo = BitmapFactory.decodeFile(face(true).getPath());
        EditManager.getInstance().setCurBitmap(photo);
        DataManager data = DataManager.getInstance();
        // the app's start loaded the four store lists that ship (store/*.json)
        assertTrue(await(() -> data.categoryList.stream().map(c -> c.shopCategory).collect(Collectors.toSet()).containsAll(List.of("body", "tattoo", "filter", "sticker"))));
        // The added category takes the list's current size as its id.
        Category pack = new Category(data.categoryList.size(), "Filter", false, "Warm");
        pack.shopCategory = "filter";
        // The sticker's id is the category id times 1000; f_warm.png is not stored yet, so the tap
        // has to download it.
        StickerFilter warm = new StickerFilter(pack.id, pack.id * 1000, "warm", "f_warm.png", "", false);
        data.categoryList.add(pack);
        data.stickers.add(warm);
        NetworkUtil.HOST = cdn().url() + "as/config/perfectme/sticker/";   // stubs/cdn holds f_warm.png, a half-clear orange
        try {
            // currentPath is cleared so the later wait proves that done wrote a new gallery entry.
            ModelPaths.currentPath = null;
            FilterActivity screen = Robolectric.buildActivity(FilterActivity.class).setup().visible().get();
            ImageView picture = screen.findViewById(R.id.picture);
            tap(row(screen.findViewById(R.id.sticker_list), 1));   // after the shipped store's filter
            assertTrue(await(() -> ((BitmapDrawable) picture.getDrawable()).getBitmap() != photo));
            assertTrue(RuntimeEnvironment.getApplication().getFileStreamPath("f_warm.png").isFile());   // stored for next time
            Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
            int p = photo.getPixel(5, 5), q = shown.getPixel(5, 5);   // the picture shows the filtered copy: half orange over it
            // Half-clear orange over the photo pixel p averages each channel: red (0xFF+r)/2,
            // green (0x88+g)/2 and blue (0+b)/2, each within 3.
            assertEquals((0xFF + Color.red(p)) / 2, Color.red(q), 3);
            assertEquals((0x88 + Color.green(p)) / 2, Color.green(q), 3);
            assertEquals(Color.blue(p) / 2, Color.blue(q), 3);
            assertEquals(photo.getWidth(), shown.getWidth());
            tap(screen.findViewById(R.id.iv_done));
            assertTrue(screen.isFinishing());
            // The identity check shows done hands over the very bitmap that was shown, not a copy.
            assertTrue(EditManager.getInstance().getCurBitmap() == shown);
            assertTrue(await(() -> ModelPaths.currentPath != null && ModelPaths.getCurrentModel() != null));   // and written to the gallery (path, then model)
            assertEquals(shown.getWidth(), ModelPaths.getCurrentModel().width);
        } finally {
            // The added category and sticker are removed so the shared lists return to what the
            // app loaded.
            data.categoryList.remove(pack);
            data.stickers.remove(warm);
        }
    }

    /** No face on the picture: the user marks the face by hand and Baidu's online face API (the stand-in) finds it. */
    @Test
    public void eyesFaceFoundOnline() throws Exception {
        CloudStandIn server = new CloudStandIn();
        // censorUrl is pointed at the local server, and the saved value is restored in finally.
        String host = TraceConfig.censorUrl;
        TraceConfig.censorUrl = server.url();
        try {
            // Clearing the landmark makes sure that a landmark read later comes from the online
            // step and not from an earlier test.
            FaceDetectUtil.getInstance().setLandmark(null);
            // face(false) gives the photo without a face, so local detection leaves the manual
            // panel showing.
            EditManager.getInstance().setCurBitmap(BitmapFactory.decodeFile(face(false).getPath()));
            EyesActivity screen = Robolectric.buildActivity(EyesActivity.class).setup().visible().get();
            screen.onWindowFocusChanged(true);
            View panel = screen.findViewById(R.id.rl_detect_online);
            assertTrue(await(() -> panel.getVisibility() == View.VISIBLE));
            View touch = screen.findViewById(R.id.touch_view);
            drag(touch, 60, 60, 60, 60, 1);   // on the face (the picture's middle as the mesh shows it)
            tap(screen.findViewById(R.id.tv_detect));
            assertTrue(await(() -> panel.getVisibility() == View.GONE));
            assertTrue(server.seen.contains("/rest/2.0/face/v1/detect"));
            assertEquals(144, FaceDetectUtil.getInstance().getLandmark().length);
        } finally {
            TraceConfig.censorUrl = host;
            server.stop();
        }
    }

    /**
     * Shared walk for the mesh editors. The weight bar is dragged from its middle to 80% of its
     * width in three steps, then undo, redo and done are checked, ending with a pixel check on the
     * result.
     */
    private static void edit(Class<? extends BaseEditActivity> type) throws Exception {
        Bitmap photo = BitmapFactory.decodeFile(face(true).getPath());
        EditManager.getInstance().setCurBitmap(photo);
        BaseEditActivity screen = Robolectric.buildActivity(type).setup().visible().get();
        TargetMeshView mesh = screen.findViewById(R.id.mesh_view);
        View touch = screen.findViewById(R.id.touch_view);
        screen.onWindowFocusChanged(true);
        // the face is found on the picture (the face SDK stand-in) and handed to the touch view
        assertTrue(await(() -> faceOf(touch) != null));
        // The vertices are cloned so that changes made in place to verts cannot alter the
        // baseline.
        float[] before = mesh.verts.clone();
        assertFalse(mesh.canUndo());

        View bar = screen.findViewById(R.id.weight_bar);
        drag(bar, bar.getWidth() / 2f, bar.getHeight() / 2f, bar.getWidth() * 0.8f, bar.getHeight() / 2f, 3);
        assertEquals(1, mesh.undoStack.size());   // the drag is one undo step
        assertFalse(Arrays.equals(before, mesh.verts));   // and the face part of the mesh moved
        assertTrue(screen.findViewById(R.id.iv_undo).isEnabled());

        tap(screen.findViewById(R.id.iv_undo));
        // Undo restores the vertices exactly, with zero tolerance.
        assertArrayEquals(before, mesh.verts, 0f);
        assertTrue(mesh.canRedo());
        tap(screen.findViewById(R.id.iv_redo));
        assertFalse(Arrays.equals(before, mesh.verts));

        tap(screen.findViewById(R.id.iv_done));
        assertTrue(screen.isFinishing());
        Bitmap edited = EditManager.getInstance().getCurBitmap();
        assertNotNull(edited);
        // Done yields a new bitmap, not the input, at the same width.
        assertTrue(edited != photo);
        assertEquals(photo.getWidth(), edited.getWidth());
        assertEquals(photo.getPixel(60, 155), edited.getPixel(60, 155));   // the grid spans the whole picture, down to its bottom rows
    }

    /**
     * Reads the public faceInfos field through reflection because touch is typed only as View; a
     * missing field becomes an AssertionError, so the test fails rather than erroring out.
     */
    private static FaceInfo faceOf(View touch) {
        try {
            return (FaceInfo) touch.getClass().getField("faceInfos").get(touch);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
