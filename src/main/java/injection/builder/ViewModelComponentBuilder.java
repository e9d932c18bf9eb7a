/*
 * Builder interface that takes a ViewModelLifecycle and a SavedStateHandle through chained
 * setters, then builds a ViewModelComponent.
 */
package injection.builder;

import androidx.lifecycle.SavedStateHandle;

import hilt.accessor.ViewModelLifecycle;
import injection.component.ViewModelComponent;

public interface ViewModelComponentBuilder {
    ViewModelComponentBuilder a(ViewModelLifecycle lifecycle);

    ViewModelComponentBuilder b(SavedStateHandle savedStateHandle);

    ViewModelComponent build();
}
