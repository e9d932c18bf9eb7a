/*
 * Receives the result of a style request and drops it when its tag no longer matches the view
 * model's requestTag. Otherwise it ends loading and either emits Ready or commits the pending
 * style.
 */
package com.welnolix.perfectme.aiprofile.vm;

import com.welnolix.perfectme.aiprofile.vm.state.StyleEvent;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class RequestCallback extends Lambda implements Function1 {
    final int tag;
    final StyleActivityVM viewModel;

    RequestCallback(int tag, StyleActivityVM styleActivityVM) {
        super(1);
        this.tag = tag;
        this.viewModel = styleActivityVM;
    }

    @Override
    public Object invoke(Object obj) {
        invoke(((Boolean) obj).booleanValue());
        return Unit.INSTANCE;
    }

    public final void invoke(boolean z) {
        if (this.tag != this.viewModel.requestTag) {
            return;
        }
        // beginLoading bumps requestTag, so any later delivery carrying this tag is ignored.
        this.viewModel.beginLoading(false);
        if (z) {
            this.viewModel.emitEvent(StyleEvent.Ready.INSTANCE);
        } else {
            this.viewModel.commitPending();
        }
    }
}
