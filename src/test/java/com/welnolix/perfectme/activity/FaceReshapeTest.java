package com.welnolix.perfectme.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.DupOs;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.gledit.GLExpressionActivity;
import com.welnolix.perfectme.activity.gledit.GLRetouchActivity;
import com.welnolix.perfectme.activity.tutorial.CollegeActivity;
import com.welnolix.perfectme.adapter.CollegeAdapter;
import com.welnolix.perfectme.data.CollegeDataManager;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.util.BitmapUtil;
import com.welnolix.perfectme.editplate.adapter.FuncL1Adapter;
import com.welnolix.perfectme.editplate.adapter.FuncL3Adapter;
import com.welnolix.perfectme.view.texture.BaseTextureView;

import app.beauty2.TutorialType;
import app.config.TraceConfig;
import app.enhance.EmojiTaskManager;
import app.standin.CloudStandIn;
import app.storage2.AppDirs;
import app.util6.PreferenceStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * J3: the hub's face tab opens the retouch (reshape) screen on a photo; the face detector's
 * stand-in (stubs/java mnnkit FaceDetector: a skin-colour rule) finds the face, a slider drag goes
 * into the texture view and its history, done returns to the hub with an undo step, and the hub
 * saves the photo. A photo with no skin tones takes the screen's no-face path (manual face
 * selection). The tutorial's expression "try" sends the detected face's crop to the cloud
 * expression API (stubs/java CloudStandIn) and shows the result on the face; done returns it to the
 * hub. The test hands the texture view its window surface, as the device does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DupOs.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceReshapeTest {

    private static Intent settle(Activity a) throws InterruptedException {
        for (int i = 0; i < 20; i++) { ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS); Thread.sleep(25); }
        return shadowOf(a).getNextStartedActivity();
    }

    private static CoreActivity hub;

    /** Opens the hub on the photo, then the face tab's tool funcId, its surface ready and detection started. */
    private static <T extends Activity> T openFaceTool(int funcId, Class<T> screen, boolean withFace) throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.jpg");
        Bitmap bmp = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFF40A060);   // green-grey: no skin tone
        if (withFace) new Canvas(bmp).drawOval(30, 30, 90, 120, paint(0xFFE0A080));   // a skin-toned face
        try (FileOutputStream out = new FileOutputStream(photo)) { bmp.compress(Bitmap.CompressFormat.JPEG, 95, out); }
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, share).setup().get();
        splash.onWindowFocusChanged(true);
        Intent next = null;
        for (int i = 0; i < 40 && next == null; i++) next = settle(splash);
        hub = Robolectric.buildActivity(CoreActivity.class, next).setup().visible().get();
        settle(hub);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        tool(hub.binding.corePlate, 3).performClick();   // the face tab
        settle(hub);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        tool(hub.binding.corePlate, funcId).performClick();   // the tool, on the face page
        next = settle(hub);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        T tool = Robolectric.buildActivity(screen, next).setup().visible().get();
        BaseTextureView texture = tool.findViewById(R.id.texture_view);   // the window's surface, as the device hands it over
        texture.onSurfaceTextureAvailable(new SurfaceTexture(0), texture.getWidth(), texture.getHeight());
        settle(tool);
        tool.onWindowFocusChanged(true);   // the screen detects the face on first focus
        for (int i = 0; i < 4; i++) settle(tool);
        return tool;
    }

    /** Drags the seek bar from its middle to 80%, as a finger does. */
    private static void drag(View bar) {
        View area = bar.findViewById(R.id.touch_area);   // the seek bar's touch area, in the bar's coordinates
        int[] b = new int[2], t = new int[2];
        bar.getLocationInWindow(b);
        area.getLocationInWindow(t);
        float x0 = t[0] - b[0], y = t[1] - b[1] + area.getHeight() / 2f, w = area.getWidth();
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0 + w / 2, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x0 + w * 0.8f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x0 + w * 0.8f, y, 0));
    }

    /** The hub's tool with the given function id, scrolled into view (as FilterEditTest). */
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
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = tool(((ViewGroup) v).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    private static Paint paint(int color) {
        Paint p = new Paint();
        p.setColor(color);
        return p;
    }

    @Test
    public void aFaceIsFoundReshapedBySliderAndDoneBackToTheHub() throws Exception {
        ShadowEnvironment.setIsExternalStorageLegacy(true);   // a device that saves to the app's folder
        GLRetouchActivity retouch = openFaceTool(4, GLRetouchActivity.class, true);
        BaseTextureView texture = retouch.findViewById(R.id.texture_view);
        assertEquals(1, texture.faceList.size());   // the stand-in found the one face

        drag(retouch.findViewById(R.id.my_seek_bar));   // the reshape slider, as the screen binds it
        settle(retouch);
        assertEquals(1, texture.historyList.size());   // one history entry for the drag
        float sum = 0;
        for (float v : texture.intensities) sum += Math.abs(v);
        assertNotEquals(0f, sum, 0f);   // the value went to the texture view

        retouch.findViewById(R.id.iv_done).performClick();
        settle(retouch);
        assertTrue(retouch.isFinishing());
        assertEquals(120, PageCache.getInstance().getBitmap().getWidth());   // the reshaped photo, at the photo's size
        assertEquals(1, PageCache.getInstance().getUndoList().size());   // one hub undo step for the reshape

        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);   // save from the hub, as in J2
        hub.findViewById(R.id.btn_save).performClick();
        Intent next = null;
        for (int i = 0; i < 40 && next == null; i++) next = settle(hub);
        assertEquals(SaveActivity.class.getName(), next.getComponent().getClassName());
        File[] saved = new File(BitmapUtil.albumDirPath).listFiles((d, n) -> n.endsWith(".jpg"));
        assertEquals(1, saved.length);
        assertEquals(120, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
    }

    @Test
    public void aPhotoWithoutAFaceTakesTheNoFacePath() throws Exception {
        GLRetouchActivity retouch = openFaceTool(4, GLRetouchActivity.class, false);
        BaseTextureView texture = retouch.findViewById(R.id.texture_view);
        assertTrue(texture.faceList == null || texture.faceList.isEmpty());
        assertEquals(View.VISIBLE, retouch.findViewById(R.id.face_layout).getVisibility());   // manual face selection shows
        assertEquals(View.VISIBLE, retouch.findViewById(R.id.btn_detect).getVisibility());   // "detect" on a picked region
        assertEquals(retouch.getString(R.string.select_detect_status), ((android.widget.TextView) retouch.findViewById(R.id.tv_select_status)).getText().toString());
    }

    @Test
    public void theTutorialsExpressionTrySendsTheFaceToTheCloudAndShowsItsResult() throws Exception {
        CloudStandIn server = new CloudStandIn();
        TraceConfig.traceUrl = server.url();
        api.CloudApi.resetCache();
        try {
            // a user who signed in and agreed to the upload notice on an earlier visit
            PreferenceStore.getPrefs().edit().putString("gp_user_info_id", "u1").putBoolean("aigc_has_agree_upload_remind", true).commit();
            Intent next = new Intent(RuntimeEnvironment.getApplication(), CollegeActivity.class)   // as a tool's tutorial entry opens it
                    .putExtra(CollegeActivity.EXTRA_DATA, TutorialType.EXPRESSION.getType());
            CollegeActivity college = Robolectric.buildActivity(CollegeActivity.class, next).setup().visible().get();
            college.onWindowFocusChanged(true);   // the screen pages to the tutorial it was opened for
            settle(college);
            RecyclerView rows = college.findViewById(R.id.rv_college);
            int row = 0;
            while (CollegeDataManager.getInstance().getColleges().get(row).getItemBeanList().stream().noneMatch(b -> b.getClassType() == GLExpressionActivity.class)) row++;
            ((CollegeAdapter.Holder) rows.findViewHolderForAdapterPosition(row)).actionArea.performClick();   // its "try"
            next = settle(college);
            assertEquals(CoreActivity.class.getName(), next.getComponent().getClassName());
            CoreActivity hub = Robolectric.buildActivity(CoreActivity.class, next).setup().get();
            next = settle(hub);
            assertEquals(GLExpressionActivity.class.getName(), next.getComponent().getClassName());
            GLExpressionActivity expression = Robolectric.buildActivity(GLExpressionActivity.class, next).setup().visible().get();
            BaseTextureView texture = expression.findViewById(R.id.txtView);
            texture.onSurfaceTextureAvailable(new SurfaceTexture(0), texture.getWidth(), texture.getHeight());
            settle(expression);
            expression.onWindowFocusChanged(true);
            for (int i = 0; i < 4; i++) settle(expression);
            assertEquals(1, texture.faceList.size());

            RecyclerView styles = expression.findViewById(R.id.tag_rv);
            assertEquals(2, styles.getAdapter().getItemCount());   // None, Smile (assets expression/expression.json)
            styles.scrollToPosition(1);
            styles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            styles.layout(0, 0, 1080, 300);
            styles.findViewHolderForAdapterPosition(1).itemView.performClick();   // "Smile"
            File result = new File(EmojiTaskManager.buildPngPath(BaseTextureView.defaultSize, 1));
            for (int i = 0; i < 60 && !result.exists(); i++) settle(expression);
            assertTrue(server.seen.toString(), server.seen.containsAll(Arrays.asList(
                    "/upload", "/pm-cydelin/asubmit", "/pm-cydelin/stage", "/pm-cydelin/result")));
            // with AiStateChecker.isEnabled() false (as given) the style ran without the Pro/ad gate;
            // the result, stored as the style's PNG, is the face crop the screen uploaded
            Bitmap sent = BitmapFactory.decodeFile(AppDirs.getExpressionDir() + "/" + BaseTextureView.defaultSize + "_tmp.png");
            Bitmap shown = BitmapFactory.decodeFile(result.getPath());
            assertEquals(sent.getWidth(), shown.getWidth());
            assertEquals(sent.getPixel(sent.getWidth() / 2, sent.getHeight() / 2), shown.getPixel(sent.getWidth() / 2, sent.getHeight() / 2));
            settle(expression);
            assertTrue(expression.findViewById(R.id.edit).isEnabled());   // the style is applied as an undoable step
            expression.findViewById(R.id.iv_done).performClick();
            for (int i = 0; i < 4 && !expression.isFinishing(); i++) settle(expression);
            assertTrue(expression.isFinishing());
            assertEquals(1, PageCache.getInstance().getUndoList().size());   // one hub step for the expression
        } finally {
            server.stop();
            PreferenceStore.getPrefs().edit().remove("gp_user_info_id").remove("aigc_has_agree_upload_remind").commit();
        }
    }
}
