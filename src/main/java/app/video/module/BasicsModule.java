/*
 * Base for modules bound to a BasicsActivity. It holds the activity and a drawer set by
 * setListener, and prepare is an empty hook that subclasses may override.
 */
package app.video.module;

import app.meldevex.MeldeVexDrawer;

import com.welnolix.video.activity.BasicsActivity;

public abstract class BasicsModule {
    protected BasicsActivity activity;
    protected MeldeVexDrawer listener;

    public BasicsModule(BasicsActivity activity) {
        this.activity = activity;
    }

    public void setListener(MeldeVexDrawer listener) {
        this.listener = listener;
    }

    public void prepare() {

    }

}
