package com.welnolix.perfectme.bean;

/**
 * One item of a horizontal editor menu. The id doubles as the adapter's view type, so id 2222
 * stands for a divider line.
 */
public class MenuBean {

    /**
     * Also the adapter's view type, so a real item must not use 2222.
     */
    public int id;
    public String name;
    public int iconId;
    public boolean pro;
    public boolean usedPro;
    public String innerName;

    /**
     * Only id is set here; the other fields stay null, 0 or false, which suits a divider.
     */
    public MenuBean(int id) {
        this.id = id;
    }

    public MenuBean(int id, String name, int iconId, boolean pro, String innerName) {
        this.id = id;
        this.name = name;
        this.iconId = iconId;
        this.pro = pro;
        this.innerName = innerName;
    }
}
