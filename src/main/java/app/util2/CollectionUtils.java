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

    /** Converts one element. */
    public interface Mapper<T, R> {
        R map(T item);
    }

    /** Returns a new modifiable list with each element converted, in order. */
    public static <T, R> List<R> map(List<T> list, Mapper<T, R> mapper) {
        // list must not be null here, unlike in filter; its size presizes the result.
        List<R> out = new ArrayList<>(list.size());
        for (T item : list) out.add(mapper.map(item));
        return out;
    }

    /** Joins the arrays, in list order, into one array. */
    public static float[] toFloatArray(List<float[]> arrays) {
        // The total length is counted first so the result is allocated once; e.g. {1, 2} and {3}
        // give {1, 2, 3}.
        int n = 0;
        for (float[] a : arrays) n += a.length;
        float[] out = new float[n];
        int pos = 0;
        for (float[] a : arrays) {
            System.arraycopy(a, 0, out, pos, a.length);
            pos += a.length;
        }
        return out;
    }
}
