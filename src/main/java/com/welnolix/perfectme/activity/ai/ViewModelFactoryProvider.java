/*
 * Supplies ViewModelLazy with the activity's default ViewModel factory, reading it each time
 * invoke runs rather than when the provider is built.
 */
package com.welnolix.perfectme.activity.ai;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ViewModelFactoryProvider extends Lambda<ViewModelProvider
        . Factory> implements Function0<ViewModelProvider . Factory> {

    final ComponentActivity activity;

    public ViewModelFactoryProvider(ComponentActivity activity) {
        // Arity 0 matches Function0.
        super(0);
        this . activity = activity;
    }

    @Override
    public final ViewModelProvider
            . Factory invoke() {
        return activity.getDefaultViewModelProviderFactory();
    }
}
