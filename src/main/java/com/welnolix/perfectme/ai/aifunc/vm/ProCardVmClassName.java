/*
 * Holds a class name as a public, reassignable static string.
 */
package com.welnolix.perfectme.ai.aifunc.vm;

public abstract class ProCardVmClassName {
    public static String PRO_CARD_VM_CLASS =
            "com.welnolix.perfectme.ai.aifunc.vm.ProCardVM";
}
