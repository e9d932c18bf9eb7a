/*
 * Holds the resource id of the layout that HudDialog inflates in onCreate.
 */
package com.kaopiz.kprogresshud;

public final class LayoutRes {
    public static final int kprogresshud_hud = 0x7f0d013b;
}
