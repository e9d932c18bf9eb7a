/*
 * Declares a yes/no test of a value within a context type that has no members.
 */
package app.filter3;

public interface Filter {

    public interface FilterContext {
    }

    boolean matches(Object value, FilterContext context);
}
