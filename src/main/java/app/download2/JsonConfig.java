/*
 * Wraps a JSONObject for read-only lookups; getString returns an empty string when the key is
 * missing or JSONObject throws JSONException, so callers never have to catch it.
 */
package app.download2;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonConfig {

    private JSONObject json;

    public JsonConfig(JSONObject json) {
        this.json = json;
    }

    public boolean has(String key) {
        return this.json.has(key);
    }

    public String getString(String key) {
        if (this.json.has(key)) {
            try {
                return this.json.getString(key);
            } catch (JSONException e) {
                return "";
            }
        } else {
            return "";
        }
    }
}
