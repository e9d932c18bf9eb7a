package com.welnolix.perfectme.data;

import java.util.List;

/** A sticker of the AI edit screen: its group, the face-part type codes it fits and its image. */
public class StickerBean {
    public int groupId;
    public String groupName;
    public String imageName;
    /**
     * Stays null until assigned, because the class sets no default list.
     */
    public List<String> types;
}
