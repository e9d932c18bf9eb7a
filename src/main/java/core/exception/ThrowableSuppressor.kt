/*
 * Gives subclasses a hook that attaches a suppressed exception to a cause through reflection. When
 * no matching method was found, the hook does nothing. A default factory returns a
 * ThreadLocalRandomSource strategy. The method lookup runs once, when the nested object is first
 * used.
 */
package core.exception

import app.random.SuppressionStrategy
import app.random.ThreadLocalRandomSource
import java.lang.reflect.Method

public abstract class ThrowableSuppressor {

    public open fun addSuppressed(cause: Throwable, exception: Throwable) {
        SuppressedMethods.addSuppressedMethod?.invoke(cause, exception)
    }

    public open fun createStrategy(): SuppressionStrategy {
        return ThreadLocalRandomSource()
    }

    // Throwable's suppression methods, looked up reflectively
    private object SuppressedMethods {
        @JvmField
        val addSuppressedMethod: Method?
        @JvmField
        val getSuppressedMethod: Method?

        init {
            val throwableMethods = Throwable::class.java.methods
            // This takes the first public addSuppressed whose last parameter is Throwable. A null
            // result makes addSuppressed a no-op through the safe call.
            addSuppressedMethod =
                throwableMethods.firstOrNull { it.name == "addSuppressed" && it.parameterTypes.last() == Throwable::class.java }
            getSuppressedMethod =
                throwableMethods.firstOrNull { it.name == "getSuppressed" }
        }
    }

}
