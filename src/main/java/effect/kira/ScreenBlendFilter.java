/*
 * Combines two inputs through the kira_blend_screen_fs shader, adding no uniforms beyond the base
 * class.
 */
package effect.kira;

public class ScreenBlendFilter extends KiraBaseFilter {

    public ScreenBlendFilter() {
        super(2, "kira_default_vs", "kira_blend_screen_fs");
    }
}
