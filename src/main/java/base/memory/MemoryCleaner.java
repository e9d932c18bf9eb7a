package base.memory;

/**
 * Frees memory left over from the last edit when the home screen comes back.
 */
public class MemoryCleaner {

    public static void clear() {
        // This only asks for a collection; the VM may run it later or not at all.
        System.gc();
    }
}
