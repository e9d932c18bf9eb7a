/*
 * Runtime-visible annotation that names a builder's build method and its setter prefix. Names
 * holds those two strings as a plain value, built either from an annotation instance or from the
 * two strings directly.
 */
package app.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface BuilderConfig {
    String buildMethodName() default "build";

    String withPrefix() default "with";

    class Names {
        public final String buildMethod;
        public final String prefix;

        public Names(BuilderConfig config) {
            this(config.buildMethodName(), config.withPrefix());
        }

        public Names(String buildMethod, String prefix) {
            this.buildMethod = buildMethod;
            this.prefix = prefix;
        }
    }
}
