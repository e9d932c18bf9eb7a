/*
 * Memberless abstract type combining the dialog-host component interface with other interfaces for
 * subclasses to implement.
 */
package app.attribute;

import components.DialogHostComponent;
import markers.ComponentMarker;

public abstract class BaseDialogHost implements DialogHostComponent, dagger.hilt.android.internal.managers.a_2.a_3
        , dagger.hilt.android.internal.managers.b_2.d_2, ComponentMarker {

}
