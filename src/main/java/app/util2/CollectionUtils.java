package app.util2;

import java.util.ArrayList;
import java.util.List;

/**
 * List helpers for the reshape filters.
 */
public abstract class CollectionUtils {

    /** Tests one element together with its index in the list. */
    public interface IndexedPredicate<T> {
        boolean test(T item, int index);
    }

    /**
     * Returns a new modifiable list with the elements that pass, in their order. A null list
     * gives an empty one.
     */
    public static <T> List<T> filter(List<T> list, IndexedPredicate<T> predicate) {
        List<T> out = new ArrayList<>();
        if (list == null) return out;
        for (int i = 0; i < list.size(); i++) {
            T item = list.get(i);
            if (predicate.test(item, i)) out.add(item);
        }
        return out;
    }
}
