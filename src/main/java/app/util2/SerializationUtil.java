/*
 * Converts objects to and from bytes with Java's built-in serialization by wrapping a stream in an
 * object stream; the byte-array variants pass through the stream methods.
 */
package app.util2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

import app.util6.Assertions;

public abstract class SerializationUtil {

    public static Object readObject(InputStream stream) {
        Assertions.assertNotNull(stream);
        try (ObjectInputStream reader = new ObjectInputStream(stream)) {
            return reader.readObject();
        } catch (ClassNotFoundException | IOException e) {
            Assertions.reportThrowable(e);
            return null;
        }
    }

    public static Object readObjectFromBytes(byte[] bytes) {
        Assertions.assertNotNull(bytes);
        return SerializationUtil.readObject(new ByteArrayInputStream(bytes));
    }

    public static void writeObject(Serializable object,
                                   OutputStream stream) {
        Assertions.assertNotNull(stream);
        // Closing the object stream through try-with-resources also closes the caller's stream.
        try (ObjectOutputStream writer = new ObjectOutputStream(stream)) {
            writer.writeObject(object);
        } catch (IOException e) {
            Assertions.reportThrowable(e);
        }
    }

    /**
     * If writing fails and the report returns, whatever bytes were written before the failure are
     * still returned.
     */
    public static byte[] toBytes(Serializable object) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream(512);
        SerializationUtil.writeObject(object, stream);
        return stream.toByteArray();
    }
}
