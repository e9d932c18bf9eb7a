/*
 * Writes the text of an already-serialized Json value straight to the output writer, through a
 * shared singleton.
 */
package net.valnelor.serial;

import j5.MessageOutput;
import j5.MessageWriter;

import java.lang.reflect.Type;

import springfox.documentation.spring.web.json.Json;

public class JsonResponseWriter implements MessageWriter
{
    public static final JsonResponseWriter INSTANCE = new JsonResponseWriter();

    @Override
    public void write2(MessageOutput o, Object message, Object objectEncoding, Type t, int flags)
    {
        // Encoding, type and flags are ignored, and a non-Json message throws ClassCastException.
        o.getWriter().write(((Json) message).value());

    }
}
