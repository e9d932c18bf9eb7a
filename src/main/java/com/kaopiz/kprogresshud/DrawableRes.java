/*
 * Holds the integer resource id of the spinner image that SpinnerView displays.
 */
package com.kaopiz.kprogresshud;

public final class DrawableRes {
    public static final int kprogresshud_spinner = 0x7f0803f0;
}
