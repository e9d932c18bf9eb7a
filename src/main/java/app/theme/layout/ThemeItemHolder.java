/*
 * Lays out one theme grid item from three styles: the cover placeholder, the try icon with its
 * title, and the replay icon. All three sizes are converted once in the constructor. bind applies
 * the replay, try and cover layouts to the binding's views, with images loaded by Glide from the
 * theme's ui folder. hasAllResources checks that the three images exist.
 */
package app.theme.layout;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.welnolix.perfectme.bean.theme.ThemeConfig;
import com.welnolix.perfectme.bean.theme.ThemeItemSize;
import com.welnolix.perfectme.bean.theme.style.ItemStyle;
import com.welnolix.perfectme.bean.theme.style.ReplayStyle;
import com.welnolix.perfectme.bean.theme.style.TryStyle;
import com.welnolix.perfectme.databinding.ItemThemeItemBinding;
import com.bumptech.glide.Glide;

import java.io.File;

import app.theme.ThemeItemSmall;
import app.util7.DensityUtil;

public class ThemeItemHolder {
    private final ThemeManager themeManager;
    private final ItemStyle itemStyle;

    private final TryStyle tryStyle;

    private final ReplayStyle replayStyle;

    private final ThemeItemSize replaySize;

    private final ThemeItemSize trySize;

    private final ThemeItemSize itemPhSize;
    /**
     * Width of one of two columns: screen width minus DensityUtil.dp(54), halved, e.g. 1080 with
     * dp(54) = 162 gives 459.
     */
    private final int itemWidth = (DensityUtil.getScreenWidth() - DensityUtil.dp(54.0F)) / 2;

    public ThemeItemHolder(ItemStyle itemStyle, TryStyle tryStyle, ReplayStyle replayStyle, ThemeManager themeManager) {
        this.itemStyle = itemStyle;
        this.tryStyle = tryStyle;
        this.replayStyle = replayStyle;
        this.themeManager = themeManager;
        // replayStyle.size has to be non-null; unlike the try and cover sizes it has no
        // ThemeItemSmall default.
        this.replaySize = replayStyle.size.convertToLocal();
        ThemeItemSize size = tryStyle.size;
        if (size == null) {
            this.trySize = new ThemeItemSmall();
        } else {
            this.trySize = size.convertToLocal();
        }
        ThemeItemSize itemSize = itemStyle.itemSize;
        if (itemSize == null) {
            this.itemPhSize = new ThemeItemSmall();
        } else {
            this.itemPhSize = itemSize.convertToLocal();
        }
    }

    /**
     * Stops at the first missing file.
     */
    public boolean hasAllResources() {
        return new File(themeManager.getUiFilePath(itemStyle.phSrc)).exists()
                && new File(themeManager.getUiFilePath(tryStyle.src)).exists()
                && new File(themeManager.getUiFilePath(replayStyle.src)).exists();
    }

    public void bind(ItemThemeItemBinding item) {
        applyReplayLayout(item.thumbnail);
        applyTryLayout(item.icon, item.title);
        applyItemLayout(item.cover);
    }

    private void applyItemLayout(ImageView imageView) {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.width = itemWidth;
        // Keeps the placeholder's aspect ratio, e.g. width 459 with size 3 by 4 gives height 612.
        layoutParams.height = (int) (itemWidth * itemPhSize.h / itemPhSize.w);
        imageView.setLayoutParams(layoutParams);
        int usedColor = ThemeConfig.getUsedColor(itemStyle.bgColor);
        imageView.setBackgroundColor(usedColor);
    }

    private void applyReplayLayout(ImageView imageView) {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
        // margins are read as start, top, end, bottom (indices 0 to 3) in dp; when null, the view
        // keeps its existing margins.
        if (replayStyle.margins != null) {
            layoutParams.setMarginStart(DensityUtil.dp(replayStyle.margins[0]));
            layoutParams.setMarginEnd(DensityUtil.dp(replayStyle.margins[2]));
            layoutParams.topMargin = DensityUtil.dp(replayStyle.margins[1]);
            layoutParams.bottomMargin = DensityUtil.dp(replayStyle.margins[3]);
        }
        // The converted size is used directly as pixels, truncated to int.
        layoutParams.width = (int) replaySize.w;
        layoutParams.height = (int) replaySize.h;
        imageView.setLayoutParams(layoutParams);
        Glide.with(imageView.getContext()).load(themeManager.getUiFilePath(replayStyle.src)).into(imageView);
    }

    private void applyTryLayout(ImageView imageView, TextView title) {
        // TextView.setTextSize(float) takes the value in sp.
        title.setText(tryStyle.text.localize());
        title.setTextColor(ThemeConfig.getUsedColor(tryStyle.textColor));
        title.setTextSize(tryStyle.textSize);

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.width = (int) trySize.w;
        layoutParams.height = (int) trySize.h;
        imageView.setLayoutParams(layoutParams);
        Glide.with(imageView.getContext()).load(themeManager.getUiFilePath(tryStyle.src)).into(imageView);
    }
}
