/*
 * Holds a value that must not be null: the constructor requires an initial value, the setters are
 * marked non-null, and getValue throws NullPointerException if the stored value is null anyway.
 */
package com.welnolix.perfectme.vm.data;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import java.util.Objects;

/**
 * 不允许存在null值
 */
public class NonNullLiveData<T> extends MutableLiveData<T> {

    public NonNullLiveData(@NonNull T value) {
        super(value);
    }

    @NonNull
    @Override
    public T getValue() {
        T value = super.getValue();
        Objects.requireNonNull(value);
        return value;
    }

    @Override
    public void postValue(@NonNull T value) {
        super.postValue(value);
    }

    @Override
    public void setValue(@NonNull T value) {
        super.setValue(value);
    }
}
