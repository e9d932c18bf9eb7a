/*
 * Receives a single encoded value, with chainable add calls.
 */
package app.encoding;

import java.io.IOException;

public interface ValueEncoderContext {
   ValueEncoderContext addString(String value) throws IOException;

   ValueEncoderContext addBoolean(boolean value) throws IOException;
}
