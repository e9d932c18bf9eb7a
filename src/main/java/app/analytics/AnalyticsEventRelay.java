package app.analytics;

import bridge.AnalyticsBridge;

import logging.Logger;

import events.EventSink;

import android.os.Bundle;

import java.util.Locale;

/**
 * Relays analytics events to the internal or the external event sink.
 */
class AnalyticsEventRelay implements AnalyticsBridge.Listener {
    private EventSink externalHandler;
    private EventSink internalHandler;

    /**
     * Either handler may be unset, and then its events are dropped without error.
     */
    private static void dispatch(EventSink sink, String eventName, Bundle parameters) {
        if (sink == null) {
            return;
        }

        sink.send(eventName, parameters);
    }

    /**
     * params must not be null; onMessage ensures this by putting an empty Bundle in place of a
     * missing one.
     */
    private void routeEvent(String eventName, Bundle params) {
        // Events whose origin is "clx" go to the internal sink, all others to the external one.
        EventSink targetSink = "clx".equals(params.getString("_o")) ? internalHandler : externalHandler;

        dispatch(targetSink, eventName, params);
    }

    /**
     * Reads the event name and parameters from the received bundle and routes the event
     * to the matching sink.
     */
    @Override
    public void onMessage(int origin, Bundle extras) {
        // Logged before the null checks, so messages that are later dropped still appear in the
        // log.
        Logger.getInstance().info(String.format(Locale.US,
                "Analytics listener received message. ID: %d, Extras: %s", origin, extras));

        if (extras == null) {
            return;
        }

        String eventName = extras.getString("name");
        // A message with no name is dropped, while a missing params bundle is not.
        if (eventName == null) {
            return;
        }

        Bundle parameters = extras.getBundle("params");
        if (parameters == null) {
            // An empty bundle has no "_o" key, so the event goes to the external sink.
            parameters = new Bundle();
        }

        routeEvent(eventName, parameters);
    }

    void setExternalHandler(EventSink sink) {
        externalHandler = sink;
    }

    void setInternalHandler(EventSink sink) {
        internalHandler = sink;
    }
}
