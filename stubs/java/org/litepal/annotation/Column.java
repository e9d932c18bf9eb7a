/*
 * Stand-in for LitePal's org.litepal.annotation.Column (LitePal is not served here): only the
 * member the app uses. ignore marks a field that is not stored.
 */
package org.litepal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    boolean ignore() default false;
}
