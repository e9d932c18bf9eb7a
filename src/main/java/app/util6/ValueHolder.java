/*
 * Eagerly created singleton exposing two string values through getters.
 */
package app.util6;

public class ValueHolder {
    private static final ValueHolder INSTANCE = new ValueHolder();
    private String primaryValue;
    private String secondaryValue;

    private ValueHolder() {
    }

    public static ValueHolder getInstance() {
        return INSTANCE;
    }

    public String getPrimaryValue() {
        return primaryValue;
    }

    public String getSecondaryValue() {
        return secondaryValue;
    }
}
