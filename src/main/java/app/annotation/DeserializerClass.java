/*
 * Runtime-visible annotation that carries a class reference and falls back to A_2 when no value is
 * given.
 */
package app.annotation;

import com.fasterxml.jackson.databind.A_2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface DeserializerClass {

    Class value() default A_2.class;
}
