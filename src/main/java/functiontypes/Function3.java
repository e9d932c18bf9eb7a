/*
 * FunctionDelegate whose invoke takes three Objects and returns an Object.
 */
package functiontypes;

import functionbase.FunctionDelegate;

public interface Function3 extends FunctionDelegate {
    Object invoke(Object arg1, Object arg2, Object arg3);
}
