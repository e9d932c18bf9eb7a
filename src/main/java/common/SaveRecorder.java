package common;

import java.util.ArrayList;
import java.util.List;

/** Paths (or uri strings) of the pictures saved to the album in this session. */
public class SaveRecorder {
    /**
     * Created eagerly when the class loads; one list per process.
     */
    private static final SaveRecorder instance = new SaveRecorder();

    private final List<String> savedPaths = new ArrayList<>();

    private SaveRecorder() {
    }

    public static SaveRecorder getInstance() {
        return instance;
    }

    /**
     * Synchronized because the ArrayList itself is not thread-safe.
     */
    public synchronized void addSavedPath(String path) {
        savedPaths.add(path);
    }
}
