/*
 * Singleton that turns user actions in an editing flow into prefixed analytics event names. Each
 * report method stores the module, category or item in one shared Session and then calls
 * sendEvents. sendEvents sends one lower-cased event per label from getAreas and also writes it to
 * the error log. The label list is empty unless AreaManager reports the European case, and an
 * empty list means nothing is sent. reportEdit should come before reportClick, reportSave and
 * reportApp, because those read the module name it stores.
 */
package app.tracking;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import analytics.events.EventLogger;
import app.util6.Logger;
import com.welnolix.perfectme.manager.AreaManager;

public class AreaTracker {
    private static AreaTracker instance;
    private Session session;
    private List areas;

    /**
     * The list is built on the first call and cached, so AreaManager is asked only once and later
     * changes to its answer are not seen.
     */
    private List getAreas() {
        if (areas == null) {
            areas = new ArrayList<String>();

            if (isEurope()) {
                areas.add("欧美");
            }
        }
        return areas;
    }

    private AreaTracker() {
        session = new Session();
    }

    public static AreaTracker getInstance() {
        if (instance == null) {
            synchronized (AreaTracker.class) {
                if (instance == null) {
                    instance = new AreaTracker();
                }
            }
        }
        return instance;
    }

    private boolean isEurope() {
        return AreaManager.isEuropean();
    }

    public void reset() {
        session.moduleName = null;
        session.category = null;
        session.action = null;
    }

    private void sendEvents(String event) {
        List l = getAreas();
        if (l.size() == 0) {
            return;
        }

        for (Object area : l) {
            // The event is joined to each label and lower-cased. For example, reportSave after
            // reportEdit("Face") gives the label, an underscore, then "face" followed by the
            // literal save suffix.
            String name = ((String) area) + "_" + event;
            name = name.toLowerCase();

            Logger.logError("AreaUserGa", "send: " + name);
            EventLogger.logResourceStatus(name);
        }
    }

    public void reportHome(String name) {
        session.itemName = name;
        sendEvents("首页_" + name + "_点击");
    }

    public void reportEdit(String moduleName) {
        session.moduleName = moduleName;
        sendEvents(moduleName + "编辑_进入");
    }

    public void reportClick(String categoryName, String itemName) {
        session.category = categoryName;
        session.action = itemName;

        // The path key joins category and item, so reportClick("Hair", "Curl") after
        // reportEdit("Face") sends "face_hair_curl" plus the click suffix.
        sendEvents(session.moduleName + "_" + session.pathKey() + "_点击");
    }

    public void reportSave() {
        sendEvents(session.moduleName + "编辑_保存");
    }

    public void reportApp() {
        String pathKey = session.pathKey();
        // pathKey is non-empty whenever a category is set, so this returns early only when the
        // category is null and the action is null or empty, as it is after reset().
        if (TextUtils.isEmpty(pathKey)) {
            return;
        }

        sendEvents(session.moduleName + "_" + session.pathKey() + "_应用");
    }

    public void resetSession() {
        session = new Session();
    }

    private static class Session {
        public String moduleName;
        public String itemName;
        public String category;
        public String action;

        public String pathKey() {
            // Without a category the key is the action alone, which may be null.
            if (category == null) {
                return action;
            }

            return  category + "_" + action;
        }
    }
}
