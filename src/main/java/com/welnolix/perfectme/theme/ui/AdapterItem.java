package com.welnolix.perfectme.theme.ui;

/**
 * Row of the theme list: the banner, a group's title, or one item of a group.
 */
public class AdapterItem {
    /**
     * Holds no data; its place in the list alone marks it.
     */
    public static class Banner extends AdapterItem {
    }

    public static class Title extends AdapterItem {
        /**
         * Index into the page's groups; the row shows that group's title.
         */
        public final int groupIndex;

        public Title(int groupIndex) {
            this.groupIndex = groupIndex;
        }
    }

    public static class Item extends AdapterItem {
        public final int groupIndex;
        /**
         * The item's place within the group at groupIndex.
         */
        public final int itemIndex;

        public Item(int groupIndex, int itemIndex) {
            this.groupIndex = groupIndex;
            this.itemIndex = itemIndex;
        }
    }
}
