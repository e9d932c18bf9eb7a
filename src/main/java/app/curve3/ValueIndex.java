/*
 * Pairs a CurveValues object with one slot index into its arrays.
 */
package app.curve3;

public class ValueIndex {

    public CurveValues values;
    public int index;

    public ValueIndex(CurveValues values, int index) {
        this.values = values;
        this.index = index;
    }
}
