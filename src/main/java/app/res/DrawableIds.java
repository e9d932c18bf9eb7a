package app.res;

import com.welnolix.perfectme.R;

/**
 * The mark drawn after the title of a required survey question.
 */
public abstract class DrawableIds {
    /**
     * Copies the generated R id; renaming the drawable means changing it here.
     */
    public static final int requiredMark = R.drawable.required_mark;
}
