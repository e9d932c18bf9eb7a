/*
 * Declares a single contract for supplying an Android View on request.
 */
package app.banner;

import android.view.View;

public interface ViewProvider{
    View getView();
}
