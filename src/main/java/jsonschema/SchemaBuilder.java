/*
 * Schema holder that also accepts a primary type and a fallback type.
 */
package jsonschema;

import com.fasterxml.jackson.databind.d_2;

public interface SchemaBuilder extends SchemaHolder {
    void setType(d_2 type);
    void setFallbackType(d_2 type);
}
