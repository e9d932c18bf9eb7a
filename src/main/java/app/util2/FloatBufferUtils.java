package app.util2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Converts float arrays to bytes and back (native byte order) for cached landmark data. A null
 * array converts to null.
 */
public class FloatBufferUtils {

    public static byte[] toBytes(float[] values) {
        if (values == null) {
            return null;
        }
        // Four bytes per float; the float view writes through into the byte array.
        ByteBuffer buffer = ByteBuffer.allocate(values.length * 4).order(ByteOrder.nativeOrder());
        buffer.asFloatBuffer().put(values);
        return buffer.array();
    }

    public static float[] toFloats(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        // Native order means bytes written on a device of the other byte order read back as other
        // values; bytes past a multiple of four are dropped, e.g. 10 bytes give 2 floats.
        float[] values = new float[bytes.length / 4];
        ByteBuffer.wrap(bytes).order(ByteOrder.nativeOrder()).asFloatBuffer().get(values);
        return values;
    }
}
