/*
 * Renders one Option as a vertical row of text over image and writes the user's choice back into
 * that Option object, so the model, not the view, holds the selection across rebinding. bind must
 * run before any tap, since both click handlers read option. Subclasses change only onOptionClick,
 * as MultiOptionView does to toggle.
 */
package com.prilaren.jalrodex.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.prilaren.jalrodex.data.model.Option;

/**
 * One option of a single-choice question: its text, or its image when it has no text. A tap
 * selects it; tapping the image reports its URL.
 */
public class OptionView extends LinearLayout {

    protected Option option;
    protected OptionListener listener;
    private final TextView textView;
    private final ImageView imageView;

    public OptionView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        textView = new TextView(context);
        imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(v -> onOptionClick());
        // The image has its own click listener, so a tap on it is consumed there and does not
        // select the option; it only passes the image URL out through onTextChanged.
        imageView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onTextChanged(option.imgUrl);
            }
        });
    }

    public void bind(Option option, OptionListener listener) {
        this.option = option;
        this.listener = listener;
        textView.setText(option.content);
        if (TextUtils.isEmpty(option.imgUrl)) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            Glide.with(getContext()).load(option.imgUrl).into(imageView);
        }
        // Restores the stored pick, so a row rebound to another Option shows that option's state
        // rather than the previous one's.
        setSelected(option.isSelected);
    }

    public Option getOption() {
        return option;
    }

    public void setSingleOptionSelected(boolean selected) {
        option.isSelected = selected;
        setSelected(selected);
    }

    /**
     * A single-choice tap only ever sets true; the previously chosen option is not cleared here.
     */
    protected void onOptionClick() {
        setSingleOptionSelected(true);
        if (listener != null) {
            listener.onOptionSelected(option);
        }
    }

    public interface OptionListener {
        void onOptionSelected(Option selectedOption);

        void onTextChanged(String id);
    }
}
