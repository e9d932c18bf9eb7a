/*
 * Lists the schema value types and maps each one to and from its lower-case name for Jackson JSON
 * binding.
 */
package jsonschema;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.Map;

public enum SchemaType
{
    STRING,
    NUMBER,
    INTEGER, 
    BOOLEAN,
    OBJECT,
    ARRAY,
    NULL,
    ANY;
    
    /**
     * Filled once by the static block below. forValue returns null for unknown or wrongly cased
     * names, so "String" gives null while "string" gives STRING.
     */
    private final static Map byName = new HashMap();
    
    static {
        for (SchemaType type : SchemaType.values())
            byName.put(type.name().toLowerCase(), type);
    }
    
    @JsonCreator
    public static SchemaType forValue(String value) {
        return (SchemaType) byName.get(value);
    }

    @JsonValue
    public String value() {
        return name().toLowerCase();
    }
}
