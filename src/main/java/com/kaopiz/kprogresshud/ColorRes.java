/*
 * Holds the integer resource ids of the HUD's default and grey colors.
 */
package com.kaopiz.kprogresshud;

public final class ColorRes {
    public static final int kprogresshud_default_color = 0x7f060098;
    public static final int kprogresshud_grey_color = 0x7f060099;
}
