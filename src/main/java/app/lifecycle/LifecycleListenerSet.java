/*
 * Forwards the three lifecycle callbacks to a set of LifecycleTarget objects. The set is backed by
 * a WeakHashMap, so adding a target does not keep it reachable, and collected targets drop out
 * without notice. Each dispatch walks the list from CollectionUtil.getSnapshot rather than the
 * live set.
 */
package app.lifecycle;

import app.collection.CollectionUtil;

import app.target.LifecycleTarget;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public final class LifecycleListenerSet implements LifecycleListener {
    private final Set listeners = Collections.newSetFromMap(new WeakHashMap());

    public void clearListeners() {
        this.listeners.clear();
    }

    public List getLifecycleListeners() {
        return CollectionUtil.getSnapshot(this.listeners);
    }

    @Override
    public void onDestroy() {
        // The cast holds because addListener is the only method that adds to the set, and it
        // accepts only LifecycleTarget.
        for (LifecycleTarget target : (List<LifecycleTarget>) CollectionUtil.getSnapshot(this.listeners)) {
            target.onDestroy();
        }
    }

    @Override
    public void onStart() {
        for (LifecycleTarget target : (List<LifecycleTarget>) CollectionUtil.getSnapshot(this.listeners)) {
            target.onStart();
        }
    }

    @Override
    public void onStop() {
        for (LifecycleTarget target : (List<LifecycleTarget>) CollectionUtil.getSnapshot(this.listeners)) {
            target.onStop();
        }
    }

    public void addListener(LifecycleTarget listener) {
        this.listeners.add(listener);
    }

    public void removeListener(LifecycleTarget listener) {
        this.listeners.remove(listener);
    }
}
