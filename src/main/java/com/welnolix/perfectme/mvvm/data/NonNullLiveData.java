/*
 * A MutableLiveData whose getValue throws NullPointerException when the stored value is null;
 * setValue and postValue only delegate, so a null can still be stored and fails later when read.
 */
package com.welnolix.perfectme.mvvm.data;

import androidx.lifecycle.MutableLiveData;

import java.util.Objects;

/**
 * 非空数据，取值时不允许为null
 *
 * @see {@link MutableLiveData}
 */
public class NonNullLiveData<T> extends MutableLiveData<T> {

    public NonNullLiveData(T t) {
        super(t);
    }

    @androidx.annotation.NonNull
    @Override
    public T getValue() {
        return Objects.requireNonNull(super.getValue());
    }

    @Override
    public void postValue(T t) {
        super.postValue(t);
    }

    @Override
    public void setValue(T t) {
        super.setValue(t);
    }
}
