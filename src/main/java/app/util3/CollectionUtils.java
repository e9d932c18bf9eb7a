/*
 * Builds read-only lists, sets and maps from a few values or from arrays. Empty and single-item
 * inputs become the JDK's empty and singleton collections. Larger inputs fill a container chosen
 * by newMap or newSet, which is then wrapped as unmodifiable. Repeated keys or items collapse into
 * one, so the result can be smaller than the input.
 */
package app.util3;

import androidx.collection.ArrayMap;
import androidx.collection.ArraySet;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class CollectionUtils {
    public static <T> List<T> singletonList(T item) {
        return Collections.singletonList(item);
    }

    public static <T> List<T> listOfArray(T... items) {
        switch (items.length) {
            case 0:
                return Collections.emptyList();
            case 1:
                return Collections.singletonList(items[0]);
            default: {
                // Arrays.asList is a view over items, so if the caller passed an existing array,
                // later writes to that array show through the returned list.
                return Collections.unmodifiableList(Arrays.asList(items));
            }
        }
    }

    /**
     * If keys repeat, the later value wins: mapOf(a, 1, a, 2, b, 3) holds two entries, a=2 and
     * b=3.
     */
    public static <K, V> Map<K, V> mapOf(K key1, V value1, K key2, V value2, K key3, V value3) {
        Map<K, V> map = newMap(3, false);
        map.put(key1, value1);
        map.put(key2, value2);
        map.put(key3, value3);
        return Collections.unmodifiableMap(map);
    }

    public static <K, V> Map<K, V> mapOfArrays(K[] keys, V[] values) {
        int numKeys = keys.length;
        int numValues = values.length;
        // Lengths must match; 2 keys and 3 values throw, with a message ending in 2 != 3.
        if( numKeys != numValues ) {
            throw new IllegalArgumentException( "Key and values array lengths not equal: "+numKeys+" != "+numValues );
        }
        switch (numKeys) {
            case 0:
                return Collections.emptyMap();
            case 1:
                return Collections.singletonMap( keys[0], values[0] );
            default: {
                Map<K, V> map = newMap(numKeys, false);
                for( int i = 0; i < keys.length; i++ ) {
                    map.put( keys[i], values[i] );
                }
                return Collections.unmodifiableMap( map );
            }
        }
    }

    public static <T> Set<T> setOf(T first, T second, T third) {
        Set<T> potentialSet = newSet(3, false);
        potentialSet.add(first);
        potentialSet.add(second);
        potentialSet.add(third);
        return Collections.unmodifiableSet(potentialSet);
    }

    public static <T> Set<T> setOfArray(T... items) {
        switch (items.length) {
            case 0:
                return Collections.emptySet();
            case 1:
                return Collections.singleton(items[0]);
            // Cases 2 and 4 fill a set sized to the item count, just as the default branch does.
            case 2: {
                T i0 = items[0];
                T i1 = items[1];
                Set<T> potentialSet = newSet(2, false);
                potentialSet.add(i0);
                potentialSet.add(i1);
                return Collections.unmodifiableSet(potentialSet);
            }
            case 3:
                return setOf(items[0], items[1], items[2]);
            case 4: {
                T i0 = items[0];
                T i1 = items[1];
                T i2 = items[2];
                T i3 = items[3];
                Set<T> potentialSet = newSet(4, false);
                potentialSet.add(i0);
                potentialSet.add(i1);
                potentialSet.add(i2);
                potentialSet.add(i3);
                return Collections.unmodifiableSet(potentialSet);
            }
            default: {
                Set<T> potentialSet = newSet(items.length, false);
                Collections.addAll(potentialSet, items);
                return Collections.unmodifiableSet(potentialSet);
            }
        }
    }

    /**
     * Up to 256 entries use the array-backed ArrayMap. Larger counts use a HashMap with load
     * factor 1.0, whose table, rounded up to a power of two, holds numItems without resizing.
     * strictValues has no effect here.
     */
    private static Map newMap (int numItems, boolean strictValues) {
        if (numItems <= 256) {
            return new ArrayMap(numItems);
        } else {
            return new HashMap(numItems, 1.0f );
        }
    }

    /**
     * strictValues lowers the ArraySet limit from 256 to 128 and the HashSet load factor from 1.0
     * to 0.75; every caller here passes false.
     */
    private static Set newSet (int numItems, boolean strictValues) {
        if (numItems <= (strictValues?128:256)) {
            return new ArraySet(numItems);
        } else {
            return new HashSet(numItems, strictValues ? 0.75f : 1.0f );
        }
    }
}
