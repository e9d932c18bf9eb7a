/*
 * Base contract for types that expose a schema object which can be read and replaced.
 */
package jsonschema;

import com.fasterxml.jackson.databind.F_2;

public interface SchemaHolder {
    F_2 getSchema();
    void setSchema(F_2 schema);
}
