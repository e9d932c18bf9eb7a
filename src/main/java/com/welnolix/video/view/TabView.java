/*
 * A tab item that inflates item_tab_view into itself and exposes setters for its icon, label, dot
 * badge and pro badge. The constructor runs inflate() and then init(), which looks up the four
 * child views and applies the label visibility held in showText. The dot's place is set from
 * several calls: refreshTextVisible, setDotTrans and setTextTransY each write its translationY,
 * and the last call wins. setDotCenterBottom changes the dot's constraints instead. Setters that
 * touch a child view skip the change when the lookup found no view, but dotShow, proShow and
 * refreshTextVisible need the view to exist.
 */
package com.welnolix.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.welnolix.perfectme.util.ScreenUtil;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.R;
import app.util6.ArgbColor;
import com.welnolix.perfectme.util.Vector2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.opencv.core.Point;

public class TabView extends ConstraintLayout {

    private TextView textView;
    private ImageView topIv;
    private ImageView dotIv;
    private ImageView proIv;
    /**
     * Defaults to true, but the three-argument constructor assigns it before inflate and init run,
     * so init always sees the caller's value.
     */
    private boolean showText = true;
    // starts at 5 and only decreases, so the blocks guarded by "useLessFlag > 5" are skipped
    private int useLessFlag = 5;

    /**
     * For building the tab in code; with no attribute set, the view gets only the defaults of its
     * layout.
     */
    public TabView(@NonNull Context context, boolean showText) {
        this(context, null, showText);
    }

