/*
 * Declares a w0_2 subtype that adds no members.
 */
package kotlinx.coroutines;

public interface y_2 extends w0_2 {}
