/*
 * Runs each bundled-asset copy task once, in a fixed order: the looks style resources first, then
 * the HD enhance resource.
 */
package app.assets;

import java.util.Arrays;
import java.util.List;

public abstract class AssetCopyRunner {
    public static void runAll() {
        for (AssetCopyTask task : (List<AssetCopyTask>) createTasks()) {
            task.execute();
        }
    }

    private static List createTasks() {
        return Arrays.asList(
                new LooksAssetCopyTask(),
                new HdAssetCopyTask()
        );
    }
}
