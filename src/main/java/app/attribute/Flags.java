/*
 * Shared boxed constants for the integer flag values one and zero, with zero as the default, plus
 * Boolean false.
 */
package app.attribute;

public abstract class Flags {

    public static final Integer INTEGER_TRUE = 1;
    public static final Integer INTEGER_FALSE = 0;
    public static final Integer INTEGER_DEFAULT = INTEGER_FALSE;

    public static final Boolean BOOLEAN_FALSE = Boolean.FALSE;

}
