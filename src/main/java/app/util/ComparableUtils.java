package app.util;

/**
 * Utilities that allow easy implementation of {@link Comparable} by providing (essentially)
 * {@code compareTo()} implementations that can be used in other implementations.
 */
abstract class ComparableUtils {
  /**
   * Null-safe {@code compareTo()} that can be used in other implementations when ordering {@code
   * null} first. Also supports the case where reference could be the same object (including both
   * {@code null}).
   */
  public static int nullSafeCompare(Comparable first, Comparable second) {
    // Identity check first so two nulls compare equal and the same object never reaches compareTo.
    if (first == second) {
      return 0; // both are the same reference (or both are null)
    } else if (first == null) {
      return -1;
    } else if (second == null) {
      return 1;
    }
    // Both references are non-null here; the result is whatever the first object's compareTo
    // returns.
    return first.compareTo(second);
  }
}
