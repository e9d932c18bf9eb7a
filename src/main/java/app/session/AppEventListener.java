/*
 * Callback interface receiving an event name with its string data.
 */
package app.session;

public interface AppEventListener {
    void onAppEvent(String eventName, String eventData);
}
