package dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilaren.ad.util.ResultCallback;

/** One refund reason row in the reason panel's list; a tap reports its text. */
public class ReasonItemView {

    private final Activity activity;
    private final ViewGroup container;

    public ReasonItemView(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
    }

    /** Adds the row, followed by a divider unless it is the last one. */
    public void bind(String text, boolean last, ResultCallback callback) {
        TextView row = new TextView(activity);
        row.setText(text);
        // The callback gets the row's text, not its position, so two rows with the same text
        // report the same value.
        row.setOnClickListener(v -> callback.onResult(text));
        container.addView(row);
        if (!last) {
            // The divider is a full-width View 1 px tall, added only between rows, so the list
            // never ends with a divider.
            container.addView(new View(activity), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
    }
}
