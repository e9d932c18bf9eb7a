package com.welnolix.perfectme.manager;

/**
 * Remembers that the Pro state changed (a purchase went through), for screens that refresh their
 * locks when it did.
 */
public class ProStateManager {

    /**
     * Created when the class loads; the flag lives only as long as the process.
     */
    private static final ProStateManager instance = new ProStateManager();

    private boolean proChanged;

    public static ProStateManager getInstance() {
        return instance;
    }

    public void setProChanged(boolean proChanged) {
        this.proChanged = proChanged;
    }
}
