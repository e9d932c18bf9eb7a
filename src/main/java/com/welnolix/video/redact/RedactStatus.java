package com.welnolix.video.redact;

/**
 * The person (body) and face currently selected in the video editor, shared by the plates and
 * the GL body screens. restore() puts both back on the first target.
 */
public class RedactStatus {
    /**
     * Indexes of the selected targets; 0 is the first.
     */
    public static int selectedBody;
    public static int selectedFace;

    public static void restore() {
        selectedBody = 0;
        selectedFace = 0;
    }
}
