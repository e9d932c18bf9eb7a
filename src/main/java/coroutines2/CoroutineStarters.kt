/*
 * Starts coroutine blocks on the calling thread without dispatching. The two start helpers run the
 * block under the completion's thread context and deliver a value or a thrown exception to the
 * completion unless the block suspended. The two undispatched-call helpers return the outcome to
 * their caller instead. The Suppress annotation lets the file use the internal kotlinx.coroutines
 * declarations it imports.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutines2

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.F0_2
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext

abstract class CoroutineStarters {
    companion object {

        /**
         * Runs [block] directly in the current thread, under the thread context of [completion],
         * and resumes [completion] with its result unless it suspended.
         */
        @JvmStatic
        public fun <T> startCoroutine(block: (Continuation<T>) -> Any?, completion: Continuation<T>) {
            // Every later resume goes through the probed continuation this returns, not the raw
            // completion.
            val actualCompletion = probeCoroutineCreated(completion)
            val value = try {
                val context = completion.context
                val oldState = updateThreadContext(context, null)
                try {
                    block(actualCompletion)
                } finally {
                    // Restoring in finally puts the previous thread context back even when block
                    // throws, before the catch below resumes the completion.
                    restoreThreadContext(context, oldState)
                }
            } catch (e: Throwable) {
                actualCompletion.resumeWith(Result.failure(e))
                return
            }
            // COROUTINE_SUSPENDED means block will resume the completion itself later, so resuming
            // here would complete it twice.
            if (value !== COROUTINE_SUSPENDED) {
                @Suppress("UNCHECKED_CAST")
                actualCompletion.resumeWith(Result.success(value as T))
            }
        }

        /**
         * Same as [startCoroutine], for a block that takes a receiver.
         */
        @JvmStatic
        public fun <R, T> startCoroutineWithReceiver(block: (R, Continuation<T>) -> Any?, receiver: R, completion: Continuation<T>) {
            val actualCompletion = probeCoroutineCreated(completion)
            val value = try {
                val context = completion.context
                val oldState = updateThreadContext(context, null)
                try {
                    block(receiver, actualCompletion)
                } finally {
                    restoreThreadContext(context, oldState)
                }
            } catch (e: Throwable) {
                actualCompletion.resumeWith(Result.failure(e))
                return
            }
            if (value !== COROUTINE_SUSPENDED) {
                @Suppress("UNCHECKED_CAST")
                actualCompletion.resumeWith(Result.success(value as T))
            }
        }

        /**
         * Runs block on the caller's thread and turns its outcome into a direct return value.
         */
        @JvmStatic
        public fun <T> startUndispatchedCall(coroutine: ScopeCoroutine<T>, receiver: Any?, block: (Any?, ScopeCoroutine<T>) -> Any?): Any? {
            val result = try {
                block(receiver, coroutine)
            } catch (ex: Throwable) {
                // A thrown exception is wrapped rather than propagated, so it takes the same path
                // through o0 as a normal result.
                CompletedExceptionally(ex)
            }
            if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
            val state = coroutine.o0(result)
            // A state identical to F0_2.b is reported as COROUTINE_SUSPENDED too; any other state
            // is rethrown if exceptional, else passed through F0_2.h.
            if (state === F0_2.b) return COROUTINE_SUSPENDED
            if (state is CompletedExceptionally) throw state.cause
            return F0_2.h(state)
        }

        /**
         * Like [startUndispatchedCall], but a timeout raised by this same coroutine returns the block's
         * own result instead of being rethrown.
         */
        @JvmStatic
        public fun <T> startUndispatchedCallWithRecovery(coroutine: ScopeCoroutine<T>, receiver: Any?, block: (Any?, ScopeCoroutine<T>) -> Any?): Any? {
            val result = try {
                block(receiver, coroutine)
            } catch (ex: Throwable) {
                CompletedExceptionally(ex)
            }
            if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
            val state = coroutine.o0(result)
            if (state === F0_2.b) return COROUTINE_SUSPENDED
            if (state is CompletedExceptionally) {
                val h = state.cause
                // Only a timeout whose coroutine is this same coroutine is recovered; for example,
                // a block returning 42 yields 42, while a block that threw IOException rethrows
                // that IOException instead of the timeout.
                if (h is TimeoutCancellationException && h.coroutine === coroutine) {
                    if (result is CompletedExceptionally) throw result.cause
                    return result
                } else {
                    throw h
                }
            }
            return F0_2.h(state)
        }

    }

}
