package app.net.error;

/**
 * An error from a network request: a code (see {@link ErrorType}) and a message, which may be
 * null.
 */
public class NetworkError {

    private final int code;
    private final String message;

    /**
     * Any int is kept, not only ErrorType codes.
     */
    public NetworkError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // An absent message prints as "null".
        return "NetworkError{code=" + code + ", message=" + message + "}";
    }
}
