package com.welnolix.perfectme.util;

/**
 * File names of the AI face stickers under assets/aiFace: the name a sticker bean gives, with the
 * ".png" the files carry when the name has no extension.
 */
public class AiFaceNameMapper {
    private static final AiFaceNameMapper INSTANCE = new AiFaceNameMapper();

    public static AiFaceNameMapper getInstance() {
        return INSTANCE;
    }

    public String getFileName(String name) {
        // A dot after the last slash means the name already has an extension: "a/b.png" is kept,
        // while "a.b/c" and "c" get ".png".
        if (name == null || name.lastIndexOf('.') > name.lastIndexOf('/')) {
            return name;
        }
        return name + ".png";
    }
}
