/*
 * Unchecked exception with a message and, optionally, a cause that keeps the underlying failure's
 * stack.
 */
package app.async;

public class BusException extends RuntimeException {
    public BusException(String message) {
        super(message);
    }

    public BusException(String message, Throwable cause) {
        super(message, cause);
    }
}
