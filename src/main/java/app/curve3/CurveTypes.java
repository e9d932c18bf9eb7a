/*
 * Runtime-retained annotation carrying a singleton Types. Its names array, holding curve and
 * motion, is built by createNames on the first getNames call through a Lazy, and later calls
 * return that same array.
 */
package app.curve3;

import kotlin.Lazy;

import com.welnolix.perfectme.ktutil.LazyUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface CurveTypes {
    public static final Types TYPES = Types.INSTANCE;

    public static final class Types {
        static final Types INSTANCE = new Types();
        private static final Lazy<String[]> names = LazyUtil.lazyNone(() -> createNames());

        private Types() {}

        private static final String[] createNames() {
            return new String[]{"curve", "motion"};
        }

        public final String[] getNames() {
            return (String[]) Types.names.getValue();
        }
    }
}
