/*
 * Memberless abstract class combining AppInitCallback, so subclasses receive onInit, with host
 * entry-point and marker interfaces.
 */
package app.attribute;

import dagger.hilt.android.internal.managers.b_2;
import hosts.HostEntryPoints;
import markers.ComponentMarker;

public abstract class BaseViewModelHost implements AppInitCallback, HostEntryPoints.ViewModelHostEntryPoint,
                b_2.b_3, ComponentMarker {


}
