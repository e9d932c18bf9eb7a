/*
 * Describes one sticker category; typeId is derived once in the constructor from the type string
 * through DataManager.getIdFromTypeName, so changing type afterwards does not update it.
 */
package com.welnolix.perfectme.data;

public class Category {
    public int id;
    public String type;
    public boolean pro;
    public String name;
    public int typeId;
    public String color;
    public String shopCategory;

    public Category(int id, String type, boolean pro, String name) {
        this.id = id;
        this.type = type;
        this.pro = pro;
        this.name = name;

        this.typeId = DataManager.getIdFromTypeName(type);
    }
}
