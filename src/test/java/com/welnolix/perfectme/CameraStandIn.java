package com.welnolix.perfectme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.util.Size;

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

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the device's camera as CameraX serves it (a device: not rebuilt), registered for every run in
 * robolectric.properties. The provider is ready at once; binding gives a camera without controls whose preview
 * asks the app for a surface of the picture's size; a still is that picture as a JPEG. The picture is the photo
 * file that the setting {@code camera.photo} names (-Dcamera.photo=photo.jpg), else a plain 48x64 frame.
 * The sensor's frames come by {@link #frame(SurfaceTexture)}: the picture goes on the texture the app gave the
 * preview and its frame listener hears of it.
 */
@Implements(ProcessCameraProvider.class)
public class CameraStandIn {
    /** The preview's last surface request, once the camera is bound. */
    public static volatile SurfaceRequest request;

    @Resetter
    public static void reset() {
        // Runs between tests, so a request never carries over to the next one.
        request = null;
    }

    /** The picture the camera sees: the photo the run names, else a plain frame. */
    public static Bitmap picture() {
        String photo = System.getProperty("camera.photo");
        // An unset or empty setting, or a file that fails to decode, falls back to the plain
        // frame. Each call builds a new bitmap.
        Bitmap named = photo == null || photo.isEmpty() ? null : BitmapFactory.decodeFile(photo);
        if (named != null) return named;
        Bitmap frame = Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xFFCC8866);
        return frame;
    }

    /** The sensor puts a preview frame on the texture the app gave the camera; its OnFrameAvailableListener runs. */
    public static void frame(SurfaceTexture st) {
        Bitmap picture = picture();
        // Four bytes a pixel: a 48x64 frame takes 12288 bytes.
        ByteBuffer rgba = ByteBuffer.allocate(picture.getWidth() * picture.getHeight() * 4);
        picture.copyPixelsToBuffer(rgba);   // ARGB_8888 lies in memory as R, G, B, A
        RendererStandIn.frame(st, picture.getWidth(), picture.getHeight(), rgba.array());
    }

    /** A CameraX interface: named methods answer the given values, the rest null/0/false. */
    @SuppressWarnings("unchecked")
    public static <T> T standIn(Class<T> type, Object... nameValue) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> {
            // Names and values alternate, and the first matching name wins. This covers equals,
            // hashCode and toString too, so equals is false even for the proxy itself.
            for (int i = 0; i < nameValue.length; i += 2) if (m.getName().equals(nameValue[i])) return nameValue[i + 1];
            Class<?> r = m.getReturnType();
            // Primitive returns get a zero value, because null would fail to unbox for boolean,
            // int and long.
            return r == boolean.class ? (Object) false : r == int.class ? (Object) 0 : r == long.class ? (Object) 0L : null;
        });
    }

    @Implementation
    protected static ListenableFuture<ProcessCameraProvider> getInstance(Context c) {
        // Hands back the provider's existing static instance in a future that is already complete,
        // so its listeners run at once.
        return Futures.immediateFuture(ReflectionHelpers.getStaticField(ProcessCameraProvider.class, "sAppInstance"));
    }

    @Implementation
    protected Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        Bitmap picture = picture();
        int w = picture.getWidth(), h = picture.getHeight();
        for (UseCase u : useCases) {
            // Only a Preview gets a surface; other use cases are bound to nothing.
            if (!(u instanceof Preview)) continue;
            // The surface is sized to the picture, so each frame fills it exactly.
            SurfaceRequest req = new SurfaceRequest(new Size(w, h), standIn(CameraInternal.class), () -> { });
            ((Preview) u).getSurfaceProvider().onSurfaceRequested(req);
            // The crop is the whole picture, with no rotation, an identity matrix and no
            // mirroring.
            req.updateTransformationInfo(SurfaceRequest.TransformationInfo.of(new Rect(0, 0, w, h), 0, 0, false, new Matrix(), false));
            // With several previews, the last one's request is the one kept.
            request = req;
        }
        // Every Camera method answers null, 0 or false.
        return standIn(Camera.class);
    }

    @Implementation protected void unbindAll() { }

    @Implementation protected ListenableFuture<Void> shutdownAsync() { return Futures.immediateFuture(null); }

    /** The sensor's still: the picture as a JPEG. */
    @Implements(ImageCapture.class)
    public static class Capture {
        @Implementation
        protected void takePicture(Executor executor, ImageCapture.OnImageCapturedCallback callback) {
            Bitmap picture = picture();
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            // JPEG quality is 90. The whole file goes in the single plane's buffer.
            picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            ImageProxy.PlaneProxy plane = standIn(ImageProxy.PlaneProxy.class, "getBuffer", ByteBuffer.wrap(jpeg.toByteArray()));
            ImageProxy image = standIn(ImageProxy.class, "getWidth", picture.getWidth(), "getHeight", picture.getHeight(),
                    "getPlanes", new ImageProxy.PlaneProxy[]{plane}, "getImageInfo", standIn(ImageInfo.class));
            // The image is delivered on the caller's executor, and its image info answers 0 or
            // null throughout.
            executor.execute(() -> callback.onCaptureSuccess(image));
        }
    }
}
