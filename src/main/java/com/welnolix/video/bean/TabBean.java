/*
 * Base model for a menu tab: id, name, icon, internal name, an optional sub-menu list and a pro
 * flag, plus a FuncStateSet from which the pro flag can be recomputed. The shorter constructors
 * chain to the six-argument one, filling in null sub-menus and false for pro.
 */
package com.welnolix.video.bean;

import com.welnolix.perfectme.bean.funcstate.FuncStateSet;

import java.util.List;

public class TabBean {

    public int id;
    public String name;
    public String innerName;
    public int iconId;
    public boolean pro;

    public boolean usedPro;
    public List<? extends TabBean> subMenuBeans;
    public float defValue;
    /**
     * Each tab gets its own set, so tags added to one tab never reach another.
     */
    public FuncStateSet funcStateSet = new FuncStateSet();

    public TabBean(int id) {
        this.id = id;
    }

    public TabBean() {
    }

    public TabBean(int id, String name, int iconId) {
        // Passes a null innerName and, through the chain, null sub-menus and pro false.
        this(id, name, iconId, null, null);
    }

    public TabBean(int id, String name, int iconId, String innerName) {
        this(id, name, iconId, false, innerName);
    }

    public TabBean(int id, String name, int iconId, boolean pro, String innerName) {
        this(id, name, iconId, null, pro, innerName);
    }

    public TabBean(int id, String name, int iconId, List<? extends TabBean> subMenuBeans, String innerName) {
        this(id, name, iconId, subMenuBeans, false, innerName);
    }

    public TabBean(int id, String name, int iconId, List<? extends TabBean> subMenuBeans, boolean pro, String innerName) {
        this.id = id;
        this.name = name;
        this.iconId = iconId;
        this.subMenuBeans = subMenuBeans;
        this.pro = pro;
        this.innerName = innerName;
    }

    public TabBean setPro(boolean pro) {
        this.pro = pro;
        return this;
    }

    /**
     * Adds a FuncState tag; the tab is pro while its tags say so (LIMIT_FREE overrides PRO).
     */
    public TabBean addFuncState(String state) {
        funcStateSet.addState(state);
        // Overwrites any value from setPro or a constructor with what the set now decides.
        this.pro = funcStateSet.funcPro();
        return this;
    }

    /**
     * Copies this tab's pro flag onto each direct sub-menu only, not deeper levels, so call it
     * after pro changes; a null list returns at once.
     */
    public void updateSubMenusPro() {
        if (subMenuBeans == null){
            return;
        }
        for (TabBean subMenuBean : subMenuBeans) {
            subMenuBean.pro = pro;
        }
    }

}
