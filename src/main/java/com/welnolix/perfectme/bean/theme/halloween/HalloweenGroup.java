/*
 * Base type for the groups in HalloweenConfig, holding the shared name, id, index and isAi fields;
 * each subclass adds its own content.
 */
package com.welnolix.perfectme.bean.theme.halloween;

import com.welnolix.perfectme.bean.Localizable;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Jackson reads the JSON "type" property to pick the concrete class, so "kind3" yields a
 * Kind3Group; a new subclass has to be registered here before it can be deserialized.
 */
@JsonSubTypes({
        @JsonSubTypes.Type(name = "kind1", value = Kind1Group.class),
        @JsonSubTypes.Type(name = "kind2", value = Kind2Group.class),
        @JsonSubTypes.Type(name = "kind3", value = Kind3Group.class),
        @JsonSubTypes.Type(name = "kind4", value = Kind4Group.class),
})
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class HalloweenGroup {

    public Localizable name;
    public String id;
    public int index;
    // Stays false when the JSON has no isAi field.
    public boolean isAi = false;
}
