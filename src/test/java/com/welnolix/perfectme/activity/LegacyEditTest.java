/*
 * Opens the photo picker with choose type 3 after granting storage and camera permissions, then
 * waits for its grid to fill. It checks the colour at the centre of the model picture that ships
 * with the app, taps the camera tile and answers the capture intent itself. The answer is a red
 * 80x60 JPEG moved to the path the picker stored in its private cameraFilePath field, so the
 * picker's result handling reads that file. The test then expects result code 10, a finishing
 * picker and an 80-pixel-wide current bitmap in PageCache. The order matters because the path is
 * only read after the tap has started the capture.
 */
package com.welnolix.perfectme.activity;

import static com.welnolix.perfectme.TestRoute.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.DupOs;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.alximageloader.choose.photo.ChoosePhotoActivity;
import com.welnolix.perfectme.data.PageCache;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The older editors' photo picker (ChoosePhotoActivity; its openers, FaceMorphActivity and
 * AIEditActivity, are kept out, so it is opened directly) lists the album with its camera tile; a photo
 * taken through that tile becomes the picture being edited and the picker returns 10.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DupOs.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LegacyEditTest {

    @Test
    public void pickerTakesCameraPhoto() throws Exception {
        // Permissions are granted before the activity is built, so its setup already sees them.
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Intent choose = new Intent(RuntimeEnvironment.getApplication(), ChoosePhotoActivity.class).putExtra("type", 3);
        ChoosePhotoActivity picker = Robolectric.buildActivity(ChoosePhotoActivity.class, choose).setup().visible().get();
        RecyclerView grid = picker.findViewById(R.id.photo_list);
        // an empty album: the header row of model pictures, then the row that opens with the camera tile
        assertTrue(await(() -> grid.getAdapter().getItemCount() == 2));
        ViewGroup models = row(grid, 0).findViewById(R.id.mFaces);
        assertEquals(2, models.getChildCount());   // choose type 3 drops the second of the three model pictures
        ImageView model = (ImageView) models.getChildAt(0);
        assertTrue(await(() -> model.getDrawable() instanceof BitmapDrawable));   // the model picture that ships (preset/face1.jpg)
        Bitmap face1 = ((BitmapDrawable) model.getDrawable()).getBitmap();
        // The picture is decoded from a JPEG, so each channel is checked with a tolerance of 8:
        // red must be about 0xE0 and green about 0xA0.
        int middle = face1.getPixel(face1.getWidth() / 2, face1.getHeight() / 2);   // its skin-toned face
        assertEquals(0xE0, Color.red(middle), 8);
        assertEquals(0xA0, Color.green(middle), 8);
        // Row 1 is a ViewGroup whose first child holds the camera tile as its own first child, and
        // the two casts follow that nesting.
        View cameraTile = ((ViewGroup) ((ViewGroup) row(grid, 1)).getChildAt(0)).getChildAt(0);
        tap(cameraTile);
        Intent capture = started(picker);
        assertNotNull(capture);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());

        // The field is declared on ChoosePictureActivity, so it is looked up there and read from
        // the picker instance.
        Field path = ChoosePictureActivity.class.getDeclaredField("cameraFilePath");
        path.setAccessible(true);
        Bitmap shot = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.RED);
        File taken = photo("shot.jpg", shot);
        // renameTo reports failure by returning false, so its result is asserted; on success the
        // photo sits at exactly the path the picker chose.
        assertTrue(taken.renameTo(new File((String) path.get(picker))));
        // The result carries null data, so the picker can only find the photo through its stored
        // path.
        shadowOf(picker).receiveResult(capture, Activity.RESULT_OK, null);
        idle();
        assertEquals(10, shadowOf(picker).getResultCode());
        assertTrue(picker.isFinishing());
        // A width of 80 ties the current bitmap back to the 80x60 photo created above.
        assertEquals(80, PageCache.getInstance().getCurrentBitmap().getWidth());
    }
}
