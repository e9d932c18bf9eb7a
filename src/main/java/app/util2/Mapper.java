package app.util2;

/**
 * Turns one array element into its mapped value for ArrayMapper.
 */
public interface Mapper<S, T> {
    /**
     * Separate from CollectionUtils.Mapper, whose method is map, not apply.
     */
    T apply(S source);
}
