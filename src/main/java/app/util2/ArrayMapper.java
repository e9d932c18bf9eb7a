package app.util2;

import java.lang.reflect.Array;

import app.util2.Mapper;

public abstract class ArrayMapper {
    public static Object[] mapArray(Object[] source, Class componentType, Mapper mapper) {
        if (source == null) {
            return (Object[]) Array.newInstance(componentType, 0);
        } else {
            Object[] result = (Object[]) Array.newInstance(componentType, source.length);

            for (int i = 0; i < source.length; ++i) {
                result[i] = mapper.apply(source[i]);
            }

            return result;
        }
    }
}
