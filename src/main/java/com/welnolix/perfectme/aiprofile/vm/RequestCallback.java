package com.welnolix.perfectme.aiprofile.vm;

import com.welnolix.perfectme.aiprofile.vm.state.StyleEvent;

import e.d0.c.l;
import e.m;

/**
 * Result handler for one request, bound to the tag it was started with.
 */
@m
final class RequestCallback extends e.d0.d.m implements l {
    final int $tag;
    final StyleActivityVM this$0;

    RequestCallback(int i2, StyleActivityVM styleActivityVM) {
        super(1);
        this.$tag = i2;
        this.this$0 = styleActivityVM;
    }

    @Override
    public Object invoke(Object obj) {
        invoke(((Boolean) obj).booleanValue());
        return e.w.a;
    }

    /**
     * A stale tag is dropped; otherwise loading ends, true posts Ready and false publishes the
     * pending style.
     */
    public final void invoke(boolean z) {
        if (this.$tag != this.this$0.requestTag) {
            return;
        }
        this.this$0.beginLoading(false);
        if (z) {
            this.this$0.emitEvent(StyleEvent.Ready.INSTANCE);
        } else {
            this.this$0.commitPending();
        }
    }
}
