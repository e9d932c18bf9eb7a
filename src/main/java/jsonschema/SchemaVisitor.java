/*
 * Visitor that turns a schema node into a specialised handler for its kind: array, object,
 * reference, marker, integer, base, value type, any or union. It also carries a schema through
 * SchemaHolder. BaseSchemaVisitor stores the schema given to its constructor and returns null from
 * every visit except visitObject, which it leaves abstract.
 */
package jsonschema;

import com.fasterxml.jackson.databind.F_2;
import com.fasterxml.jackson.databind.k_2;

public interface SchemaVisitor extends SchemaHolder {
    SchemaArray visitArray(k_2 schema);
    SchemaBuilder visitObject(k_2 schema);
    SchemaRef visitRef(k_2 schema);
    SchemaMarker visitMarker(k_2 schema);
    SchemaInteger visitInteger(k_2 schema);
    SchemaBase visitBase(k_2 schema);
    ValueTypeVisitor visitValueType(k_2 schema);
    SchemaAny visitAny(k_2 schema);
    SchemaUnion visitUnion(k_2 schema);

    /**
     * Subclasses must supply visitObject and override any other visit they support; callers must
     * handle null from the rest.
     */
    abstract class BaseSchemaVisitor implements SchemaVisitor {
        protected F_2 schema;

        /**
         * The schema can be replaced later through setSchema, and getSchema returns whichever was
         * set last.
         */
        public BaseSchemaVisitor(F_2 schema) {
            this.schema = schema;
        }

        @Override
        public F_2 getSchema() {
            return this.schema;
        }

        @Override
        public SchemaArray visitArray(k_2 schema) {
            return null;
        }

        @Override
        public SchemaRef visitRef(k_2 schema) {
            return null;
        }

        @Override
        public SchemaMarker visitMarker(k_2 schema) {
            return null;
        }

        @Override
        public SchemaBase visitBase(k_2 schema) {
            return null;
        }

        @Override
        public SchemaInteger visitInteger(k_2 schema) {
            return null;
        }

        @Override
        public void setSchema(F_2 schema) {
            this.schema = schema;
        }
        @Override
        public ValueTypeVisitor visitValueType(k_2 schema) {
            return null;
        }

        @Override
        public SchemaAny visitAny(k_2 schema) {
            return null;
        }

        @Override
        public SchemaUnion visitUnion(k_2 schema) {
            return null;
        }
    }

}
