/*
 * Immutable holder that bundles an Android context, an ordered list of route items, an extras
 * bundle and route settings so they can be passed around as one object.
 */
package app.session2;

import route.RouteSettings;

import entry.RouteItem;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

/**
 * Route context, including the context, route items and extras
 */
public class RouteContext {
    private final List<RouteItem> items;
    private final Bundle extras;
    private final Context context;
    private final RouteSettings settings;

    /**
     * References are stored as given; the list and bundle are not copied, so later changes by the
     * caller are visible through this object.
     */
    public RouteContext(
            Context context, List<RouteItem> items,
            Bundle extras,
            RouteSettings settings) {
        this.context = context;
        this.items = items;
        this.extras = extras;
        this.settings = settings;
    }

    /**
     * Returns null when the item list is null or empty.
     */
    public RouteItem getFirstItem() {
        if (items != null && items.size() > 0) {
            return items.get(0);
        }
        return null;
    }

    public Context getContext() {
        return context;
    }

    public Bundle getExtras() {
        return extras;
    }
}
