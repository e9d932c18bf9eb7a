/*
 * Records an edit step's segment, tab and index range, passing the step type to the base step.
 */
package app.redact.steps;

import com.welnolix.video.bean.TabBean;
import com.welnolix.video.redact.RedactSegment;
import com.welnolix.video.redact.step.BasicsRedactStep;

public class SegmentRedactStep extends BasicsRedactStep {
    public RedactSegment segment;
    public TabBean tab;
    public int rangeStart;
    public int rangeEnd;

    /**
     * The indices are stored unchanged as rangeStart and rangeEnd, with no ordering check.
     */
    public SegmentRedactStep(int type, RedactSegment segment, TabBean tab, int startIndex, int endIndex) {
        super(type);
        this.segment = segment;
        this.tab = tab;
        this.rangeStart = startIndex;
        this.rangeEnd = endIndex;
    }
}
