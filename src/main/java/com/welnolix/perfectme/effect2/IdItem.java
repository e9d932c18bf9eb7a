/*
 * Holds a single public, mutable integer id that EffectItem builds on.
 */
package com.welnolix.perfectme.effect2;

public class IdItem {
    public int id;

    public IdItem(int id) {
        this.id = id;
    }
}
