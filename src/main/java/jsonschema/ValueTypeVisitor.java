/*
 * Schema holder that is told which SchemaType a value has through visitType.
 */
package jsonschema;

public interface ValueTypeVisitor extends SchemaHolder
{
    void visitType(SchemaType type);
}
