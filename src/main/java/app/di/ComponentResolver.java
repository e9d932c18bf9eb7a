/*
 * Unwraps a component for the requested class: a ComponentMarker is cast directly, a
 * ComponentHolder is unwrapped recursively through getComponent, and any other object raises
 * IllegalStateException.
 */
package app.di;

import A9.ComponentHolder;
import A9.ComponentMarker;

public abstract class ComponentResolver {
    public static Object resolve(Object object, Class theClass) {
        if (object instanceof ComponentMarker) {
            return theClass.cast(object);
        } else if (object instanceof ComponentHolder) {
            return resolve(((ComponentHolder) object).getComponent(), theClass);
        } else {
            throw new IllegalStateException(String.format("Given component holder %s does not implement %s or %s",
                    object.getClass(), ComponentMarker.class, ComponentHolder.class));
        }
    }
}
