package app.device;

import com.welnolix.perfectme.manager.DeviceLevelManager;

/**
 * The device's CPU tier as DeviceLevelManager rates it (3 high end, 2 medium, 1 other), and the
 * matching "light level" (0 high end, 1 medium, 2 other): the higher it is, the lighter the work
 * the device should be given.
 */
public class CpuTier {

    public static int getTier() {
        return DeviceLevelManager.getLevel();
    }

    public static int getLightLevel() {
        // E.g. level 3 gives 0 and level 1 gives 2; a level outside 1..3 lands outside 0..2.
        return 3 - DeviceLevelManager.getLevel();
    }
}
