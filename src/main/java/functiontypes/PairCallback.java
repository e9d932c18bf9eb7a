package functiontypes;

/**
 * A callback that takes two typed arguments and returns a result.
 */
public interface PairCallback<A, B, R> {
    /**
     * Argument order follows the type parameters: first is A, second is B.
     */
    R invoke(A first, B second);
}
