/*
 * Keeps editor state in two places. One shared instance carries in-memory flags for editing tools,
 * the current face mode, whether the editor came from a collage and whether slim adjust was
 * clicked; these reset when the process ends. The remaining methods read and write the private
 * preference file perfectMeData, storing tip flags and the chosen gallery path and name so they
 * survive restarts. Each reader and its update method must use the same file name and key.
 */
package com.welnolix.perfectme.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.welnolix.perfectme.MyApplication;

public class ConfigUtils {

    /**
     * Intended values for faceMode; setFaceMode does not check that its argument is one of these
     * four.
     */
    public static final int FACE_SIZE = 0;
    public static final int FACE_WIDTH = 1;
    public static final int FACE_HEIGHT = 2;
    public static final int FACE_BRIGHTEN = 3;

    private static final ConfigUtils ourInstance = new ConfigUtils();
    public static ConfigUtils getInstance() {
        return ourInstance;
    }

    /**
     * Each flag starts false and changes only through its setter.
     */
    private boolean isEditLipsSize;
    private boolean isEditLipsWidth;
    private boolean isEditLipsHeight;
    private boolean isEditLipsBrighten;
    private boolean isEditNoseSize;
    private boolean isEditNoseWidth;
    private boolean isEditNoseHeight;
    private boolean isEditEyesSize;
    private boolean isEditEyesWidth;
    private boolean isEditEyesHeight;
    private boolean isEditSmooth;
    private boolean isEditCleanser;
    private boolean isEditFace;
    private boolean isFaceSticker;

    /**
     * Starts at FACE_SIZE.
     */
    private int faceMode      = 0 ;

    private boolean fromCollage;

    private boolean clickSlimAdjust;


    private ConfigUtils() {

    }

    public boolean isEditLipsSize() {
        return isEditLipsSize;
    }

    public void setEditLipsSize(boolean editLipsSize) {
        isEditLipsSize = editLipsSize;
    }

    public boolean isEditLipsWidth() {
        return isEditLipsWidth;
    }

    public void setEditLipsWidth(boolean editLipsWidth) {
        isEditLipsWidth = editLipsWidth;
    }

    public boolean isEditLipsHeight() {
        return isEditLipsHeight;
    }

    public void setEditLipsHeight(boolean editLipsHeight) {
        isEditLipsHeight = editLipsHeight;
    }

    public boolean isEditLipsBrighten() {
        return isEditLipsBrighten;
    }

    public void setEditLipsBrighten(boolean editLipsBrighten) {
        isEditLipsBrighten = editLipsBrighten;
    }

    public boolean isEditNoseSize() {
        return isEditNoseSize;
    }

    public void setEditNoseSize(boolean editNoseSize) {
        isEditNoseSize = editNoseSize;
    }

    public boolean isEditNoseWidth() {
        return isEditNoseWidth;
    }

    public void setEditNoseWidth(boolean editNoseWidth) {
        isEditNoseWidth = editNoseWidth;
    }

    public boolean isEditNoseHeight() {
        return isEditNoseHeight;
    }

    public void setEditNoseHeight(boolean editNoseHeight) {
        isEditNoseHeight = editNoseHeight;
    }

    public boolean isEditEyesSize() {
        return isEditEyesSize;
    }

    public void setEditEyesSize(boolean editEyesSize) {
        isEditEyesSize = editEyesSize;
    }

    public boolean isEditEyesWidth() {
        return isEditEyesWidth;
    }

    public void setEditEyesWidth(boolean editEyesWidth) {
        isEditEyesWidth = editEyesWidth;
    }

    public boolean isEditEyesHeight() {
        return isEditEyesHeight;
    }

    public void setEditEyesHeight(boolean editEyesHeight) {
        isEditEyesHeight = editEyesHeight;
    }

    public boolean isEditSmooth() {
        return isEditSmooth;
    }

    public void setEditSmooth(boolean editSmooth) {
        isEditSmooth = editSmooth;
    }

    public boolean isEditCleanser() {
        return isEditCleanser;
    }

    public void setEditCleanser(boolean editCleanser) {
        isEditCleanser = editCleanser;
    }

    public boolean isEditFace() {
        return isEditFace;
    }

