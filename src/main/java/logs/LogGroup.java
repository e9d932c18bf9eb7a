/*
 * Collects log entries under one topic and source and serializes them with fastjson into one JSON
 * object whose __logs__ array holds each entry's key-value map, in the order the entries were
 * added.
 */
package logs;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LogGroup {
    /**
     * The only constructor overwrites these empty defaults, so a null argument is stored as null.
     */
    private String topic = "";
    private String source = "";
    protected List<LogItem> logs = new ArrayList<LogItem>();
    public LogGroup(String topic, String source) {
        this.topic = topic;
        this.source = source;
    }
    public String toJson() {
        JSONObject requestJson = new JSONObject();
        requestJson.put("__source__", source);
        requestJson.put("__topic__", topic);

        JSONArray logJsonList = new JSONArray();

        for (LogItem logItem: logs) {
            Map content = logItem.getContent();
            JSONObject log = new JSONObject(content);
            logJsonList.add(log);
        }
        requestJson.put("__logs__", logJsonList);

        return requestJson.toJSONString();
    }
    public void addLog(LogItem log) {
        this.logs.add(log);
    }
}
