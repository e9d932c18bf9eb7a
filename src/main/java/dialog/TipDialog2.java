package dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/** A picture tip laid over the page's dialog container; a tap on it asks the listener to close it. */
public class TipDialog2 {

    public interface TipDialogListener {
        void onClose();
    }

    private final ImageView view;
    private TipDialogListener listener;

    public TipDialog2(Activity activity, ViewGroup container, int drawableRes) {
        view = new ImageView(activity);
        view.setImageResource(drawableRes);
        view.setOnClickListener(v -> {
            // With no listener set, a tap does nothing and the tip stays on screen.
            if (listener != null) listener.onClose();
        });
        // The tip is added to the container here, so it shows as soon as it is constructed.
        container.addView(view);
    }

    public void setListener(TipDialogListener listener) {
        this.listener = listener;
    }

    public View getView() {
        return view;
    }
}
