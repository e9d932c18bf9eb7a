package com.welnolix.perfectme.config;

/**
 * A flag held for the app session: set when a purchase has just succeeded, cleared when the
 * purchase-succeeded dialog shows.
 */
public class SessionFlag {
    private static final SessionFlag INSTANCE = new SessionFlag();

    /**
     * Volatile so a set on one thread is seen by a read on another without locking.
     */
    private volatile boolean flag;

    public static SessionFlag getInstance() {
        return INSTANCE;
    }

    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
