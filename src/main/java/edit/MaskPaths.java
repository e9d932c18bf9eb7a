package edit;

import java.util.ArrayList;
import java.util.List;

/**
 * The brush strokes of the skin-texture mask at one history step (a copy of the list given).
 */
public class MaskPaths {
    private final List paths;

    public MaskPaths(List paths) {
        // The list is copied, so later changes to the caller's list do not alter this step.
        // getPaths() returns this copy itself.
        this.paths = new ArrayList<>(paths);
    }

    public List getPaths() {
        return paths;
    }
}