    public void setEditFace(boolean editFace) {
        isEditFace = editFace;
    }

    public boolean isFaceSticker() {
        return isFaceSticker;
    }

    public void setFaceSticker(boolean faceSticker) {
        isFaceSticker = faceSticker;
    }

    public int getFaceMode() {
        return faceMode;
    }

    public void setFaceMode(int faceMode) {
        this.faceMode = faceMode;
    }

    public boolean isFromCollage() {
        return fromCollage;
    }

    public void setFromCollage(boolean fromCollage) {
        this.fromCollage = fromCollage;
    }

    public boolean isClickSlimAdjust() {
        return clickSlimAdjust;
    }

    public void setClickSlimAdjust(boolean clickSlimAdjust) {
        this.clickSlimAdjust = clickSlimAdjust;
    }

    //获取是否第一次进入瘦脸功能
    public boolean showSlimTip(Context context){
        // An unset key reads as false, so callers see false until updateShowSlimTipState has
        // stored a value.
        SharedPreferences sharedPreferences = context.getSharedPreferences("perfectMeData" , Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("showSlimTip", false);
    }

    //保存是否第一次进入瘦脸功能
    public void updateShowSlimTipState(Context context, boolean showSlimTip){
        SharedPreferences.Editor editor = context.getSharedPreferences("perfectMeData", Context.MODE_PRIVATE).edit();
        editor.putBoolean("showSlimTip", showSlimTip);
        // apply writes to disk in the background, but later reads through getSharedPreferences
        // already see the new value.
        editor.apply();
    }

    //获取是否第一次进入美颜
    public boolean showFaceTip(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("perfectMeData" , Context.MODE_PRIVATE);
        // Defaults to false when never stored, like the slim tip flag.
        return sharedPreferences.getBoolean("showFaceTip", false);
    }

    //保存是否第一次进入美颜
    public void updateShowFaceTipState(Context context, boolean showFaceTip){
        SharedPreferences.Editor editor = context.getSharedPreferences("perfectMeData", Context.MODE_PRIVATE).edit();
        editor.putBoolean("showFaceTip", showFaceTip);
        editor.apply();
    }

    //获取是否第一次进入评分引导界面
    public boolean showRateTip(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("perfectMeData" , Context.MODE_PRIVATE);
        // Also defaults to false when never stored.
        return sharedPreferences.getBoolean("showRateTip", false);
    }

    //保存是否第一次进入评分引导界面
    public void updateShowRateTipState(Context context,boolean showFaceTip){
        SharedPreferences.Editor editor = context.getSharedPreferences("perfectMeData", Context.MODE_PRIVATE).edit();
        // The value is stored under the showRateTip key whatever the parameter is named.
        editor.putBoolean("showRateTip",showFaceTip);
        editor.apply();
    }

    //获取相册路径
    public String getGalleryPath(){
        // Uses the application context instead of a parameter, so MyApplication.appContext must be
        // set before this is called.
        SharedPreferences sharedPreferences = MyApplication.appContext.getSharedPreferences("perfectMeData", Context.MODE_PRIVATE);
        // Without a stored path, falls back to the Camera folder under the public DCIM directory,
        // which matches the default name in getGalleryName.
        return sharedPreferences.getString("galleryPath", android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM) + "/Camera");
    }

    //更新相册路径
    public void updateGalleryPath(Context context,String path){
        // Path and name are stored under separate keys, so callers should update both to keep them
        // consistent.
        SharedPreferences.Editor editor = context.getSharedPreferences("perfectMeData", Context.MODE_PRIVATE).edit();
        editor.putString("galleryPath", path);
        editor.apply();
    }

    //获取相册名称
    public String getGalleryName(){
        SharedPreferences sharedPreferences = MyApplication.appContext.getSharedPreferences("perfectMeData", Context.MODE_PRIVATE);
        // Defaults to Camera when no name was stored.
        return sharedPreferences.getString("galleryName", "Camera");
    }

    //更新相册名称
    public void updateGalleryName(Context context,String name){
        SharedPreferences.Editor editor = context.getSharedPreferences("perfectMeData", Context.MODE_PRIVATE).edit();
        editor.putString("galleryName", name);
        editor.apply();
    }
}
