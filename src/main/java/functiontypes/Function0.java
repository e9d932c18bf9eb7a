/*
 * FunctionDelegate whose invoke takes no arguments and returns an Object.
 */
package functiontypes;

import functionbase.FunctionDelegate;

public interface Function0 extends FunctionDelegate {
   Object invoke();
}
