/*
 * Memberless abstract class joining several component and entry-point interfaces into one type,
 * leaving their abstract methods to concrete subclasses.
 */
package app.attribute;

import com.welnolix.perfectme.activity.ai.func.AiFuncEntry;

import components.AppComponent;
import dagger.hilt.android.internal.managers.f_2;
import entrypoints.ComponentEntryPoints;
import markers.ComponentMarker;

public abstract class BaseAppComponent implements AiFuncEntry, AppComponent, ComponentEntryPoints.AppEntryPoint, f_2.a_2,
        ComponentMarker {

}
