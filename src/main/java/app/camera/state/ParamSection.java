/*
 * Base class of the parameter sections, holding a section type, visibility flags and change
 * listeners. Each section registers a default listener at construction that passes the section to
 * the shared store's applyState. As a result, notifyListeners makes the store refresh the flags
 * and update its recent lists.
 */
package app.camera.state;

import java.util.ArrayList;
import java.util.List;

/**
 * 相机参数区域
 */
abstract public class ParamSection implements ParamSource {

    // 可见性 flags
    private int flags;
    // 参数类型
    private int type;

    private final List<ChangeListener> listeners = new ArrayList<>();

    public ParamSection(int type) {
        this.type = type;
        // 默认监听
        ParamSection section = this;
        // The store is looked up inside the lambda, at notify time, because sections are built
        // while the manager itself is still being constructed.
        addListener(() -> {
            ParamStore store = CameraParamManager.getInstance().getStore();
            store.applyState(section);
        });
    }

    @Override
    public final int getType() {
        return type;
    }

    @Override
    public int getFlags() {
        return flags;
    }

    /**
     * True while any visibility flag is set.
     */
    public boolean isActive() {
        return flags != 0;
    }

    /**
     * The argument is a flag bit used as the recent-list key. The result is true when this section
     * heads that list or when the list is empty.
     */
    public final boolean isEnabledFor(int type) {
        ParamStore store = CameraParamManager.getInstance().getStore();
        return store.containsItem(this.type, type);
    }

    protected final void notifyListeners() {
        for (ChangeListener listener : listeners) {
            listener.onChanged();
        }
    }

    public void addListener(ChangeListener listener) {
        listeners.add(listener);
    }

    protected final void setFlags(int flags) {
        this.flags = flags;
    }

    public interface ChangeListener {
        void onChanged();
    }

}
