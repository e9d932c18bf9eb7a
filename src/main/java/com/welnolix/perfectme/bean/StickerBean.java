/*
 * Jackson fills this bean and its nested ResourceBean through the setters, and ignoreUnknown on
 * both classes makes it skip JSON keys that match no property. One StickerBean is a group, and its
 * resource list holds the items; each item adds sticker and filter fields to those inherited from
 * TattooBean.ResourceBean. The beans only store what was read: no title is chosen by language here
 * and no field is checked, so an absent key leaves null, false or 0.
 */
package com.welnolix.perfectme.bean;

import android.graphics.Bitmap;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.util.FileUtil;

import java.util.List;

/**
 * One group (tab) of a resource list such as sticker2.json, tattoo.json or filter2.json: its
 * title in each language and the resources listed under it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StickerBean {
    private String tab;
    private String title;
    private String oriTitle;
    /**
     * One title string per language key, each read as is; a key missing from the JSON leaves its
     * field null.
     */
    private String ch;
    private String hk;
    private String ko;
    private String jp;
    private String es;
    private String pt;
    private String de;
    private String fr;
    /**
     * Null rather than empty when the group has no resource key; when the key is present, Jackson
     * fills the list in the JSON array's order.
     */
    private List<ResourceBean> resource;

    public String getTab() {
        return tab;
    }

    public void setTab(String tab) {
        this.tab = tab;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOriTitle() {
        return oriTitle;
    }

    public void setOriTitle(String oriTitle) {
        this.oriTitle = oriTitle;
    }

    public String getCh() {
        return ch;
    }

    public void setCh(String ch) {
        this.ch = ch;
    }

    public String getHk() {
        return hk;
    }

    public void setHk(String hk) {
        this.hk = hk;
    }

    public String getKo() {
        return ko;
    }

    public void setKo(String ko) {
        this.ko = ko;
    }

    public String getJp() {
        return jp;
    }

    public void setJp(String jp) {
        this.jp = jp;
    }

    public String getEs() {
        return es;
    }

    public void setEs(String es) {
        this.es = es;
    }

    public String getPt() {
        return pt;
    }

    public void setPt(String pt) {
        this.pt = pt;
    }

    public String getDe() {
        return de;
    }

    public void setDe(String de) {
        this.de = de;
    }

    public String getFr() {
        return fr;
    }

    public void setFr(String fr) {
        this.fr = fr;
    }

    public List<ResourceBean> getResource() {
        return resource;
    }

    /**
     * Keeps the passed list reference itself rather than a copy.
     */
    public void setResource(List<ResourceBean> resource) {
        this.resource = resource;
    }

    /**
     * One resource of a group. The tattoo list's resource (TattooBean.ResourceBean) is the same
     * item, so its fields (image, thumbnail, pro, category tag) are inherited.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ResourceBean extends TattooBean.ResourceBean {
        /**
         * Every key is optional. A missing string or list field stays null, while the primitives
         * type, multiImage, add and all read back as 0 or false and can't be told apart from an
         * explicit 0 or false.
         */
        private String category;
        private String filter;
        private String blend;
        private int type;
        private boolean multiImage;
        /**
         * Stored separately from multiImage; nothing here checks that the list is present when
         * that flag is true.
         */
        private List<String> imageNames;
        /**
         * Read from a nested JSON value into a Localizable object, unlike the group's title, which
         * is a set of plain strings.
         */
        private Localizable name;
        private String condition;
        private String insUnlock;
        private String insEventType;
        private boolean add;
        private boolean all;

        /** The sticker picture named imageName, from the assets or else the app's files; null if absent. */
        public static Bitmap getBitmapFromStickerName(String imageName) {
            // Reads through MyApplication.appContext rather than a caller's context, so callers
            // need no Activity at hand.
            return FileUtil.getBitmapFromPrivate(MyApplication.appContext, imageName);
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public String getFilter() {
            return filter;
        }

        public void setFilter(String filter) {
            this.filter = filter;
        }

        public String getBlend() {
            return blend;
        }

        public void setBlend(String blend) {
            this.blend = blend;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public boolean isMultiImage() {
            return multiImage;
        }

        public void setMultiImage(boolean multiImage) {
            this.multiImage = multiImage;
        }

        public List<String> getImageNames() {
            return imageNames;
        }

        public void setImageNames(List<String> imageNames) {
            this.imageNames = imageNames;
        }

        public Localizable getName() {
            return name;
        }

        public void setName(Localizable name) {
            this.name = name;
        }

        public String getCondition() {
            return condition;
        }

        public void setCondition(String condition) {
            this.condition = condition;
        }

        public String getInsUnlock() {
            return insUnlock;
        }

        public void setInsUnlock(String insUnlock) {
            this.insUnlock = insUnlock;
        }

        public String getInsEventType() {
            return insEventType;
        }

        public void setInsEventType(String insEventType) {
            this.insEventType = insEventType;
        }

        public boolean isAdd() {
            return add;
        }

        public void setAdd(boolean add) {
            this.add = add;
        }

        public boolean isAll() {
            return all;
        }

        public void setAll(boolean all) {
            this.all = all;
        }
    }
}
