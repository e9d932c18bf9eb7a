/*
 * Extends a collage template with a name, group, file path and check state. Frames added through
 * addItem, addBottomFrame or addTopFrame all go to the parent's frame list in call order, and
 * addItem and addTopFrame also record them in their own lists. Names are matched by comparing file
 * base names, and paths resolve against a managed directory.
 */
package com.welnolix.perfectme.data;

import android.text.TextUtils;

import app.shape2.Shape;
import app.storage2.DirectoryManager;
import app.util6.ModelPaths;

import java.io.File;
import java.util.ArrayList;

public class CollectItem extends CollageTemplate {

    public String name;
    public String groupName;
    public String filter = "All";
    public String path;
    public boolean local;
    /**
     * Raw list filled only by addItem, alongside the parent's frames.
     */
    public ArrayList items = new ArrayList();
    public boolean checked;
    public boolean isNone;
    /**
     * Frames drawn over the poster background; they are also in frames, after the bottom ones.
     */
    public ArrayList<Shape> topFrames = new ArrayList<>();

    /**
     * Builds the "None" placeholder entry through the no-argument constructor, flagged by isNone.
     */
    public static CollectItem createDefault() {
        CollectItem item = new CollectItem();
        item.isNone = true;
        item.path = "None";
        return item;
    }

    public CollectItem(int id, String name, String path, boolean local) {
        super(id, name, local);
        this.path = path;
        this.local = local;
    }

    /**
     * Keeps the file name up to its first dot: "/a/photo.v2.png" gives "photo", and ".hidden"
     * gives an empty string.
     */
    public static String getBaseName(String s){
        String name = new File(s).getName();
        name = name.split("\\.")[0];
        return name;
    }

    public static String resolvePath(String fileName){
        return DirectoryManager.getChildFile(ModelPaths.getFileName(fileName)).getAbsolutePath();
    }

    public void addItem(Shape shape) {
        super.addFrame(shape);
        items.add(shape);
    }

    /**
     * Matches on base names only, so "x/a.png" and "a.jpg" match; an empty path or name never
     * matches.
     */
    public boolean matchesName(String name){
        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(name)) {
            String base = getBaseName(path);
            String target = getBaseName(name);
            return TextUtils.equals(base, target);
        }
        return false;
    }

    public void addBottomFrame(Shape frame) {
        super.addFrame(frame);
    }

    /**
     * Top frames are added to the parent's frames after any bottom frames already added, and are
     * also tracked in topFrames.
     */
    public void addTopFrame(Shape frame) {
        super.addFrame(frame);
        topFrames.add(frame);
    }

    public String getGroupName() {
        return groupName;
    }

    /**
     * Resolves the stored path's file name inside the managed directory rather than using path as
     * given.
     */
    public String getAbsolutePath2() {
        return resolvePath(path);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public CollectItem() {
    }
}
