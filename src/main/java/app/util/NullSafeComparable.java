/*
 * Abstract package-private subclass of ComparablesKt that adds no members.
 */
package app.util;

abstract class NullSafeComparable extends ComparablesKt {

}
