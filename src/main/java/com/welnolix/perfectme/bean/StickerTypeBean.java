/*
 * Immutable settings record. The constructor fixes all twelve values and the getters only read
 * them back, so each body sticker function is described by one instance built with every value at
 * once.
 */
package com.welnolix.perfectme.bean;

import app.beauty2.TutorialType;
import com.welnolix.perfectme.edit.PurchaseItem;

/**
 * The settings of one body sticker function (abs, cleavage, clavicle): its resource file, event
 * names, tutorial, purchase item and sku, default opacity, blend mode, and the category index the
 * resource screen opens with.
 */
public class StickerTypeBean {
    private final int id;
    private final String resource;
    private final String eventFirstUpperCase;
    private final String eventLowerCase;
    private final TutorialType tutorial;
    private final PurchaseItem proEvent;
    private final String firebaseTypeFilter;
    private final String billingSku;
    private final int funcId;
    private final int opacityDefaultProgress;
    private final boolean useSoftLight;
    private final int resourceActivityData;

    /**
     * Argument order matters because neighbours share types: the three leading Strings, the two
     * Strings after proEvent, and the adjacent ints funcId and opacityDefaultProgress. A swapped
     * argument compiles without error and silently mislabels the function.
     */
    public StickerTypeBean(int id, String resource, String eventFirstUpperCase, String eventLowerCase,
                           TutorialType tutorial, PurchaseItem proEvent, String firebaseTypeFilter,
                           String billingSku, int funcId, int opacityDefaultProgress,
                           boolean useSoftLight, int resourceActivityData) {
        this.id = id;
        this.resource = resource;
        this.eventFirstUpperCase = eventFirstUpperCase;
        this.eventLowerCase = eventLowerCase;
        this.tutorial = tutorial;
        this.proEvent = proEvent;
        this.firebaseTypeFilter = firebaseTypeFilter;
        this.billingSku = billingSku;
        this.funcId = funcId;
        this.opacityDefaultProgress = opacityDefaultProgress;
        this.useSoftLight = useSoftLight;
        this.resourceActivityData = resourceActivityData;
    }

    public String getResource() {
        return resource;
    }

    /**
     * The two event-name spellings are kept exactly as passed; neither getter changes the case.
     */
    public String getEventFirstUpperCase() {
        return eventFirstUpperCase;
    }

    public String getEventLowerCase() {
        return eventLowerCase;
    }

    public TutorialType getTutorial() {
        return tutorial;
    }

    public PurchaseItem getProEvent() {
        return proEvent;
    }

    public String getFirebaseTypeFilter() {
        return firebaseTypeFilter;
    }

    public String getBillingSku() {
        return billingSku;
    }

    public int getOpacityDefaultProgress() {
        return opacityDefaultProgress;
    }

    public boolean isUseSoftLight() {
        return useSoftLight;
    }

    /**
     * Returned unchanged as the category index the resource screen opens with, not checked against
     * that screen's category count.
     */
    public int getResourceActivityData() {
        return resourceActivityData;
    }
}
