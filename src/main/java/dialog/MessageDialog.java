package dialog;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A message card laid over the page's dialog container; its button closes it. */
public class MessageDialog {

    public interface MessageDialogListener {
        void onConfirm();
    }

    private final Activity activity;
    private final ViewGroup container;

    public MessageDialog(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
    }

    /** The listener may be null: the button then only closes the card. */
    public void show(String message, String button, MessageDialogListener listener) {
        // Each call builds a new card, so two calls stack two cards.
        LinearLayout view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        TextView messageView = new TextView(activity);
        messageView.setText(message);
        TextView buttonView = new TextView(activity);
        buttonView.setText(button);
        view.addView(messageView);
        view.addView(buttonView);
        buttonView.setOnClickListener(v -> {
            // Removed before the listener runs, so the listener can show another card that stays
            // up.
            container.removeView(view);
            if (listener != null) listener.onConfirm();
        });
        container.addView(view);
    }
}
