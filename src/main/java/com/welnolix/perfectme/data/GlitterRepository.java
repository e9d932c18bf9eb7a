/*
 * Serves four lists of GlitterBean read from bundled JSON files: skin colours, make-up colours and
 * two glitter sets. Each getter loads its list on first use and keeps it in a field of the single
 * shared instance, so later calls return the same list object. One loader builds both colour lists
 * together. Each glitter set has its own loader, which also rewrites thumbnail paths.
 */
package com.welnolix.perfectme.data;

import com.welnolix.perfectme.bean.GlitterBean;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import app.util6.FileUtils;

public class GlitterRepository {
    private static final GlitterRepository INSTANCE = new GlitterRepository();

    public static GlitterRepository getInstance() {
        return INSTANCE;
    }

    private GlitterRepository() {

    }

    private List<GlitterBean> skinColors;
    private List<GlitterBean> makeUpColors;
    private List<GlitterBean> glitter1;
    private List<GlitterBean> glitter2;

    /**
     * Fills both colour lists in one pass, so whichever colour getter runs first also loads the
     * other. The JSON holds bare colour strings and a "#" is prepended, so an entry "ffcc99"
     * becomes "#ffcc99".
     */
    private void loadColors() {
        skinColors = new ArrayList<>();
        List<String> list1 = JSON.parseArray(FileUtils.readJson("skinColor/skinColor.json"), String.class);
        for (String color : list1) {
            skinColors.add(new GlitterBean("#" + color));
        }
        makeUpColors = new ArrayList<>();
        List<String> list2 = JSON.parseArray(FileUtils.readJson("skinColor/make_up.json"), String.class);
        for (String color : list2) {
            makeUpColors.add(new GlitterBean("#" + color));
        }
    }

    private void loadGlitter2() {
        glitter2 = new ArrayList<>();
        List<GlitterBean> list = JSON.parseArray(FileUtils.readJson("glitter/glitter_2.json"), GlitterBean.class);
        glitter2 = list;
        for (int i = 0; i < list.size(); i++) {
            GlitterBean glitterBean = list.get(i);
            // Prefixes the folder, so a thumbnail "a.png" becomes "glitter/thumbnail/a.png"; this
            // runs once per load.
            glitterBean.setThumbnail("glitter/thumbnail/" + glitterBean.getThumbnail());
        }
    }

    private void loadGlitter1() {
        glitter1 = new ArrayList<>();
        List<GlitterBean> list = JSON.parseArray(FileUtils.readJson("glitter/glitter_1.json"), GlitterBean.class);
        glitter1 = list;
        for (int i = 0; i < list.size(); i++) {
            GlitterBean glitterBean = list.get(i);
            glitterBean.setThumbnail("glitter/thumbnail/" + glitterBean.getThumbnail());
        }
    }

    public List<GlitterBean> getSkinColors() {
        if (skinColors == null) {
            loadColors();
        }
        return skinColors;
    }

    public List<GlitterBean> getGlitter2() {
        if (glitter2 == null) {
            loadGlitter2();
        }
        return glitter2;
    }

    public List<GlitterBean> getGlitter1() {
        if (glitter1 == null) {
            loadGlitter1();
        }
        return glitter1;
    }

    public List<GlitterBean> getMakeUpColors() {
        if (makeUpColors == null) {
            loadColors();
        }
        return makeUpColors;
    }
}
