package com.welnolix.perfectme.bean.effect;

import java.util.List;

/**
 * One group of the effect arrange config: the group id, its name, the show condition and the ids
 * of its effects in the material config.
 */
public class EffectList {
    public String id;
    public String name;
    public String condition;
    /**
     * Public fields with no defaults: effects is null until it is set.
     */
    public List<String> effects;
}
