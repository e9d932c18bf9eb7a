/*
 * Empty interface returned by SchemaVisitor.visitMarker; it declares no methods.
 */
package jsonschema;

public interface SchemaMarker {
}
