package com.welnolix.perfectme.event;

/** EventBus event of the AI face change: the server's face, saved at imagePath. */
public class ChangeFaceEvent {
    /**
     * Set once at construction; subscribers get the file path, not the image itself.
     */
    public final String imagePath;

    public ChangeFaceEvent(String imagePath) {
        this.imagePath = imagePath;
    }
}
