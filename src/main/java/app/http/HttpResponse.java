/*
 * Holds a status code and a response body, both fixed at construction; the body may be null.
 */
package app.http;

public class HttpResponse {

    private final int code;

    private final String body;

    public HttpResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }

    public String getBody() {
        return this.body;
    }

    public int getCode() {
        return this.code;
    }
}
