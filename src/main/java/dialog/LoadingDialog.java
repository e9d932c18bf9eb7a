/*
 * The ProgressBar's parent is the only loading state, so isLoading always matches the last
 * setLoading.
 */
package dialog;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ProgressBar;

/** A spinner laid over the page's dialog container while loading is on. */
public class LoadingDialog {

    private final ViewGroup container;
    private final ProgressBar view;

    public LoadingDialog(Activity activity, ViewGroup container) {
        this.container = container;
        view = new ProgressBar(activity);
    }

    public void setLoading(boolean loading) {
        // Checking the parent makes repeated calls harmless: a second setLoading(true) does not
        // add the view twice.
        if (loading && view.getParent() == null) {
            container.addView(view);
        } else if (!loading && view.getParent() != null) {
            container.removeView(view);
        }
    }

    public boolean isLoading() {
        return view.getParent() != null;
    }
}
