/*
 * Adjustment channel with a fixed id, four float slots and a selected slot index, copied deeply by
 * cloning the array.
 */
package app.edit;

import app.util6.GeometryUtils;

/**
 * 调节值通道
 */
public class ParamChannel {
    private int selectedIndex;
    private float[] values = new float[4];

    private final int id;

    public ParamChannel(int id) {
        this.id = id;
    }

    public ParamChannel copy() {
        final ParamChannel channel = new ParamChannel(id);
        channel.selectedIndex = selectedIndex;
        channel.values = values.clone();
        return channel;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public float getSelectedValue() {
        return getValue(selectedIndex);
    }

    public float getValue(int index) {
        // Out-of-range indexes read as 0 rather than throwing.
        if (index >= 0 && index < values.length) {
            return values[index];
        }
        return 0f;
    }

    public int getId() {
        return id;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public void setSelectedValue(float value) {
        // There is no bounds check here, so a selected index outside 0..3 throws
        // ArrayIndexOutOfBoundsException.
        values[selectedIndex] = value;
    }

    public boolean hasSelectedValue() {
        // True when the selected value is not within GeometryUtils' epsilon of zero.
        return !GeometryUtils.FloatCompare.equalsEpsilon(getSelectedValue(), 0);
    }
}
