/*
 * Pairs a fixed name with a subclass-defined factory that builds an Effect.
 */
package app.model3;

import app.effect.Effect;

public abstract class GenderInfo {
    private final String name;

    public GenderInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract Effect createFilter();
}
