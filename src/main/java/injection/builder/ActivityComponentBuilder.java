/*
 * Builder interface that accepts an Activity through a chained setter and builds an
 * ActivityComponent.
 */
package injection.builder;

import android.app.Activity;

import injection.component.ActivityComponent;

public interface ActivityComponentBuilder {
    ActivityComponentBuilder a(Activity activity);

    ActivityComponent build();
}
