/*
 * Starts a suspendable computation by wrapping it in a continuation, passing that through the b_2
 * helpers and handing the result to k_2. All three start methods share one try/catch shape. Any
 * Throwable raised while starting goes to resumeWithException, which reports it to the given
 * continuation and then throws it again to the caller.
 */
package coroutines2;

import F9.D_2;
import F9.q_2;
import F9.r_2;

import K9.f_2;

import S9.l;
import S9.p;

import kotlinx.coroutines.internal.k_2;

public abstract class CoroutineStarter {
    /**
     * completion is the one intercepted and started, while completion2 receives any error thrown
     * along the way.
     */
    public static final void startIntercepted(f_2 completion, f_2 completion2) {
        try {
            f_2 intercepted = kotlin.coroutines.intrinsics.b_2.c(completion);
            q_2.a_2 companion = q_2.Companion;
            k_2.c(intercepted, q_2.constructor_impl(D_2.a), null, 2, null);
        } catch (Throwable error) {
            resumeWithException(completion2, error);
        }
    }

    public static final void startCoroutine(l func1, f_2 completion) {
        try {
            f_2 intercepted = kotlin.coroutines.intrinsics.b_2.c(kotlin.coroutines.intrinsics.b_2.a(func1, completion));
            q_2.a_2 companion = q_2.Companion;
            k_2.c(intercepted, q_2.constructor_impl(D_2.a), null, 2, null);
        } catch (Throwable error) {
            resumeWithException(completion, error);
        }
    }

    public static void startCoroutineWithReceiver$default(p func2, Object receiver, f_2 continuation, l onCompletion, int mask, Object handler) {
        // Bit value 4 in mask replaces onCompletion with null before delegating.
        if ((mask & 4) != 0) {
            onCompletion = null;
        }
        startCoroutineWithReceiver(func2, receiver, continuation, onCompletion);
    }

    public static final void startCoroutineWithReceiver(p func2, Object receiver, f_2 continuation, l onCompletion) {
        try {
            f_2 intercepted = kotlin.coroutines.intrinsics.b_2.c(kotlin.coroutines.intrinsics.b_2.b(func2, receiver, continuation));
            q_2.a_2 companion = q_2.Companion;
            k_2.b(intercepted, q_2.constructor_impl(D_2.a), onCompletion);
        } catch (Throwable error) {
            resumeWithException(continuation, error);
        }
    }

    /**
     * Resumes the continuation with the failure, then throws the same throwable so the caller sees
     * it too; if resumeWith itself throws, that newer error is the one rethrown.
     */
    private static final void resumeWithException(f_2 continuation, Throwable throwable) {
        try {
            q_2.a_2 companion = q_2.Companion;
            continuation.resumeWith(q_2.constructor_impl(r_2.a(throwable)));
            throw throwable;
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    /**
     * The cast to T is erased at runtime, so any Throwable, checked or not, is thrown unchanged
     * without a throws clause; the return type only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
