/*
 * Holds two fixed int constants, attrFirst and attrLast, with no logic.
 */
package app.res;

public abstract class AttrIds {
    public static final int attrFirst = 2130771980;
    public static final int attrLast = 2130771999;
}
