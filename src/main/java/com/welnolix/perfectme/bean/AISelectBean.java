/*
 * Carries an index, a color index, a list of StickerMeshView objects and a list of AIStickerBean
 * entries as one mutable value. The constructor and setters store the lists by reference, and the
 * getters return them unchanged, so every holder of the bean shares the same list objects.
 */
package com.welnolix.perfectme.bean;

import com.welnolix.perfectme.data.AIStickerBean;
import com.welnolix.perfectme.view.mesh.StickerMeshView;

import java.util.List;

public class AISelectBean {
    private int index;
    private List<StickerMeshView> meshViewList;
    private List<AIStickerBean> aiStickerList;
    /**
     * Nothing ties index or colorIndex to the list sizes, so a reader must check bounds before
     * indexing either list.
     */
    private int colorIndex;

    public AISelectBean(int index, List<StickerMeshView> meshViewList, List<AIStickerBean> aiStickerList, int colorIndex) {
        this.index = index;
        this.meshViewList = meshViewList;
        this.aiStickerList = aiStickerList;
        this.colorIndex = colorIndex;
    }

    public List<AIStickerBean> getAiStickerList() {
        return aiStickerList;
    }

    public int getColorIndex() {
        return colorIndex;
    }

    public int getIndex() {
        return index;
    }

    public List<StickerMeshView> getMeshViewList() {
        return meshViewList;
    }

    public void setAiStickerList(List<AIStickerBean> aiStickerList) {
        this.aiStickerList = aiStickerList;
    }

    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setMeshViewList(List<StickerMeshView> meshViewList) {
        this.meshViewList = meshViewList;
    }
}
