/*
 * Holds a single fixed int constant, styleId, with no logic.
 */
package app.res;

public abstract class StyleIds {
    public static final int styleId = 2131951821;
}
