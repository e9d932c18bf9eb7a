/*
 * Supplies a page's container view on demand; the preloaders call get() each time they check a
 * page.
 */
package app.preload;

import android.view.ViewGroup;

public interface ViewSupplier {
    ViewGroup get();
}
