package com.welnolix.perfectme.activity;

import static com.welnolix.perfectme.TestRoute.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.DupOs;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.gledit.GLBasicsFaceActivity;
import com.welnolix.perfectme.activity.gledit.GLExpressionActivity;
import com.welnolix.perfectme.activity.gledit.GLRetouchActivity;
import com.welnolix.perfectme.activity.tutorial.CollegeActivity;
import com.welnolix.perfectme.adapter.CollegeAdapter;
import com.welnolix.perfectme.data.CollegeDataManager;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.util.BitmapUtil;
import com.welnolix.perfectme.view.texture.BaseTextureView;

import app.beauty2.TutorialType;
import app.config.TraceConfig;
import app.enhance.EmojiTaskManager;
import app.standin.CloudStandIn;
import app.storage2.AppDirs;
import app.util6.PreferenceStore;

import java.io.File;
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

    /**
     * Set by each openFaceTool call; the first test reuses it to save from the hub.
     */
    private static CoreActivity hub;

    /** Opens the hub on the photo, then the face tab's tool funcId, its surface ready and detection done. */
    private static <T extends GLBasicsFaceActivity> T openFaceTool(int funcId, Class<T> screen, boolean withFace) throws Exception {
        hub = hub(face(withFace));
        return faceTool(hub, funcId, screen);
    }

    @Test
    public void aFaceIsFoundReshapedBySliderAndDoneBackToTheHub() throws Exception {
        // Makes the save go to BitmapUtil.albumDirPath, the folder the test lists below.
        ShadowEnvironment.setIsExternalStorageLegacy(true);   // a device that saves to the app's folder
        GLRetouchActivity retouch = openFaceTool(4, GLRetouchActivity.class, true);
        BaseTextureView texture = retouch.findViewById(R.id.texture_view);
        assertEquals(1, texture.faceList.size());   // the stand-in found the one face

        Bitmap photo = picture();
        seek(retouch.findViewById(R.id.my_seek_bar));   // the reshape slider, as the screen binds it
        // The result is ignored; the next assertion fails if no history entry came.
        await(() -> texture.historyList.size() > 0);
        assertEquals(1, texture.historyList.size());   // one history entry for the drag
        float sum = 0;
        // Absolute values, so intensities of opposite sign can't cancel to zero.
        for (float v : texture.intensities) sum += Math.abs(v);
        assertNotEquals(0f, sum, 0f);   // the value went to the texture view

        retouch.findViewById(R.id.iv_done).performClick();
        assertTrue(await(retouch::isFinishing));
        assertEquals(120, PageCache.getInstance().getBitmap().getWidth());   // the reshaped photo, at the photo's size
        assertEquals(1, PageCache.getInstance().getUndoList().size());   // one hub undo step for the reshape
        assertEquals(0, diff(photo, picture()), 1);   // GL reshapes it: the photo comes back, not a blank frame

        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);   // save from the hub, as in J2
        tap(hub.findViewById(R.id.btn_save));
        Intent next = started(hub);
        assertEquals(SaveActivity.class.getName(), next.getComponent().getClassName());
        File[] saved = new File(BitmapUtil.albumDirPath).listFiles((d, n) -> n.endsWith(".jpg"));
        assertEquals(1, saved.length);
        assertEquals(120, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
        // A tolerance of 2 for the JPEG encoding.
        assertEquals(0, diff(picture(), BitmapFactory.decodeFile(saved[0].getPath())), 2);   // the JPEG holds the photo
    }

    @Test
    public void aPhotoWithoutAFaceTakesTheNoFacePath() throws Exception {
        GLRetouchActivity retouch = openFaceTool(4, GLRetouchActivity.class, false);
        BaseTextureView texture = retouch.findViewById(R.id.texture_view);
        // No face is either a null or an empty list.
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
            next = started(college);
            assertEquals(CoreActivity.class.getName(), next.getComponent().getClassName());
            // Only set up, not made visible: the hub just passes the intent on to the expression
            // tool.
            CoreActivity hub = Robolectric.buildActivity(CoreActivity.class, next).setup().get();
            next = started(hub);
            assertEquals(GLExpressionActivity.class.getName(), next.getComponent().getClassName());
            GLExpressionActivity expression = detect(Robolectric.buildActivity(GLExpressionActivity.class, next).setup().visible().get());
            BaseTextureView texture = expression.findViewById(R.id.txtView);
            assertEquals(1, texture.faceList.size());

            RecyclerView styles = expression.findViewById(R.id.tag_rv);
            assertEquals(2, styles.getAdapter().getItemCount());   // None, Smile (assets expression/expression.json)
            row(styles, 1).performClick();   // "Smile"
            // Built with the same index as the tapped row, 1.
            File result = new File(EmojiTaskManager.buildPngPath(BaseTextureView.defaultSize, 1));
            await(result::exists);
            // The message lists the paths the server saw if one is missing.
            assertTrue(server.seen.toString(), server.seen.containsAll(Arrays.asList(
                    "/upload", "/pm-cydelin/asubmit", "/pm-cydelin/stage", "/pm-cydelin/result")));
            // with AiStateChecker.isEnabled() false (as given) the style ran without the Pro/ad gate;
            // the result, stored as the style's PNG, is the face crop the screen uploaded
            Bitmap sent = BitmapFactory.decodeFile(AppDirs.getExpressionDir() + "/" + BaseTextureView.defaultSize + "_tmp.png");
            Bitmap shown = BitmapFactory.decodeFile(result.getPath());
            assertEquals(sent.getWidth(), shown.getWidth());
            assertEquals(sent.getPixel(sent.getWidth() / 2, sent.getHeight() / 2), shown.getPixel(sent.getWidth() / 2, sent.getHeight() / 2));
            assertTrue(await(expression.findViewById(R.id.edit)::isEnabled));   // the style is applied as an undoable step
            expression.findViewById(R.id.iv_done).performClick();
            assertTrue(await(expression::isFinishing));
            assertEquals(1, PageCache.getInstance().getUndoList().size());   // one hub step for the expression
        } finally {
            // Runs even when an assertion fails, so the server and these keys don't outlive the
            // test.
            server.stop();
            PreferenceStore.getPrefs().edit().remove("gp_user_info_id").remove("aigc_has_agree_upload_remind").commit();
        }
    }
}
