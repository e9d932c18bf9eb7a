/*
 * Unchecked exception for dispatch failures, holding a message, as a subtype of BaseBusException.
 */
package app.async;

public class DispatchException extends BaseBusException {

    public DispatchException(String message) {
        super(message);
    }
}
