package com.welnolix.perfectme.ktutil.flow;

import F9.Lazy;
import F9.LazyKt;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.L_2;
import kotlinx.coroutines.S0_2;
import kotlinx.coroutines.Dispatchers;

abstract public class ApplicationScope {

    /**
     * Built on the first getScope call and then reused, so every caller shares one scope for the
     * life of the process.
     */
    private static final Lazy<CoroutineScope> scope = LazyKt.b(
            ApplicationScope::createScope
    );

    private static CoroutineScope createScope() {
        return L_2.a(S0_2.b(
                null, 1, null
        ).plus(Dispatchers.b()));
    }

    static public CoroutineScope getScope() {
        return scope.getValue();
    }
}
