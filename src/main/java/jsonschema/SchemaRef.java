/*
 * Schema holder with no added methods, returned by SchemaVisitor.visitRef.
 */
package jsonschema;

public interface SchemaRef extends SchemaHolder {
}
