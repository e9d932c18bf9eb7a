package com.welnolix.perfectme.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.TextureView;

import com.welnolix.perfectme.DupOs;
import com.welnolix.perfectme.TestRoute;
import com.welnolix.perfectme.activity.gledit.GLAutoReshapeActivity;
import com.welnolix.perfectme.data.FaceDataCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** J2: the auto reshape (52) runs the body pose model (TFLite over its stand-in runtime) on the photo and gets its 17 keypoints. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DupOs.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BodyPoseTest {

    @Test
    public void autoReshapeGetsTheBodyPose() throws Exception {
        // a portrait photo of a figure (GL's read-back hands the model the photo)
        Bitmap person = Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888);
        person.eraseColor(0xFFE0E0E0);
        Paint ink = new Paint();
        ink.setColor(0xFF303850);
        Canvas c = new Canvas(person);
        // Torso and legs fill rows 17 to 62 of the 64-row bitmap, and the head fills rows 4 to 16
        // above them.
        c.drawRect(14, 17, 34, 40, ink);
        c.drawRect(16, 40, 32, 62, ink);
        ink.setColor(0xFFE0A080);
        c.drawCircle(24, 10, 6, ink);   // a skin-toned head
        // Both maps are static, so without this clear a pose or face left by an earlier test could
        // pass the checks below.
        FaceDataCache.bodyLandmarksById.clear();
        FaceDataCache.faceLandmarksById.clear();
        CoreActivity hub = TestRoute.hub(TestRoute.photo("person.png", person));
        GLAutoReshapeActivity screen = TestRoute.open(hub, 52, GLAutoReshapeActivity.class);
        TestRoute.surface(screen, TextureView.class);   // its texture starts the face and body detection
        assertTrue("no body pose reached the screen", TestRoute.await(() -> FaceDataCache.bodyLandmarksById.get(1) != null));
        float[] pose = FaceDataCache.bodyLandmarksById.get(1);
        // One leading value plus 17 points of two coordinates each: 1 + 17 × 2 = 35.
        assertEquals(35, pose.length);   // one body of 17 (x, y) points
        assertEquals(1f, pose[0], 0f);
        // Point k's y sits at index 2 + 2k after the leading value: the nose (k = 0) at 2, the
        // ankles (k = 15, 16) at 32 and 34.
        assertTrue("the model's (y, x) points come out as (x, y)", pose[2] < pose[32] && pose[2] < pose[34]);   // the nose above the ankles
        assertNotNull(FaceDataCache.faceLandmarksById.get(1));   // the face pass before it read its frame back through array() and found the head
    }
}
