package com.welnolix.perfectme;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.shadows.ShadowNativeBitmap;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host stand-in (set for every run in robolectric.properties): Robolectric's native bitmaps lie in the host's
 * memory as B, G, R, A, where a device's ARGB_8888 pixels are R, G, B, A bytes, so copyPixelsToBuffer and
 * copyPixelsFromBuffer swap red and blue of an ARGB_8888 bitmap's bytes, as the device gives and takes them.
 * Native graphics only: the legacy mode (the default) keeps Robolectric's own bitmap.
 */
@Implements(value = Bitmap.class, isInAndroidSdk = false, callNativeMethodsByDefault = true, shadowPicker = RgbaBitmap.Picker.class)
public class RgbaBitmap extends ShadowNativeBitmap {
    public static final class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(ShadowLegacyBitmap.class, RgbaBitmap.class);
        }
    }

    @RealObject Bitmap bitmap;

    @Implementation
    protected void copyPixelsToBuffer(Buffer dst) {
        // The position is read before the real copy moves it, so the swap covers exactly the bytes
        // just written.
        int at = dst.position();
        reflector(Real.class, bitmap).copyPixelsToBuffer(dst);
        if (dst instanceof ByteBuffer && bitmap.getConfig() == Bitmap.Config.ARGB_8888) swap((ByteBuffer) dst, at, bitmap.getByteCount());
    }

    @Implementation
    protected void copyPixelsFromBuffer(Buffer src) {
        // Any other buffer, config or a short buffer goes to the real copy unchanged, so no bytes
        // are swapped.
        if (!(src instanceof ByteBuffer) || bitmap.getConfig() != Bitmap.Config.ARGB_8888 || src.remaining() < bitmap.getByteCount()) {
            reflector(Real.class, bitmap).copyPixelsFromBuffer(src);
            return;
        }
        int at = src.position(), n = bitmap.getByteCount();
        // A separate buffer is swapped, so the caller's bytes stay as given.
        ByteBuffer rgba = ByteBuffer.allocate(n);
        // Absolute gets leave the source position where it was.
        for (int i = 0; i < n; i++) rgba.put(i, ((ByteBuffer) src).get(at + i));
        swap(rgba, 0, n);
        reflector(Real.class, bitmap).copyPixelsFromBuffer(rgba);
        // The real copy reads from the separate buffer, so the caller's buffer is moved past the n
        // bytes here.
        src.position(at + n);
    }

    private static void swap(ByteBuffer b, int at, int n) {
        // Swaps bytes 0 and 2 of each 4-byte pixel, so B,G,R,A becomes R,G,B,A and back. A
        // trailing partial pixel is left as it is.
        for (int i = at; i + 2 < at + n; i += 4) {
            byte r = b.get(i);
            b.put(i, b.get(i + 2));
            b.put(i + 2, r);
        }
    }

    @ForType(Bitmap.class)
    interface Real {
        @Direct
        void copyPixelsToBuffer(Buffer dst);

        @Direct
        void copyPixelsFromBuffer(Buffer src);
    }
}
