/*
 * Singleton that logs home-page usage events under the "otherpages" key. trackHomeEntry always
 * logs an album event, split by whether the active path is a model path. It adds a bodyshape event
 * for type 6, a beautifyface event for type 3, and a guide-completion event for types 2, 5, 6 and
 * 7. trackEffect logs only for type 30.
 */
package app.tracking;

import analytics.events.EventLogger;
import app.util6.ModelPaths;

public class HomepageTracker {
    private static volatile HomepageTracker instance;
    /**
     * Starts at -1 and is changed only by setType. The track methods take the type as an argument
     * and do not read this field.
     */
    public int type = -1;

    public static HomepageTracker getInstance() {
        if (instance == null) {
            synchronized (HomepageTracker.class) {
                if (instance == null) {
                    instance = new HomepageTracker();
                }
            }
        }
        return instance;
    }

    private void sendEvent(String e) {
        EventLogger.logResourceUseKeyValue(e, "otherpages");
    }

    public void trackHomeEntry(int type) {
        // ModelPaths is queried again for each event. A type 6 call logs three events: album,
        // bodyshape and the slim guide.
        sendEvent(ModelPaths.isModelPath(ModelPaths.getActivePath()) ? "homepage_album_model" : "homepage_album_photo");
        if (type == 6) {
            sendEvent(ModelPaths.isModelPath(ModelPaths.getActivePath()) ? "homepage_bodyshape_model" : "homepage_bodyshape_photo");
        }
        if (type == 3) {
            sendEvent(ModelPaths.isModelPath(ModelPaths.getActivePath()) ? "homepage_beautifyface_model" : "homepage_beautifyface_photo");
        }
        switch (type) {
            case 2:
                sendEvent("homepage_guide_abs_photo_done");
                return;
            case 5:
                sendEvent("homepage_guide_tattoo_photo_done");
                return;
            case 6:
                sendEvent("homepage_guide_slim_photo_done");
                return;
            case 7:
                sendEvent("homepage_guide_boob_photo_done");
                return;
            default:
                return;
        }
    }

    public void trackEffect(int type) {
        if (type != 30) {
            return;
        }
        sendEvent("homepage_effects");
    }

    public void setType(int type) {
        this.type = type;
    }

}
