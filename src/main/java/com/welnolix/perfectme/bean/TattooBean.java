/*
 * Holds the parsed data for one tattoo category: a CategoryBean with the category name in four
 * languages, and a list of ResourceBean entries in that category. Callers choose the label for a
 * language code through CategoryBean.getCategory. They read each resource's image, thumbnail, tag
 * and pro flag through plain getters and setters.
 */
package com.welnolix.perfectme.bean;

import java.io.Serializable;
import java.util.List;

public class TattooBean {
    private CategoryBean category;
    private List<ResourceBean> resource;

    public CategoryBean getCategory() {
        return category;
    }

    public List<ResourceBean> getResource() {
        return resource;
    }

    public void setCategory(CategoryBean category) {
        this.category = category;
    }

    public void setResource(List<ResourceBean> resource) {
        this.resource = resource;
    }

    public static class CategoryBean {
        private String cn;
        private String en;
        private String es;
        private String pt;

        /**
         * Maps a language code to the matching name. Any other code falls back to English, so "fr"
         * returns en. A null code throws NullPointerException from the string switch. The result
         * itself is null if that language's field was never set.
         */
        public String getCategory(String language) {
            switch (language) {
                case "cn":
                    return getCn();
                case "en":
                    return getEn();
                case "es":
                    return getEs();
                case "pt":
                    return getPt();
                default:
                    return getEn();
            }
        }

        public String getCn() {
            return cn;
        }

        public String getEn() {
            return en;
        }

        public String getEs() {
            return es;
        }

        public String getPt() {
            return pt;
        }

        public void setCn(String cn) {
            this.cn = cn;
        }

        public void setEn(String en) {
            this.en = en;
        }

        public void setEs(String es) {
            this.es = es;
        }

        public void setPt(String pt) {
            this.pt = pt;
        }
    }

    /**
     * Only this nested class is Serializable, so a single ResourceBean can be serialized apart
     * from its category and list. TattooBean and CategoryBean do not implement the interface.
     */
    public static class ResourceBean implements Serializable {
        private String categoryTag;
        private String imageName;
        private String thumbnail;
        /**
         * Primitive, so a resource whose data has no pro value reads as false.
         */
        private boolean pro;

        public String getCategoryTag() {
            return categoryTag;
        }

        public String getImageName() {
            return imageName;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public boolean isPro() {
            return pro;
        }

        public void setCategoryTag(String categoryTag) {
            this.categoryTag = categoryTag;
        }

        public void setImageName(String imageName) {
            this.imageName = imageName;
        }

        public void setPro(boolean pro) {
            this.pro = pro;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }
    }
}
