/*
 * Delivers values only as one-shot events: each setValue bumps a shared version counter, and every
 * observer is wrapped with the version current when it subscribes, so it ignores anything set
 * earlier. Observers registered with observe or observeForever are wrapped, removeObserver rewraps
 * a plain observer so it matches its registered wrapper, and reading the value through getValue is
 * refused.
 */
package com.welnolix.perfectme.vm.data;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 用于事件通知的LiveData
 * <p>
 * 观察者只会收到订阅之后设置的值，不允许get
 */
public class EventLiveData<T> extends LiveData<T> {

    /**
     * Starts at -1 so that, before any setValue, a new wrapper's lastVersion equals it and nothing
     * passes.
     */
    private final AtomicInteger version = new AtomicInteger(-1);

    class VersionedObserver implements Observer<T> {

        private final Observer<? super T> observer;
        private int lastVersion = -1;

        public VersionedObserver(Observer<? super T> observer, int lastVersion) {
            this.observer = observer;
            this.lastVersion = lastVersion;
        }

        // 只按被包装的观察者比较，这样 removeObserver 传入原始观察者时也能找到对应的包装
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o != null && VersionedObserver.class == o.getClass()) {
                VersionedObserver that = (VersionedObserver) o;
                return Objects.equals(observer, that.observer);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Objects.hash(observer);
        }

        @Override
        public void onChanged(T newValue) {
            // Example: one setValue makes version 0; an observer added then gets lastVersion 0, so
            // the replayed value is dropped, and the next setValue (version 1) is delivered.
            if (version.get() <= lastVersion) {
                return;
            }

            lastVersion = version.get();
            observer.onChanged(newValue);
        }
    }

    private VersionedObserver wrapObserver(@NonNull Observer<? super T> observer, int version) {
        return new VersionedObserver(observer, version);
    }

    @Override
    public T getValue() {
        throw new UnsupportedOperationException("事件类型数据，不允许get.");
    }

    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
        super.observe(owner, wrapObserver(observer, version.get()));
    }

    @Override
    public void observeForever(@NonNull Observer<? super T> observer) {
        super.observeForever(wrapObserver(observer, version.get()));
    }

    @Override
    public void removeObserver(@NonNull Observer<? super T> observer) {
        if (observer.getClass().isAssignableFrom(VersionedObserver.class)) {
            super.removeObserver(observer);
        } else {
            // The -1 version does not matter here because equality only checks the wrapped
            // observer.
            super.removeObserver(wrapObserver(observer, -1));
        }
    }

    @Override
    public void setValue(T value) {
        T oldValue = super.getValue();
        if (oldValue instanceof List && oldValue != value) {
            ((List<?>)oldValue).clear();
        }

        // Incremented before super.setValue so that observers dispatched synchronously see a
        // version newer than their lastVersion.
        version.getAndIncrement();
        super.setValue(value);
    }
}
