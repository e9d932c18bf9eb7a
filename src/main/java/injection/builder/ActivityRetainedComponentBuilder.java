/*
 * Builder interface that takes one g value from Hilt's managers package through a chained setter
 * and builds an ActivityRetainedComponent.
 */
package injection.builder;

import dagger.hilt.android.internal.managers.g;

import injection.component.ActivityRetainedComponent;

public interface ActivityRetainedComponentBuilder {
    ActivityRetainedComponentBuilder a(g holder);

    ActivityRetainedComponent build();
}
