/*
 * Builds a new collect handler on every call, since nothing is cached here, so two calls return
 * two separate instances.
 */
package collection;

import app.collect.CollectHandler;
import app.collect.EffectCollectHandler;
import app.collect.LutFilterCollectHandler;
import app.collect.MakeupCollectHandler;

/**
 * The collect handler for each collectable function: 1 makeup parts, 2 effects, 4 LUT filters.
 */
public abstract class CollectConfigs {

    public static CollectHandler getHandler(int function) {
        switch (function) {
            case 1:
                return new MakeupCollectHandler();
            case 2:
                return new EffectCollectHandler();
            case 4:
                return new LutFilterCollectHandler();
            // Any other code gives null, including combined flags such as 3, so callers must check
            // the result before using it.
            default:
                return null;
        }
    }
}
