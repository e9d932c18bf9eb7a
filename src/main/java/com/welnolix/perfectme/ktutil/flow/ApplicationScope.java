/*
 * Holds one process-wide coroutine scope that is built lazily on the first getScope call and then
 * reused. Its supervisor job keeps one failed child from cancelling its siblings, and it runs on
 * the default dispatcher.
 */
package com.welnolix.perfectme.ktutil.flow;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.SupervisorKt;
import kotlinx.coroutines.Dispatchers;

abstract public class ApplicationScope {

    private static final Lazy<CoroutineScope> scope = LazyKt.lazy(
            ApplicationScope::createScope
    );

    private static CoroutineScope createScope() {
        return CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(
                null
        ).plus(Dispatchers.getDefault()));
    }

    static public CoroutineScope getScope() {
        return scope.getValue();
    }
}
