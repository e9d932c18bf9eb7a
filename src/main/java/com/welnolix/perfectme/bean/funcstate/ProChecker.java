/*
 * Lets a FuncStateSet replace ProManager.isPro() with its own unlock check.
 */
package com.welnolix.perfectme.bean.funcstate;

public interface ProChecker {
    boolean isUnlocked();
}
