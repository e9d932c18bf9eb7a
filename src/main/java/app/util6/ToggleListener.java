/*
 * Callback for changes to an enabled state or a selected state.
 */
package app.util6;

public interface ToggleListener {
    void onEnabledChanged(boolean enabled);

    void onSelectedChanged(boolean selected);
}
