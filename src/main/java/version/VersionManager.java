package version;

/**
 * Receives the events that a store channel hands on (GooglePlayChannel.handleEvent). The
 * channel passes no data with the event, and nothing in this build raises one, so there is
 * nothing to keep here.
 */
public class VersionManager {

    private static final VersionManager instance = new VersionManager();

    private VersionManager() {
    }

    public static VersionManager getInstance() {
        return instance;
    }

    public void onEvent() {
    }
}
