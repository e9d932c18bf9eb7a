/*
 * A test that answers true or false for one input value.
 */
package app.util3;

public interface Predicate<T> {
  boolean apply(T input);
}
