/*
 * Declares a factory that builds a Filter from a FilterInput and a flag.
 */
package app.filter3;

import filtering.FilterInput;

public interface FilterProvider {
    Filter createFilter(FilterInput input, boolean flag);
}
