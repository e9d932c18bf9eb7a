package com.welnolix.perfectme.util;

/**
 * One pixel as four 0..255 channels, for the per-pixel bitmap tools.
 */
public class Color4B {
    public int r;
    public int g;
    public int b;
    public int a;

    public Color4B(int r, int g, int b, int a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    /** A new colour with every channel (alpha too) scaled by factor. */
    public Color4B multi(float factor) {
        // The casts truncate toward zero, so 255 * 0.5 = 127.5 gives 127. Alpha is scaled as well.
        return new Color4B((int) (r * factor), (int) (g * factor), (int) (b * factor), (int) (a * factor));
    }

    /** Adds the other colour's channels to this one. */
    public void plus(Color4B other) {
        // Channels are not clamped here, so sums can go past 255.
        r += other.r;
        g += other.g;
        b += other.b;
        a += other.a;
    }

    /** True when this colour is brighter (larger r + g + b) than the other. */
    public boolean isLighter(Color4B other) {
        // Alpha is ignored, and equal sums give false.
        return r + g + b > other.r + other.g + other.b;
    }
}
