/*
 * Builds a new array of the given component type by applying the mapper to each source element,
 * keeping index order.
 */
package app.util2;

import java.lang.reflect.Array;

import app.util2.Mapper;

public abstract class ArrayMapper {
    public static <S, T> T[] mapArray(S[] source, Class<T> componentType, Mapper<? super S, ? extends T> mapper) {
        // A null source yields an empty array, not null.
        if (source == null) {
            return (T[]) Array.newInstance(componentType, 0);
        } else {
            T[] result = (T[]) Array.newInstance(componentType, source.length);

            for (int i = 0; i < source.length; ++i) {
                result[i] = mapper.apply(source[i]);
            }

            return result;
        }
    }
}
