package app.kernel;

import filter2.BlurPassOneFilter;
import filter2.BlurPassTwoFilter;

/**
 * Two-pass Gaussian blur (the "size"/"sigma" passes of filter2) run as one group; onDraw returns
 * the blurred texture, owned by this group.
 */
public class BlurKernel extends KernelRenderer {
    private final BlurPassOneFilter passOne = new BlurPassOneFilter();
    private final BlurPassTwoFilter passTwo = new BlurPassTwoFilter();

    public BlurKernel() {
        // The order matters: passTwo reads passOne's output.
        addFilter(passOne);
        addFilter(passTwo);
    }

    /** Blur strength, used as the sigma of both passes. */
    public void setScale(float scale) {
        // Both passes get the same sigma.
        passOne.setSigma(scale);
        passTwo.setSigma(scale);
    }

    public void setSize(int width, int height) {
        // Reallocates one texture per pass unless the size and the pass count are unchanged.
        onOutputSizeChanged(width, height);
    }
}
