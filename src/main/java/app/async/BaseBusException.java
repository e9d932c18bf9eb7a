/*
 * Unchecked exception that carries only a message; DispatchException extends it.
 */
package app.async;

public class BaseBusException extends RuntimeException {
    public BaseBusException(String message) {
        super(message);
    }
}
