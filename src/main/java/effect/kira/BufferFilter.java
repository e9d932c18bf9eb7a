package effect.kira;

/**
 * Joins two branches of the effect graph: inputs 0 and 1 are combined with screen blending into
 * one buffer that later nodes read.
 */
public class BufferFilter extends KiraBaseFilter {

    public BufferFilter() {
        // Two inputs, one for each branch read by the screen blend.
        super(2, "kira_default_vs", "kira_blend_screen_fs");
    }
}
