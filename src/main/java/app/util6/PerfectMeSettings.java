/*
 * Holds app-wide flags, a last path and a gallery folder in memory on one shared instance; callers
 * set them, and they start as false or null on each process start. Two methods also write a
 * gallery name and a gallery path into the private SharedPreferences file "perfectMeData". Those
 * writes use apply, so each value is in memory at once and reaches disk in the background.
 */
package app.util6;

import android.content.Context;
import android.content.SharedPreferences;

public class PerfectMeSettings {
    /**
     * Held only in memory and null until setLastPath is called.
     */
    private String lastPath;
    private boolean showAd;
    private boolean showGuide;
    private boolean showRate;
    private boolean showTip;
    private boolean showMenu;
    private boolean showFilter;
    private boolean showVip;
    private boolean galleryReady;
    private boolean storagePermitted;
    private boolean cameraReady;
    private PerfectMeSettings(){}
    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares the same fields.
     */
    private static final PerfectMeSettings instance=new PerfectMeSettings();
    public static PerfectMeSettings getInstance(){
        return instance;
    }
    public String getLastPath() {
        return lastPath;
    }

    public boolean isShowFilter() {
        return showFilter;
    }

    public boolean isShowAd() {
        return showAd;
    }

    public boolean isShowGuide() {
        return showGuide;
    }

    public boolean isShowVip() {
        return showVip;
    }

    public void setShowAd(boolean showAd) {
        this.showAd = showAd;
    }

    public void setShowRate(boolean showRate) {
        this.showRate = showRate;
    }

    public void setShowTip(boolean showTip) {
        this.showTip = showTip;
    }

    public void setShowGuide(boolean showGuide) {
        this.showGuide = showGuide;
    }

    public void setLastPath(String lastPath) {
        this.lastPath = lastPath;
    }

    public void setShowMenu(boolean showMenu) {
        this.showMenu = showMenu;
    }

    public boolean isGalleryReady() {
        return galleryReady;
    }

    public void setGalleryReady(boolean galleryReady) {
        this.galleryReady = galleryReady;
    }

    public boolean isStoragePermitted() {
        return storagePermitted;
    }

    public void setStoragePermitted(boolean storagePermitted) {
        this.storagePermitted = storagePermitted;
    }

    public boolean isCameraReady() {
        return cameraReady;
    }

    public void setCameraReady(boolean cameraReady) {
        this.cameraReady = cameraReady;
    }

    public void saveGalleryName(Context context,String name){
        // apply makes the value visible to later reads in this process at once and writes the file
        // in the background.
        context.getSharedPreferences("perfectMeData", Context.MODE_PRIVATE).edit().putString("galleryName", name).apply();
    }

    public void saveGalleryPath(Context context,String path){
        // Uses the same file and mode as saveGalleryName, so both keys share one preferences file;
        // a null path removes the key.
        SharedPreferences.Editor edit = context.getSharedPreferences("perfectMeData", Context.MODE_PRIVATE).edit();

        edit.putString("galleryPath", path);
        edit.apply();
    }

    private boolean continueClicked;

    /**
     * A second group of in-memory fields, which also default to null or false until a setter runs.
     */
    private String galleryFolder;
    private boolean hdEnabled;
    private boolean saveEnabled;
    private boolean watermarkEnabled;

    public boolean isHdEnabled() {
        return hdEnabled;
    }

    public void setHdEnabled(boolean hdEnabled) {
        this.hdEnabled = hdEnabled;
    }

    public boolean isSaveEnabled() {
        return saveEnabled;
    }

    public void setSaveEnabled(boolean saveEnabled) {
        this.saveEnabled = saveEnabled;
    }

    public boolean isWatermarkEnabled() {
        return watermarkEnabled;
    }

    public String getGalleryFolder() {
        return galleryFolder;
    }

    public void setGalleryFolder(String galleryFolder) {
        this.galleryFolder = galleryFolder;
    }

    public void setContinueClicked(boolean continueClicked) {
        this.continueClicked = continueClicked;
    }
}
