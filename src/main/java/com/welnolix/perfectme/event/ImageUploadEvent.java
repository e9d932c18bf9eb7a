package com.welnolix.perfectme.event;

/** EventBus event of the AI face change: the face crop was uploaded, to fileUrl. */
public class ImageUploadEvent {
    /**
     * Set once at construction, with no check, so null reaches subscribers too.
     */
    public final String fileUrl;

    public ImageUploadEvent(String fileUrl) {
        this.fileUrl = fileUrl;
    }
}
