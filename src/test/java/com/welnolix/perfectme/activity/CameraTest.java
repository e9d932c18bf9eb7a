package com.welnolix.perfectme.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.core.SurfaceRequest;
import androidx.camera.core.UseCase;
import androidx.camera.core.impl.CameraInternal;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.lifecycle.LifecycleOwner;

import app.camera.panel.CameraSettingPanel;
import app.storage2.DirectoryManager;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.welnolix.perfectme.DupOs;
import com.welnolix.perfectme.camera.CameraActivity;
import com.welnolix.perfectme.camera.data.CameraConfigData;
import com.welnolix.perfectme.config.ActionManager;
import com.welnolix.perfectme.data.PageCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** J11: home's Camera key opens the beauty camera; the setting panel changes a setting; the shutter's photo is saved and handed on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DupOs.class, CameraTest.StandInProvider.class, CameraTest.StandInCapture.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {

    private static Intent settle(Activity a) throws InterruptedException {
        for (int i = 0; i < 20; i++) { ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS); Thread.sleep(25); }
        return shadowOf(a).getNextStartedActivity();
    }

    /** A stand-in for a CameraX interface: named methods answer the given values, the rest null/0/false. */
    @SuppressWarnings("unchecked")
    static <T> T standIn(Class<T> type, Object... nameValue) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> {
            for (int i = 0; i < nameValue.length; i += 2) if (m.getName().equals(nameValue[i])) return nameValue[i + 1];
            Class<?> r = m.getReturnType();
            return r == boolean.class ? (Object) false : r == int.class ? (Object) 0 : r == long.class ? (Object) 0L : null;
        });
    }

    static final int FRAME_W = 48, FRAME_H = 64;
    static SurfaceRequest request;

    /** The device's camera as CameraX serves it: binding gives a camera without controls whose preview is FRAME_W x FRAME_H. */
    @Implements(ProcessCameraProvider.class)
    public static class StandInProvider {
        @Implementation
        protected static ListenableFuture<ProcessCameraProvider> getInstance(Context c) {
            return Futures.immediateFuture(ReflectionHelpers.getStaticField(ProcessCameraProvider.class, "sAppInstance"));
        }
        @Implementation
        protected Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
            for (UseCase u : useCases) {
                if (!(u instanceof Preview)) continue;
                SurfaceRequest req = new SurfaceRequest(new Size(FRAME_W, FRAME_H), standIn(CameraInternal.class), () -> { });
                ((Preview) u).getSurfaceProvider().onSurfaceRequested(req);
                req.updateTransformationInfo(SurfaceRequest.TransformationInfo.of(new Rect(0, 0, FRAME_W, FRAME_H), 0, 0, false, new Matrix(), false));
                request = req;
            }
            return standIn(Camera.class);
        }
        @Implementation protected void unbindAll() { }
        @Implementation protected ListenableFuture<Void> shutdownAsync() { return Futures.immediateFuture(null); }
    }

    /** The sensor's still: a JPEG frame made by the run. */
    @Implements(ImageCapture.class)
    public static class StandInCapture {
        @Implementation
        protected void takePicture(Executor executor, ImageCapture.OnImageCapturedCallback callback) {
            Bitmap frame = Bitmap.createBitmap(FRAME_W, FRAME_H, Bitmap.Config.ARGB_8888);
            frame.eraseColor(0xFFCC8866);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            ImageProxy.PlaneProxy plane = standIn(ImageProxy.PlaneProxy.class, "getBuffer", ByteBuffer.wrap(jpeg.toByteArray()));
            ImageProxy image = standIn(ImageProxy.class, "getWidth", FRAME_W, "getHeight", FRAME_H,
                    "getPlanes", new ImageProxy.PlaneProxy[]{plane}, "getImageInfo", standIn(ImageInfo.class));
            executor.execute(() -> callback.onCaptureSuccess(image));
        }
    }

    /** The sensor puts a preview frame into the texture the app gave the camera. */
    static void frame(CameraActivity cam) throws Exception {
        SurfaceTexture st = ReflectionHelpers.getField(ReflectionHelpers.getField(cam, "cameraController"), "surfaceTexture");
        ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                ReflectionHelpers.ClassParameter.from(WeakReference.class, new WeakReference<>(st)));
        settle(cam);
    }

    @Test
    public void homesCameraKeyOpensTheCameraWhoseShotGoesToTheEditor() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(home);
        ActionManager.getInstance().trigger("Camera", null);   // what home's item with the Camera key does
        Intent next = null;
        for (int i = 0; i < 20 && next == null; i++) next = settle(home);
        assertEquals(CameraActivity.class.getName(), next.getComponent().getClassName());

        CameraActivity cam = Robolectric.buildActivity(CameraActivity.class, next).setup().visible().get();
        settle(cam);
        // the window gives the preview its surface
        SurfaceHolder holder = standIn(SurfaceHolder.class, "getSurface", new Surface(new SurfaceTexture(1)));
        for (SurfaceHolder.Callback cb : shadowOf(cam.binding.previewSurface).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(holder);
            cb.surfaceChanged(holder, 0, 720, 1280);
        }
        for (int i = 0; i < 40 && request == null; i++) settle(cam);   // the camera opens once CameraX is ready
        for (int i = 0; i < 3; i++) frame(cam);

        // the setting panel opens and its grid switch flips the stored setting
        boolean grid = CameraConfigData.getGrid();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        cam.binding.iconTwo.performClick();
        settle(cam);
        assertTrue(cam.findPanel(CameraSettingPanel.class).isShown());
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        cam.findViewById(com.welnolix.perfectme.R.id.third_menu).performClick();
        assertNotEquals(grid, CameraConfigData.getGrid());
        cam.binding.iconTwo.performClick();
        frame(cam);

        // the shutter: PictureSaveModule writes the shot into the camera folder
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        cam.findViewById(com.welnolix.perfectme.R.id.btn_take_photo).performClick();
        for (int i = 0; i < 6; i++) frame(cam);
        File[] shots = DirectoryManager.getChildFile("camera").listFiles();
        assertEquals(1, shots.length);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(shots[0].getPath(), o);
        // the 48x64 frame cropped to the 9:16 preview
        assertEquals(36, o.outWidth);
        assertEquals(64, o.outHeight);

        // CameraSaveController's edit button hands the photo on to the editor
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        cam.findViewById(com.welnolix.perfectme.R.id.itv_save1t).performClick();
        next = null;
        for (int i = 0; i < 20 && next == null; i++) next = settle(cam);
        assertEquals(CoreActivity.class.getName(), next.getComponent().getClassName());
        Bitmap shown = PageCache.getInstance().getBitmap();
        assertEquals(36, shown.getWidth());
        assertEquals(64, shown.getHeight());
    }
}
