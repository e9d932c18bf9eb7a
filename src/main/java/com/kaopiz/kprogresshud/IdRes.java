/*
 * Holds the view ids that HudDialog looks up in the inflated HUD layout.
 */
package com.kaopiz.kprogresshud;

public final class IdRes {
    public static final int background = 0x7f0a0086;
    public static final int container = 0x7f0a0173;
    public static final int details_label = 0x7f0a0195;
    public static final int label = 0x7f0a034a;
}
