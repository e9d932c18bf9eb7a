/*
 * Applies the title style to a title row's binding: the tips text gets its size and color, and the
 * number text gets its size and color and is hidden when the number is not shown in the icon. The
 * icon is sized from iconSize, converted once in the constructor, and loaded by Glide from the
 * theme's ui folder.
 */
package app.theme.layout;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnolix.perfectme.bean.theme.ThemeConfig;
import com.welnolix.perfectme.bean.theme.ThemeItemSize;
import com.welnolix.perfectme.bean.theme.style.TitleStyle;
import com.welnolix.perfectme.databinding.ItemThemeTitleBinding;
import com.bumptech.glide.Glide;

import java.io.File;

import app.util7.DensityUtil;

public class TitleHolder {
    private final TitleStyle titleStyle;
    private final ThemeManager themeManager;
    private final ThemeItemSize iconSize;

    public TitleHolder(TitleStyle style, ThemeManager themeManager) {
        this.titleStyle = style;
        this.themeManager = themeManager;
        // style.iconSize has to be non-null; there is no default size.
        this.iconSize = style.iconSize.convertToLocal();
    }

    public boolean hasIconFile() {
        String imageFile = themeManager.getUiFilePath(titleStyle.icon);
        return new File(imageFile).exists();
    }

    public void bind(ItemThemeTitleBinding item) {
        applyText(item.tips);
        applyNumber(item.title);
        applyIcon(item.icon);
    }

    public void applyIcon(ImageView imageView) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.width = (int) iconSize.w;
        layoutParams.height = (int) iconSize.h;
        // iconStartMargin is given in dp and converted by DensityUtil.dp.
        layoutParams.setMarginStart(DensityUtil.dp(titleStyle.iconStartMargin));
        imageView.setLayoutParams(layoutParams);
        Glide.with(imageView.getContext()).load(themeManager.getUiFilePath(titleStyle.icon)).into(imageView);
    }

    public void applyNumber(TextView textView) {
        if (!titleStyle.numberInIcon) {
            // INVISIBLE keeps the view's space in the layout; this method only hides it and never
            // makes it visible again.
            textView.setVisibility(View.INVISIBLE);
        }
        textView.setTextSize(titleStyle.numberTextSize);
        textView.setTextColor(ThemeConfig.getUsedColor(titleStyle.numberColor));
    }

    public void applyText(TextView textView) {
        textView.setTextSize(titleStyle.textSize);
        textView.setTextColor(ThemeConfig.getUsedColor(titleStyle.color));
    }
}