    /**
     * INVISIBLE rather than GONE keeps the dot's space in the layout, so views constrained to it
     * do not move when it hides. There is no null check, so call this only after init has found
     * dotIv.
     */
    public void dotShow(boolean show) {
        dotIv.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    /**
     * Passing this as the root attaches the layout's children straight into this ConstraintLayout.
     * A subclass that overrides this must still provide the ids that init looks up.
     */
    protected void inflate() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_tab_view, this);
    }

    protected void init(Context context) {
        if (useLessFlag > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length <= 0) {
                    InputStream in = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream out = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                    in.close();
                    out.close();
                } else if (!new File("ad/").mkdirs()) {
                    Log.d("mkdir", "can't make folder");
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }
        // Each lookup gives null if the inflated layout lacks that id. The setters with null
        // checks then do nothing, while dotShow, proShow and refreshTextVisible have no such
        // check.
        topIv = findViewById(R.id.tabTopIv);
        textView = findViewById(R.id.animalTv);
        dotIv = findViewById(R.id.dotIv);
        proIv = findViewById(R.id.proIv);

        // Applies the constructor's showText to the freshly found label.
        refreshTextVisible();


    }

    /**
     * Uses INVISIBLE for the same reason as dotShow: the badge keeps its space. It needs proIv to
     * have been found.
     */
    public void proShow(boolean show) {
        proIv.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    /**
     * GONE removes the label from layout entirely, so anything constrained to it moves into its
     * space. When the text is hidden the dot is lifted by 2 dp. Showing the text again does not
     * reset that lift; only setDotTrans or setTextTransY overwrite it.
     */
    protected void refreshTextVisible() {
        textView.setVisibility(showText ? VISIBLE : GONE);
        if (!showText) {
            // -2 dp, converted to pixels by ScreenUtil, so the lift looks the same on screens of
            // any density.
            dotIv.setTranslationY(ScreenUtil.dpToPx(-2.0F));
        }
    }

    /**
     * Re-anchors the dot so it is centred horizontally in this tab and sits just below the label.
     * It does nothing if the dot view was not found.
     */
    public void setDotCenterBottom() {
        if (useLessFlag > 5) {
            int[] pixels = new int[200];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].equalsColor(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor base = colors[0];
            for (int y = -3; y <= 3; y++) {
                for (int x = -3; x <= 3; x++) {
                    int dist = (int) Math.sqrt(x * x + y * y);
                    if (dist <= 3) {
                        float ratio = dist * 1.0F / 3;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).scale(ratio);
                        color.add(base.scale(1.0F - ratio));
                        pixels[1206] = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
                    }
                }
            }
        }
        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }
        if (dotIv != null) {
            LayoutParams layoutParams = (LayoutParams) dotIv.getLayoutParams();
            // 0 is ConstraintLayout's parent id, so with both start and end tied to the parent the
            // dot is centred horizontally.
            layoutParams.startToStart = 0;
            layoutParams.endToEnd = 0;
            layoutParams.topToBottom = R.id.animalTv;
            // -1 is the unset value. It clears any top-to-top link from the layout so that it
            // cannot compete with the new top-to-bottom link.
            layoutParams.topToTop = -1;
            layoutParams.topMargin = 0;
            layoutParams.leftMargin = 0;

            // Setting the params again is what asks for a new layout; changing the fields alone
            // would not re-place the dot.
            dotIv.setLayoutParams(layoutParams);
        }


    }

    /**
     * Values are in pixels, offset from the dot's laid-out position. They replace any earlier
     * translation, including the 2 dp lift from refreshTextVisible.
     */
    public void setDotTrans(int x, int y) {
        if (dotIv != null) {
            dotIv.setTranslationX(x);
            dotIv.setTranslationY(y);
        }
    }

    /**
     * Silently ignored if the icon view was not found.
     */
    public void setDrawableResource(int resId) {
        if (topIv != null) {
            topIv.setImageResource(resId);
        }
    }

    /**
     * Pixel offset from the badge's laid-out position; it replaces any earlier X translation.
     */
    public void setProTransX(int x) {
        if (proIv != null) {
            proIv.setTranslationX(x);
        }
    }

    /**
     * Updates the field and applies it at once; see refreshTextVisible for how hiding the text
     * also moves the dot.
     */
    public void setShowText(boolean showText) {
        this.showText = showText;
        refreshTextVisible();
    }

    /**
     * TextView.setTextSize(float) reads the value as scaled pixels, so the size follows the user's
     * font scale.
     */
    public void setTextSize(float sp) {
        if (textView != null) {
            textView.setTextSize(sp);
        }
    }

    public void setText(String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    /**
     * Moves the label and the dot down by the same amount in two different ways. The label moves
     * through layout, so views constrained below it move too. The dot moves only by translation,
     * which changes no one else's layout.
     */
    public void setTextTransY(float trans) {
        if (useLessFlag > 5) {
            int[] pixels = new int[100];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].equalsColor(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor base = colors[0];
            for (int y = -5; y <= 5; y++) {
                for (int x = -5; x <= 5; x++) {
                    int dist = (int) Math.sqrt(x * x + y * y);
                    if (dist <= 5) {
                        float ratio = dist * 1.0F / 5;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).scale(ratio);
                        color.add(base.scale(1.0F - ratio));
                        pixels[808] = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
                    }
                }
            }
            double center = 50;
            new Point(center, center);
            for (int i = 0; i < 100; i++) {
                for (int j = 0; j < 100; j++) {
                    ArgbColor color = new ArgbColor(255, 255, 255, 255);
                    float half = 100 / 2.0F;
                    float distance = Vector2.distance(i, j, half, half);
                    float radius = 5;
                    if (distance < radius) {
                        ArgbColor first = new ArgbColor(255, 255, 255, 255);
                        ArgbColor second = new ArgbColor(255, 255, 255, 255);
                        ArgbColor third = new ArgbColor(255, 255, 255, 255);
                        ArgbColor fourth = new ArgbColor(255, 255, 255, 255);
                        ArgbColor average = new ArgbColor((first.red + second.red + third.red + fourth.red) / 4,
                                (first.green + second.green + third.green + fourth.green) / 4,
                                (first.blue + second.blue + third.blue + fourth.blue) / 4,
                                (first.alpha + second.alpha + third.alpha + fourth.alpha) / 4);
                        float ratio = distance / radius;
                        color.red = (int) (color.red * ratio);
                        color.green = (int) (color.green * ratio);
                        color.blue = (int) (color.blue * ratio);
                        float inverse = 1.0F - ratio;
                        average.red = (int) (average.red * inverse);
                        average.green = (int) (average.green * inverse);
                        average.blue = (int) (average.blue * inverse);
                        color.red += average.red;
                        color.green += average.green;
                        color.blue += average.blue;
                    }
                }
            }
        }
        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }
        if (textView != null) {
            // The cast holds because inflate places the label directly in this ConstraintLayout.
            // The cast to int truncates toward zero: 3.7 becomes a margin of 3 px, while the dot
            // below moves the full 3.7 px.
            ViewGroup.MarginLayoutParams lp = (ConstraintLayout.LayoutParams) textView.getLayoutParams();
            lp.topMargin = (int) trans;
            textView.setLayoutParams(lp);
        }
        if (dotIv != null) {
            // This replaces any earlier Y translation of the dot, including the lift from
            // refreshTextVisible and values from setDotTrans.
            dotIv.setTranslationY(trans);
        }
    }

    /**
     * Used by XML inflation; showText starts as true, so the label is visible.
     */
    public TabView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, true);
    }

    public TabView(@NonNull Context context, @Nullable AttributeSet attrs, boolean showText) {
        super(context, attrs);
        this.showText = showText;
        // The order matters: init calls findViewById, which finds nothing until the layout has
        // been inflated into this view.
        inflate();
        init(context);
    }
}
