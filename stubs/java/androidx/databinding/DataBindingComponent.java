/*
 * Stand-in for the interface that Android's data-binding compiler generates for an app (it is not
 * in any served library). The app has no instance binding adapters, so it has no members; the
 * data-binding classes in com.welnolix.perfectme.databinding only take it as a constructor argument.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
