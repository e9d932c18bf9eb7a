package app.net.error;

/**
 * Kinds of network error, each with the code that NetworkError carries.
 */
public enum ErrorType {
    /**
     * -1 is the code NetworkError carries for this kind.
     */
    REQUEST_FAILED(-1);

    private final int code;

    ErrorType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
