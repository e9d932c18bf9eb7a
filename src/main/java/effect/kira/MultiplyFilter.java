/*
 * Combines two inputs through the kira_multiply2_fs shader and sets no uniforms of its own.
 */
package effect.kira;

public class MultiplyFilter extends KiraBaseFilter {

    public MultiplyFilter() {
        super(2, "kira_default_vs", "kira_multiply2_fs");
    }

}
