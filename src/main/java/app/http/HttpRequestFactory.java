/*
 * Builds an HttpGetRequest from a base URL and a query map.
 */
package app.http;

import java.util.Map;

public class HttpRequestFactory {
    public HttpGetRequest createGetRequest(String str, Map map) {
        return new HttpGetRequest(str, map);
    }
}
