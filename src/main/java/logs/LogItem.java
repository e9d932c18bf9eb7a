/*
 * Holds one log entry as a map that starts with __time__, the current time in whole seconds as an
 * int; putContent ignores null or empty keys and stores null values as empty strings.
 */
package logs;

import java.util.HashMap;
import java.util.Map;

public class LogItem {
    Map content;
    public LogItem() {
        content = new HashMap();
        content.put("__time__", new Long(System.currentTimeMillis() / 1000L).intValue());
    }
    public Map getContent() {
        return content;
    }
    public void putContent(String key, String value) {
        if (key == null || key.isEmpty()) return;
        if (value == null) {
            content.put(key, "");
        } else {
            content.put(key, value);
        }
    }
}
