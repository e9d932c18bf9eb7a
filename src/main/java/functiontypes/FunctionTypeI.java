/*
 * Marker interface extending FunctionDelegate; it declares no methods of its own.
 */
package functiontypes;

import functionbase.FunctionDelegate;

public interface FunctionTypeI extends FunctionDelegate {
}
