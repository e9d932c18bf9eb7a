/*
 * Memberless abstract class gathering reset, feature-entry, feature-component and marker
 * interfaces into one supertype whose subclasses supply the implementations.
 */
package app.attribute;

import com.welnolix.perfectme.activity.ai.func.AiFuncFeatureEntry;
import com.welnolix.perfectme.activity.ai.func.ResetAction;

import components.FeatureComponent;
import entrypoints.ComponentEntryPoints;
import markers.ComponentMarker;

public abstract class BaseFeatureFragment implements ResetAction, AiFuncFeatureEntry, FeatureComponent,
                ComponentEntryPoints.FeatureEntryPoint, ComponentMarker {

}
