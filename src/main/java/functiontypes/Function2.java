/*
 * FunctionDelegate whose invoke takes two Objects and returns an Object.
 */
package functiontypes;

import functionbase.FunctionDelegate;

public interface Function2 extends FunctionDelegate {
    Object invoke(Object arg1, Object arg2);
}
