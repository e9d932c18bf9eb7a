/*
 * FunctionDelegate whose invoke takes four Objects and returns an Object.
 */
package functiontypes;

import functionbase.FunctionDelegate;

public interface Function4 extends FunctionDelegate {
    Object invoke(Object arg1, Object arg2, Object arg3, Object arg4);
}
