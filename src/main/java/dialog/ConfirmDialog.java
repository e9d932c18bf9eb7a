/*
 * Builds the card in code as a vertical LinearLayout of four TextViews and adds it to the
 * container in the constructor, so it shows at once. setContent fills the title, message and
 * cancel texts, while the confirm label is the platform OK string. Both buttons forward to
 * whichever listener is set at tap time.
 */
package dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A confirm card laid over the page's dialog container: title, message, a cancel and a confirm
 * button. The caller removes getView() from the container when the listener is told.
 */
public class ConfirmDialog {

    public interface ConfirmDialogListener {
        void onConfirm();

        void onCancel();
    }

    private final LinearLayout view;
    private final TextView titleView;
    private final TextView messageView;
    private final TextView cancelView;
    private ConfirmDialogListener listener;

    public ConfirmDialog(Activity activity, ViewGroup container) {
        view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(activity);
        messageView = new TextView(activity);
        cancelView = new TextView(activity);
        TextView confirmView = new TextView(activity);
        confirmView.setText(android.R.string.ok);
        view.addView(titleView);
        view.addView(messageView);
        view.addView(cancelView);
        view.addView(confirmView);
        // The listener is read on tap, not when the click handler is wired, so setListener may
        // come after construction; with none set, taps do nothing.
        cancelView.setOnClickListener(v -> {
            if (listener != null) listener.onCancel();
        });
        confirmView.setOnClickListener(v -> {
            if (listener != null) listener.onConfirm();
        });
        container.addView(view);
    }

    /**
     * Texts are only set here, so until it is called the title, message and cancel views are
     * empty.
     */
    public void setContent(String title, String message, String cancel) {
        titleView.setText(title);
        messageView.setText(message);
        cancelView.setText(cancel);
    }

    public void setListener(ConfirmDialogListener listener) {
        this.listener = listener;
    }

    public View getView() {
        return view;
    }
}
