/*
 * Callback that receives a success flag together with a JsonConfig.
 */
package app.download2;

public interface JsonResponseListener {

    void onResponse(boolean success, JsonConfig jsonConfig);
}
