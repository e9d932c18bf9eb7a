package com.welnolix.video.redact.step;

import com.welnolix.video.redact.RedactSegment;
import com.welnolix.video.redact.info.MeldeVexRedactInfo;

import java.util.List;

/**
 * Undo/redo step of the video body reshape: copies of its segments and the selection they were
 * made with.
 */
public class MeldeVexRedactStep extends ProxyStep<MeldeVexRedactInfo> {

    public ModeSnap snap;

    /**
     * The list is stored as given, not copied. The class comment expects copies, so a live list
     * passed here would change with later edits.
     */
    public MeldeVexRedactStep(List<RedactSegment<MeldeVexRedactInfo>> segments, ModeSnap snap) {
        this.segments = segments;
        this.snap = snap;
    }

    /**
     * The selected body and face, the half-body mode and the menu that was open.
     */
    public static class ModeSnap {
        public int bodyPerson;
        public int facePerson;
        public int halfMode;
        public int menuId;

        public ModeSnap(int bodyPerson, int facePerson, int halfMode, int menuId) {
            this.bodyPerson = bodyPerson;
            this.facePerson = facePerson;
            this.halfMode = halfMode;
            this.menuId = menuId;
        }
    }
}
