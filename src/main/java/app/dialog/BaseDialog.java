/*
 * Base for the app's dialogs that keeps its own show, cancel and dismiss listeners behind soft
 * references, fires them itself and shows windows in immersive mode. The listener setters do not
 * hand the listeners to the platform Dialog; instead onStart fires the show listener, cancel fires
 * the cancel listener before dismissing, and dismiss fires the dismiss listener and then drops all
 * three references. A subclass either returns a view from createContentView, which onCreate wraps
 * in two FrameLayouts, or calls setContentView itself after super.onCreate. The adCounter field is
 * lowered by countDown on show, on detach and in several subclass hooks.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;

import app.util6.ArgbColor;

public abstract class BaseDialog extends Dialog {
    protected int adCounter = 5;
    /**
     * Mirror of the platform cancelable flag, kept by setCancelable so that cancel can check it.
     */
    protected boolean cancelable = true;
    /**
     * The listeners are held softly, so the dialog does not keep them reachable; a listener that
     * has been collected is simply not called.
     */
    private SoftReference<DialogInterface.OnCancelListener> cancelRef;
    private SoftReference<DialogInterface.OnDismissListener> dismissRef;
    private SoftReference<DialogInterface.OnShowListener> showRef;
    /** Root view of a dialog whose content comes from createContentView. */
    protected FrameLayout container;
    /** Parent that the content view is inflated against and added to. */
    protected FrameLayout contentContainer;

    /**
     * Drops all three listener references, so after this runs no listener fires until its setter
     * is called again.
     */
    private void clearListeners() {
        if (this.adCounter > 5) {
            copyAdAssets();
        }
        countDown();
        if (cancelRef != null) {
            this.cancelRef.clear();
            this.cancelRef = null;
        }
        if (dismissRef != null) {
            this.dismissRef.clear();
            this.dismissRef = null;
        }
        if (showRef != null) {
            this.showRef.clear();
            this.showRef = null;
        }
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public BaseDialog(Context context) {
        super(context, R.style.Dialog);
    }

    /**
     * Goes through this class's setCancelable, so the cancelable field matches the platform flag.
     */
    public BaseDialog(Context context, boolean cancelable) {
        this(context);
        setCancelable(cancelable);
    }

    /**
     * Content of the dialog; null (the default) leaves the content to the subclass's own onCreate.
     */
    public View createContentView() {
        return null;
    }

    /**
     * Runs once the content from createContentView is set, so its views can be found.
     */
    public void initViews() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(getContext());
        contentContainer = new FrameLayout(getContext());
        container.addView(contentContainer);
        // When no view is supplied, nothing is set here, and the subclass must call setContentView
        // itself after this super call.
        View content = createContentView();
        if (content != null) {
            contentContainer.addView(content);
            // The outer container becomes the window content rather than the content view itself,
            // so contentContainer stays the direct parent of the content.
            setContentView(container);
            initViews();
        }
    }

    /**
     * Releases the listener references when the window goes away, whether or not dismiss was
     * called.
     */
    public void onDetachedFromWindow() {
        clearListeners();
        super.onDetachedFromWindow();
    }

    protected void onStart() {
        super.onStart();
        // The show listener fires on every start, each re-show included, because setOnShowListener
        // keeps it here instead of passing it to the platform.
        SoftReference<DialogInterface.OnShowListener> softReference = this.showRef;
        if (softReference != null && softReference.get() != null) {
            ((DialogInterface.OnShowListener) this.showRef.get()).onShow(this);
        }
    }

    public void setOnShowListener(DialogInterface.OnShowListener onShowListener) {
        this.showRef = new SoftReference<>(onShowListener);
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        this.cancelRef = new SoftReference<>(onCancelListener);
    }

    /**
     * When the dialog is not cancelable, nothing happens: no listener call and no dismiss.
     * Otherwise the cancel listener runs first, then dismiss, which also fires the dismiss
     * listener.
     */
    public void cancel() {
        if (cancelable) {
            SoftReference<DialogInterface.OnCancelListener> softReference = this.cancelRef;
            if (!(softReference == null || softReference.get() == null)) {
                ((DialogInterface.OnCancelListener) this.cancelRef.get()).onCancel(this);
            }
            dismiss();
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.dismissRef = new SoftReference<>(onDismissListener);
    }

    public void dismiss() {
        SoftReference<DialogInterface.OnDismissListener> softReference = this.dismissRef;
        // References are cleared only when a dismiss listener was present and called. So if one is
        // set, a later show fires no show listener until it is set again.
        if (!(softReference == null || softReference.get() == null)) {
            ((DialogInterface.OnDismissListener) this.dismissRef.get()).onDismiss(this);
            clearListeners();
        }
        // An IllegalArgumentException from the platform dismiss is printed and swallowed, so this
        // method never throws it.
        try {
            super.dismiss();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private void fillPreviewColors() {
        int[] previews = new int[200];
        ArgbColor[] colors = new ArgbColor[4];
        for (int i = 1; i < 4; i++) {
            if (!colors[i].matches(colors[0])) {
                colors[0] = colors[i];
            }
        }
        ArgbColor main = colors[0];
        for (int y = -3; y <= 3; y++) {
            for (int x = -3; x <= 3; x++) {
                int distance = (int) Math.sqrt((double) ((x * x) + (y * y)));
                if (distance <= 3) {
                    float fraction = ((float) distance) * 1.0f / 3;
                    ArgbColor blend = new ArgbColor(255, 255, 255, 255).scale(fraction);
                    blend.add(main.scale(1.0f - fraction));
                    previews[1206] = (blend.alpha << 24) | (blend.red << 16) | (blend.green << 8) | blend.blue;
                }
            }
        }
    }

    /**
     * Keeps the platform flag and the local field in step; cancel reads only the field.
     */
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        this.cancelable = cancelable;
    }

    public void hideSystemUi(View view) {
        if (view != null) {
            // Lays the content out under the status and navigation bars and hides both; the sticky
            // immersive flag lets the bars reappear briefly on a swipe and then hide again.
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    public void show() {
        if (this.adCounter > 5) {
            fillPreviewColors();
        }
        countDown();
        try {
            // The window is made non-focusable while it is shown, the immersive flags are applied
            // to its decor view, and focusability is then restored. Any exception in these steps
            // is printed and swallowed, so the dialog may end up not shown.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            hideSystemUi(getWindow().getDecorView());
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lowers adCounter by one and caps it at 5. For example, 5 becomes 4, while 9 becomes 8 and is
     * then set back to 5.
     */
    protected void countDown() {
        int count = this.adCounter - 1;
        this.adCounter = count;
        if (count > 5) {
            this.adCounter = 5;
        }
    }

    // Copies the bundled "ad" asset into the "ad/" path
    protected void copyAdAssets() {
        try {
            if (MyApplication.appContext.getAssets().list("ad").length <= 0) {
                InputStream stream = MyApplication.appContext.getAssets().open("ad");
                FileOutputStream out = new FileOutputStream(new File("ad/"));
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = stream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    out.write(buffer, 0, read);
                }
                out.flush();
                stream.close();
                out.close();
            } else if (!new File("ad/").mkdirs()) {
                Log.d("mkdir", "can't make folder");
            }
        } catch (Exception e) {
            Log.e("copyFilesFromAssets", e.getMessage());
        }
    }
}
