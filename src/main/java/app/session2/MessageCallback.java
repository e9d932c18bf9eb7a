/*
 * Callback contract for receiving plain text messages and route events.
 */
package app.session2;

import route.RouteEvent;

public interface MessageCallback {

    void onMessage(String msg);

    void onEvent(RouteEvent event);
}
