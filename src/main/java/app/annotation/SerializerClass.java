/*
 * Runtime-visible annotation that carries one required class reference and has no default.
 */
package app.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface SerializerClass {

    Class value();
}
