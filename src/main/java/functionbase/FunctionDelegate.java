package functionbase;

/**
 * Common marker of the function interfaces in functiontypes; it declares no methods.
 */
public interface FunctionDelegate {
}
