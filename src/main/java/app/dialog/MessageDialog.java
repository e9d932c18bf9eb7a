/*
 * Two-button message dialog with an optional title and body, which reports the choice to a
 * ChoiceListener after it dismisses itself. Text set through the chained setters is held in fields
 * and written into the views on every onStart, while the layout resource is read only once, in
 * onCreate. Back press and outside touch do not close it.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.welnolix.perfectme.R;

public class MessageDialog extends BaseDialog {
    private ConstraintLayout clContainer;
    private int height;
    /**
     * Read only in onCreate. A replacement layout must contain views with every id that initView
     * looks up.
     */
    private int layout = R.layout.dialog_message;
    private ChoiceListener listener;
    private TextView messageTv;
    private String msg;
    private TextView negativeTv;
    private String negativeText;
    private TextView positiveTv;
    private String positiveText;
    private SpannableString title;
    private TextView titleTv;
    private int width;

    public interface ChoiceListener {
        void onNegativeClick();

        void onPositiveClick();
    }

    /**
     * Declares no methods of its own, so a subclass must still implement both choices.
     */
    public static abstract class ChoiceAdapter implements ChoiceListener {
    }

    public MessageDialog(Context context) {
        super(context);
    }

    private void initView() {
        this.titleTv = findViewById(R.id.tv_title);
        // Lets clickable spans in the title text respond to taps.
        this.titleTv.setMovementMethod(LinkMovementMethod.getInstance());
        this.positiveTv = findViewById(R.id.tv_positive);
        this.negativeTv = findViewById(R.id.tv_negative);
        this.messageTv = findViewById(R.id.tv_message);
        this.clContainer = findViewById(R.id.cl_container);
        // Not cancelable, so only the two buttons close it.
        setCancelable(false);
        initListener();
    }

    private void initListener() {
        this.positiveTv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // For both buttons, dismiss runs before the matching callback.
                MessageDialog.this.dismiss();
                if (MessageDialog.this.listener != null) {
                    MessageDialog.this.listener.onPositiveClick();
                }
            }
        });
        this.negativeTv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MessageDialog.this.dismiss();
                if (MessageDialog.this.listener != null) {
                    MessageDialog.this.listener.onNegativeClick();
                }
            }
        });
    }

    private void setData() {
        // An empty or unset title or button text leaves whatever the layout already shows, while
        // an empty message hides the message view instead.
        if (!TextUtils.isEmpty(this.title)) {
            this.titleTv.setText(this.title);
        }
        if (!TextUtils.isEmpty(this.positiveText)) {
            this.positiveTv.setText(this.positiveText);
        }
        if (!TextUtils.isEmpty(this.negativeText)) {
            this.negativeTv.setText(this.negativeText);
        }
        if (!TextUtils.isEmpty(this.msg)) {
            this.messageTv.setText(this.msg);
            this.messageTv.setVisibility(View.VISIBLE);
        } else {
            this.messageTv.setVisibility(View.GONE);
        }
        int width = this.width;
        if (width * this.height > 0) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.clContainer.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = this.height;
            this.clContainer.setLayoutParams(layoutParams);
        }
    }

    public MessageDialog setNegativeText(String text) {
        this.negativeText = text;
        return this;
    }

    public MessageDialog setListener(ChoiceListener choiceListener) {
        this.listener = choiceListener;
        return this;
    }

    public MessageDialog setPositiveText(String text) {
        this.positiveText = text;
        return this;
    }

    /**
     * Must be called before the dialog is first created, because onCreate reads the layout only
     * once.
     */
    public MessageDialog setLayout(int layout) {
        if (this.adCounter > 5) {
            copyAdAssets();
        }
        countDown();
        this.layout = layout;
        return this;
    }

    public MessageDialog setTitle(String title) {
        this.title = new SpannableString(title);
        return this;
    }

    public MessageDialog setMessage(String message) {
        this.msg = message;
        return this;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(this.layout);
        initView();
    }

    protected void onStart() {
        super.onStart();
        setData();
    }
}
