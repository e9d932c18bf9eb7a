package base.text.span;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

/** A tip text followed by tappable links: each addAction appends " label" that runs its action when tapped. */
public class TipBuilder extends SpannableStringBuilder {

    public TipBuilder(String text) {
        super(text);
    }

    public TipBuilder addAction(String label, Runnable action) {
        // The space comes before start, so it stays outside the tappable range.
        append(' ');
        int start = length();
        append(label);
        // EXCLUSIVE_EXCLUSIVE keeps text appended later, such as the next action, out of this
        // span.
        setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                action.run();
            }
        }, start, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }
}
