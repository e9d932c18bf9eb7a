package app.curve3;

public class ValueIndex {

    /**
     * Refers to the shared values object rather than holding a copy.
     */
    public CurveValues values;
    public int index;

    public ValueIndex(CurveValues curveValues, int i) {
        this.values = curveValues;
        this.index = i;
    }
}
