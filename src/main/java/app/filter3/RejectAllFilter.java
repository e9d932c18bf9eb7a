/*
 * A filter that rejects every value, shared as one instance and handed out by a factory that
 * ignores its arguments.
 */
package app.filter3;

import filtering.FilterInput;

public class RejectAllFilter implements Filter {

    static final RejectAllFilter INSTANCE = new RejectAllFilter();

    private static final FilterProvider FACTORY = new RejectAllFactory();

    public static class RejectAllFactory implements FilterProvider {

        @Override // app.filter3.FilterProvider
        public Filter createFilter(FilterInput input, boolean flag) {
            return RejectAllFilter.INSTANCE;
        }
    }

    public static FilterProvider getFactory() {
        return FACTORY;
    }

    /**
     * Returns false for any value and context, null included.
     */
    @Override // app.filter3.Filter
    public boolean matches(Object value, FilterContext context) {
        return false;
    }
}
