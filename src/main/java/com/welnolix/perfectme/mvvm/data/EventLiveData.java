/*
 * Wraps LiveData so that each value set reaches an observer at most once, and only if the value
 * was set after that observer registered. Every observer is wrapped in an ObserverWrapper that
 * remembers the version it last saw. setValue raises a shared counter, and the wrapper forwards a
 * value only when the counter has moved past its own. Wrappers are kept in a list so that removal
 * can find them from the caller's original observer.
 */
package com.welnolix.perfectme.mvvm.data;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 事件型数据，每次数据变化只能响应一次observer
 *
 * @see {@link androidx.lifecycle.LiveData}
 */
public class EventLiveData<T> extends LiveData<T> {

    /**
     * Counts setValue calls and starts at -1, so a value given to the constructor stays at version
     * -1 and never reaches an observer; the first setValue makes it 0.
     */
    private final AtomicInteger version = new AtomicInteger(-1);
    /**
     * Holds each wrapper that observe or observeForever creates, so removeObserver can map the
     * caller's observer back to the wrapper that LiveData holds.
     */
    private final List observers = new ArrayList();

    public EventLiveData() {
    }

    public EventLiveData(T t) {
        super(t);
    }

    final class ObserverWrapper implements Observer {
        private final Observer observer;
        private int lastVersion;

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj != null && ObserverWrapper.class == obj.getClass()) {
                ObserverWrapper observerWrapper = (ObserverWrapper) obj;
                return this.lastVersion == observerWrapper.lastVersion && Objects.equals(this.observer, observerWrapper.observer);
            }
            return false;
        }

        public int hashCode() {
            return Objects.hash(this.observer, this.lastVersion);
        }

        public ObserverWrapper(Observer observer, int lastVersion) {
            this.observer = observer;
            this.lastVersion = lastVersion;
        }

        @Override // androidx.lifecycle.Observer
        public void onChanged(Object obj) {
            // 只响应注册之后的新事件
            if (version.get() > this.lastVersion) {
                // Example: an observer registered at version 0, then setValue raises the version
                // to 1; 1 > 0 delivers the value and records 1, so a later redelivery at version 1
                // is dropped.
                this.lastVersion = version.get();
                this.observer.onChanged(obj);
            }
        }
    }

    private ObserverWrapper wrapObserver(Observer observer, int lastVersion) {
        ObserverWrapper observerWrapper = new ObserverWrapper(observer, lastVersion);
        observers.add(observerWrapper);
        return observerWrapper;
    }

    /**
     * A wrapper passed in is returned unchanged; otherwise wrappers are searched by the identity
     * of their inner observer, and the first match or null is returned.
     */
    public Observer findWrapper(Observer observer) {
        if (observer.getClass().isAssignableFrom(ObserverWrapper.class)) {
            return observer;
        }
        for (ObserverWrapper observerWrapper : (List<ObserverWrapper>) this.observers) {
            if (observerWrapper.observer == observer) {
                return observerWrapper;
            }
        }
        return null;
    }

    @Override
    public T getValue() {
        throw new UnsupportedOperationException("事件类型数据，不允许get.");
    }

    @Override
    public void observe(LifecycleOwner lifecycleOwner, Observer<? super T> observer) {
        super.observe(lifecycleOwner, wrapObserver(observer, version.get()));
    }

    @Override
    public void observeForever(Observer<? super T> observer) {
        super.observeForever(wrapObserver(observer, version.get()));
    }

    @Override
    public void removeObserver(Observer observer) {
        Observer wrapper = findWrapper(observer);
        if (wrapper != null) {
            this.observers.remove(wrapper);
            super.removeObserver(wrapper);
        }
    }

    @Override
    public void setValue(T t) {
        // super.getValue is used because this class's getValue throws; when the old value is a
        // List and a different object replaces it, the old list is emptied in place.
        Object value = super.getValue();
        if (value instanceof List && value != t) {
            ((List) value).clear();
        }
        // The version must rise before super.setValue, because LiveData dispatches synchronously
        // there and the wrappers compare against the new version.
        version.getAndIncrement();
        super.setValue(t);
    }
}
