/*
 * Holds the same class name string in a separate non-final static field.
 */
package com.welnolix.perfectme.ai.aifunc.vm;

public abstract class ProCardVmClassRef {
    public static String PRO_CARD_VM_CLASS =
            "com.welnolix.perfectme.ai.aifunc.vm.ProCardVM";
}
