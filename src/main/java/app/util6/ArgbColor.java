/*
 * Holds a pixel's four channels as ints for hand blending. scale returns a new colour while add
 * changes this one and returns it, so a.scale(0.5f).add(b.scale(0.5f)) averages a and b without
 * touching either: red 200 and 100 give 100 + 50 = 150. Nothing clamps a channel, so results can
 * leave 0..255, and ordering compares only channel sums. The many same-bodied methods share these
 * rules.
 */
package app.util6;

/** One pixel's channels (0-255 each), used to blend colours by hand. */
public class ArgbColor {
    public int red;
    public int green;
    public int blue;
    public int alpha;

    public ArgbColor(int red, int green, int blue, int alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    /** A new colour with every channel times factor. */
    public ArgbColor scale(float factor) {
        // Each product is truncated toward zero: 255 * 0.5 = 127.5 gives 127, and a factor above 1
        // can exceed 255.
        return new ArgbColor((int) (red * factor), (int) (green * factor), (int) (blue * factor), (int) (alpha * factor));
    }

    /** Adds other's channels into this one. */
    public ArgbColor add(ArgbColor other) {
        // Changes this instance in place with no clamping: red 200 plus 100 stores 300.
        red += other.red;
        green += other.green;
        blue += other.blue;
        alpha += other.alpha;
        return this;
    }

    // The same scaling under the other names the callers use.
    public ArgbColor multiply(float factor) {
        return scale(factor);
    }

    public ArgbColor scaled(float factor) {
        return scale(factor);
    }

    public ArgbColor scaledBy(float factor) {
        return scale(factor);
    }

    public ArgbColor fade(float factor) {
        return scale(factor);
    }

    public ArgbColor bilv(float factor) {
        return scale(factor);
    }

    public ArgbColor scaleAlpha(float factor) {
        return scale(factor);
    }

    public ArgbColor withAlpha(float factor) {
        return scale(factor);
    }

    // The same sum under the other names the callers use.
    public ArgbColor blend(ArgbColor other) {
        return add(other);
    }

    public ArgbColor blendWith(ArgbColor other) {
        return add(other);
    }

    public ArgbColor addColor(ArgbColor other) {
        return add(other);
    }

    public ArgbColor addInPlace(ArgbColor other) {
        return add(other);
    }

    public ArgbColor mix(ArgbColor other) {
        return add(other);
    }

    /** Channel sum, used to order colours. */
    private int weight() {
        // A plain sum, so different colours can tie: (255,0,0,255) and (0,255,0,255) both weigh
        // 510, and neither is greaterThan the other.
        return red + green + blue + alpha;
    }

    /**
     * This method and the eight below it use a strict greater-than on weight, so equal weights
     * give false.
     */
    public boolean greaterThan(ArgbColor other) {
        return weight() > other.weight();
    }

    public boolean isGreaterThan(ArgbColor other) {
        return weight() > other.weight();
    }

    public boolean isBrighterThan(ArgbColor other) {
        return weight() > other.weight();
    }

    public boolean isLighterThan(ArgbColor other) {
        return weight() > other.weight();
    }

    public boolean exceeds(ArgbColor other) {
        return weight() > other.weight();
    }

    public boolean isAbove(ArgbColor other) {
        return weight() > other.weight();
    }

    public boolean isBetter(ArgbColor other) {
        return weight() > other.weight();
    }

    public boolean isLargerThan(ArgbColor other) {
        return weight() > other.weight();
    }

    public boolean compare(ArgbColor other) {
        return weight() > other.weight();
    }

    /**
     * This method and the three below it use a strict less-than on weight.
     */
    public boolean lessThan(ArgbColor other) {
        return weight() < other.weight();
    }

    public boolean isLessThan(ArgbColor other) {
        return weight() < other.weight();
    }

    public boolean isWeakerThan(ArgbColor other) {
        return weight() < other.weight();
    }

    public boolean precedes(ArgbColor other) {
        return weight() < other.weight();
    }

    /** True when every channel is equal. */
    public boolean sameAs(ArgbColor other) {
        // equals and hashCode are not overridden here, so collections and HashMap keys still
        // compare by identity; this check is the only value comparison.
        return red == other.red && green == other.green && blue == other.blue && alpha == other.alpha;
    }

    public boolean matches(ArgbColor other) {
        return sameAs(other);
    }

    public boolean isSame(ArgbColor other) {
        return sameAs(other);
    }

    public boolean isSameAs(ArgbColor other) {
        return sameAs(other);
    }

    public boolean isSameColor(ArgbColor other) {
        return sameAs(other);
    }

    public boolean equalTo(ArgbColor other) {
        return sameAs(other);
    }

    public boolean equalsColor(ArgbColor other) {
        return sameAs(other);
    }

    /**
     * Exact channel equality like sameAs, with no tolerance.
     */
    public boolean isSimilarTo(ArgbColor other) {
        return sameAs(other);
    }
}
