/*
 * Bundles four CurveChannel objects: a combined rgb curve and one each for red, green and blue.
 * The no-argument constructor and reset give every channel the default points (0,0) and (1,1). The
 * copy constructor deep-copies each channel through CurveChannel's copy constructor. getCurve maps
 * a string key to a channel, and isIdentity and isSameAs combine the checks of all four channels.
 */
package app.curve3;

public class CurveSet {
    private CurveChannel rgb;

    private CurveChannel red;

    private CurveChannel green;

    private CurveChannel blue;

    public CurveSet() {
        reset();
    }

    public CurveSet copy() {
        return new CurveSet(this);
    }

    public CurveChannel getBlue() {
        return this.blue;
    }

    public CurveChannel getGreen() {
        return this.green;
    }

    public CurveChannel getRed() {
        return this.red;
    }

    public CurveChannel getRgb() {
        return this.rgb;
    }

    /**
     * The key must be non-null, because a switch on a String throws on null. curve_r, curve_g and
     * curve_b select their channels; curve_rgb and any other key lead to rgb, so "curve_x" gives
     * -1 and then rgb.
     */
    public CurveChannel getCurve(String key) {
        int c;
        switch (key) {
            case "curve_rgb":
                c = 3;
                break;
            case "curve_b":
                c = 2;
                break;
            case "curve_g":
                c = 1;
                break;
            case "curve_r":
                c = 0;
                break;
            default:
                c = -1;
                break;
        }
        if (c == 0) {
            return this.red;
        }
        if (c == 1) {
            return this.green;
        }
        if (c != 2) {
            return this.rgb;
        }
        return this.blue;
    }

    /**
     * Replaces all four channel objects, so references taken earlier from the getters keep the old
     * curves.
     */
    public void reset() {
        this.rgb = new CurveChannel();
        this.red = new CurveChannel();
        this.green = new CurveChannel();
        this.blue = new CurveChannel();
        this.rgb.setDefaultPoints();
        this.red.setDefaultPoints();
        this.green.setDefaultPoints();
        this.blue.setDefaultPoints();
    }

    public boolean isIdentity() {
        return this.rgb.isIdentity() && this.red.isIdentity() && this.green.isIdentity() && this.blue.isIdentity();
    }

    /**
     * Checks the channels in the order rgb, red, green, blue and stops at the first mismatch; a
     * null channel matches only a null channel.
     */
    public boolean isSameAs(CurveSet curveSet) {
        if (curveSet == null) {
            return false;
        }
        if (curveSet == this) {
            return true;
        }
        CurveChannel curveChannel = this.rgb;
        if ((curveChannel == null || curveSet.rgb == null) && curveChannel != curveSet.rgb) {
            return false;
        }
        if (curveChannel != null && !curveChannel.isSameAs(curveSet.rgb)) {
            return false;
        }
        CurveChannel curveChannel2 = this.red;
        if ((curveChannel2 == null || curveSet.red == null) && curveChannel2 != curveSet.red) {
            return false;
        }
        if (curveChannel2 != null && !curveChannel2.isSameAs(curveSet.red)) {
            return false;
        }
        CurveChannel curveChannel3 = this.green;
        if ((curveChannel3 == null || curveSet.green == null) && curveChannel3 != curveSet.green) {
            return false;
        }
        if (curveChannel3 != null && !curveChannel3.isSameAs(curveSet.green)) {
            return false;
        }
        CurveChannel curveChannel4 = this.blue;
        if ((curveChannel4 == null || curveSet.blue == null) && curveChannel4 != curveSet.blue) {
            return false;
        }
        if (curveChannel4 != null && !curveChannel4.isSameAs(curveSet.blue)) {
            return false;
        }
        return true;
    }

    public CurveSet(CurveSet curveSet) {
        this.rgb = new CurveChannel(curveSet.getRgb());
        this.red = new CurveChannel(curveSet.getRed());
        this.green = new CurveChannel(curveSet.getGreen());
        this.blue = new CurveChannel(curveSet.getBlue());
    }
}
