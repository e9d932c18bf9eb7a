/*
 * Builds the close button for an overlay: a frame wrapping an ImageButton whose padding, size,
 * image and optional fade-in come from a CloseButtonConfig and from flag values read through
 * ClientSettings. Taps on either the frame or the inner button reach onClick, which forwards to
 * the CloseClickListener if one was given. setButtonVisible later hides or shows only the inner
 * button, and stops a running fade when hiding.
 */
package ad.overlay;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.android.gms.internal.ads.Oo;
import com.google.android.gms.internal.ads.Vo;
import com.google.android.gms.internal.ads.qd;

import ad.client.ClientRegistry;
import ad.client.ClientSettings;
import ad.res.AdDrawables;
import app.core.ServiceRegistry;
import app.util3.PlatformCheck;

public final class OverlayCloseButton extends FrameLayout implements View.OnClickListener {
    private final ImageButton button;
    private final CloseClickListener listener;

    public OverlayCloseButton(Context context, CloseButtonConfig config, CloseClickListener closeListener) {
        super(context);
        this.listener = closeListener;
        ClientRegistry.getUtil();
        // Top padding passes 0 instead of a config value, unlike the other three sides.
        int paddingLeft = Oo.B(context, config.paddingLeft);
        ClientRegistry.getUtil();
        int paddingTop = Oo.B(context, 0);
        ClientRegistry.getUtil();
        int paddingRight = Oo.B(context, config.paddingRight);
        ClientRegistry.getUtil();
        int paddingBottom = Oo.B(context, config.paddingBottom);
        // The frame and the inner button share this listener, so a tap anywhere in the frame
        // counts as a close click.
        setOnClickListener(this);
        ImageButton imageButton = new ImageButton(context);
        this.button = imageButton;
        // loadButtonImage writes to the button field, so this call has to stay after the field is
        // assigned.
        loadButtonImage();
        imageButton.setBackgroundColor(Color.TRANSPARENT);
        imageButton.setOnClickListener(this);
        imageButton.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        imageButton.setContentDescription("Interstitial close button");
        ClientRegistry.getUtil();
        // The child is sized to include its padding so the image keeps config.size on screen;
        // Gravity.CENTER centers it in the frame.
        int width = Oo.B(context, config.paddingLeft + config.size + config.paddingRight);
        ClientRegistry.getUtil();
        addView(imageButton, new FrameLayout.LayoutParams(width, Oo.B(context, config.paddingBottom + config.size), Gravity.CENTER));


        // Optional fade-in of the button; the duration comes from a flag
        long longValue = ((Long) ClientSettings.getFlags().get(qd.b1)).longValue();
        // A non-positive duration flag means no fade: the button starts fully opaque.
        if (longValue > 0) {
            CloseButtonFadeListener fadeListener = null;
            // With this second flag set, a CloseButtonFadeListener built around this frame
            // receives the animation callbacks; otherwise the fade runs with a null listener.
            if (((Boolean) ClientSettings.getFlags().get(qd.c1)).booleanValue()) {
                fadeListener = new CloseButtonFadeListener(this);
            }
            imageButton.setAlpha(0.0f);
            imageButton.animate().alpha(1.0f).setDuration(longValue).setListener(fadeListener);
        }
    }

    /**
     * Static accessor that gives code in this package the private inner button, such as a listener
     * holding only the frame.
     */
    static ImageButton getImageButton(OverlayCloseButton closeButton) {
        return closeButton.button;
    }

    /**
     * Picks the image from a flag string: "white" or "black" load the matching AdDrawables
     * resource with centered scaling, but only when PlatformCheck passes and the scheduler returns
     * resources. An empty, "default" or any other value, missing resources or a NotFoundException
     * all end with the system btn_dialog image.
     */
    private final void loadButtonImage() {
        String str = (String) ClientSettings.getFlags().get(qd.a1);
        if (PlatformCheck.isSupported() && !TextUtils.isEmpty(str) && !"default".equals(str)) {
            Resources resources = ServiceRegistry.getScheduler().getResources();
            if (resources != null) {
                Drawable drawable = null;
                try {
                    if ("white".equals(str)) {
                        drawable = resources.getDrawable(AdDrawables.closeWhite);
                    } else if ("black".equals(str)) {
                        drawable = resources.getDrawable(AdDrawables.closeBlack);
                    }
                } catch (Resources.NotFoundException unused) {
                    Vo.b("Close button resource not found, falling back to default.");
                }
                if (drawable == null) {
                    this.button.setImageResource(android.R.drawable.btn_dialog);
                    return;
                }
                this.button.setImageDrawable(drawable);
                this.button.setScaleType(ImageView.ScaleType.CENTER);
                return;
            }
        }
        this.button.setImageResource(android.R.drawable.btn_dialog);
    }

    /**
     * Passing true hides the inner button with GONE and false makes it VISIBLE; the surrounding
     * frame keeps its visibility and stays clickable.
     */
    public final void setButtonVisible(boolean hide) {
        if (hide) {
            this.button.setVisibility(View.GONE);
            // A fade is only started when the duration flag is positive, so only then is there an
            // animation to cancel.
            if (((Long) ClientSettings.getFlags().get(qd.b1)).longValue() > 0) {
                this.button.animate().cancel();
                this.button.clearAnimation();
                return;
            }
            return;
        }
        this.button.setVisibility(View.VISIBLE);
    }

    /**
     * A null listener makes taps do nothing.
     */
    @Override
    public final void onClick(View view) {
        CloseClickListener closeListener = this.listener;
        if (closeListener != null) {
            closeListener.onCloseClicked();
        }
    }
}
