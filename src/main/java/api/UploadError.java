package api;

/**
 * Why a request to the maker's servers (config, feedback, refund, CDN) failed.
 */
public enum UploadError {
    /** The request could not be built from its parameters. */
    ParameterConstructError,
    /** No network was available. */
    NetwordError,
    /** The request failed before a response arrived. */
    RequestError,
    /** The server answered with a non-success status. */
    ResponseError,
    /** The response body could not be read or parsed. */
    ResponseParseError
}
