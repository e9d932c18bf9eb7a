/*
 * Holds an id and a string-to-long map; copy() goes through the constructor, whose putAll fills a
 * fresh HashMap, so the two groups' maps change independently.
 */
package com.welnolix.perfectme.bean.ai;

import java.util.HashMap;
import java.util.Map;

public class AiSelfieTaskGroup {
    public long id = 0L;
    public Map<String, Long> tasks = new HashMap<>();

    public AiSelfieTaskGroup copy() {
        return new AiSelfieTaskGroup(id, tasks);
    }

    public AiSelfieTaskGroup(long id, Map<String, Long> tasks) {
        this.id = id;
        this.tasks.putAll(tasks);
    }

    public AiSelfieTaskGroup() {
    }
}
