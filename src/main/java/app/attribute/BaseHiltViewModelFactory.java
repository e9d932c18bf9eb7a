/*
 * Memberless abstract class merging the view-model host component with a Hilt view-model factory
 * interface and the marker interface.
 */
package app.attribute;

import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;

import components.ViewModelHostComponent;
import markers.ComponentMarker;

public abstract class BaseHiltViewModelFactory implements
        ViewModelHostComponent,
        HiltViewModelFactory.c, ComponentMarker {

}
