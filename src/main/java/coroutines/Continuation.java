package coroutines;

/**
 * Continues execution of a coroutine from a suspension point.
 */
public interface Continuation {
    /**
     * Returns the context this continuation runs in.
     */
    CoroutineContext getContext() ;

    /**
     * Resumes execution of this continuation with the given result.
     */
    void resumeWith(final Object result) ;
}
