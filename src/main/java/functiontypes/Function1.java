/*
 * FunctionDelegate whose invoke takes one Object and returns an Object.
 */
package functiontypes;

import functionbase.FunctionDelegate;

public interface Function1 extends FunctionDelegate {
    Object invoke(Object arg1);
}
