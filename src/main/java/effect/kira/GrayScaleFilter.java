/*
 * Runs one input through the kira_gray_scale_fs shader and sets no uniforms of its own.
 */
package effect.kira;

public class GrayScaleFilter extends KiraBaseFilter {

    public GrayScaleFilter() {
        super(1, "kira_default_vs", "kira_gray_scale_fs");
    }
}
