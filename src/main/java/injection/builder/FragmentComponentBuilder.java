/*
 * Builder interface that accepts a Fragment through a chained setter and builds a
 * FragmentComponent.
 */
package injection.builder;

import androidx.fragment.app.Fragment;

import injection.component.FragmentComponent;

public interface FragmentComponentBuilder {
    FragmentComponentBuilder a(Fragment fragment);

    FragmentComponent build();
}
