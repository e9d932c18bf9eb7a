/*
 * Same shape as JsonResponseListener: a success flag and a JsonConfig.
 */
package app.download2;

public interface JsonResultCallback {

    void onResult(boolean success, JsonConfig jsonConfig);
}
