/*
 * Receives named fields from an object encoder. Each add method takes the field's descriptor and
 * value and returns a context so calls can be chained.
 */
package app.encoding;

import java.io.IOException;

public interface ObjectEncoderContext {
   ObjectEncoderContext add(FieldDescriptor descriptor, Object value) throws IOException;

   ObjectEncoderContext addBoolean(FieldDescriptor descriptor, boolean value) throws IOException;

   ObjectEncoderContext addInt(FieldDescriptor descriptor, int value) throws IOException;

   ObjectEncoderContext addLong(FieldDescriptor descriptor, long value) throws IOException;
}
