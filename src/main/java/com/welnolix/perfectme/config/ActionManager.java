package com.welnolix.perfectme.config;

import android.app.Activity;

import app.navigation.ActionRouter;

import com.welnolix.perfectme.bean.CollegeBean;
import com.welnolix.perfectme.data.CollegeDataManager;
import com.welnolix.perfectme.manager.EnterEditManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes the action keys of the home screen, the save pages and the tutorials. Keys are resolved
 * by ActionRouter; the screen, function id and param of the entry are kept by EnterEditManager, so
 * both names lead to the same state.
 */
public class ActionManager {

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final ActionManager instance = new ActionManager();

    private boolean pending;

    private ActionManager() {
    }

    public static ActionManager getInstance() {
        return instance;
    }

    private EnterEditManager edit() {
        return EnterEditManager.getInstance();
    }

    // The screen that actions start from.

    public void attach(Activity activity) {
        edit().bindActivity(activity);
    }

    public void register(Activity activity) {
        attach(activity);
    }

    public void resume(Activity activity) {
        attach(activity);
    }

    public void detach(Activity activity) {
        edit().clearActivity(activity);
    }

    // State of the current entry.

    public void clear() {
        // Unlike reset(), this leaves the pending flag as it is.
        edit().reset();
    }

    public void reset() {
        pending = false;
        edit().reset();
    }

    public int getFuncId() {
        return edit().getFuncId();
    }

    public String getFuncParam() {
        return edit().getFuncParam();
    }

    public int getFunction() {
        return getFuncId();
    }

    public String getFunctionParam() {
        return getFuncParam();
    }

    public int getCurrentType() {
        return getFuncId();
    }

    public CollegeBean.ItemBean getCollegeItem() {
        return edit().getCollegeItem();
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public boolean hasPendingAction() {
        return pending;
    }

    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        edit().onPermissionResult(requestCode, permissions, grantResults);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        onPermissionResult(requestCode, permissions, grantResults);
    }

    // Actions.

    /**
     * Home keys: those ActionRouter knows (pro, themes, AI pages, camera, edit tools) go through it;
     * any other key, null included, enters the editor through the album as function 0.
     */
    public void trigger(String key, String param) {
        startAction(key, param, true);
    }

    public void startAction(String key, String param, boolean fromHome) {
        Activity activity = edit().getActivity();
        // Router keys need a bound activity. With none bound, every key, router ones included,
        // goes to enterEditByKey.
        if (activity != null && ActionRouter.hasActionNoExtra(null, key, param)) {
            ActionRouter.performSimpleAction(activity, null, key, param);
            return;
        }
        edit().enterEditByKey(key, param, fromHome);
    }

    public void startAction(int funcId, String param) {
        // Entries by function id default to fromHome false, while trigger passes true.
        startAction(funcId, param, false);
    }

    public void startAction(int funcId, String param, boolean fromHome) {
        edit().enterEdit(funcId, param, fromHome);
    }

    public void performAction(String key, String param, boolean fromHome) {
        startAction(key, param, fromHome);
    }

    public void performAction(int funcId, String param, boolean fromHome) {
        startAction(funcId, param, fromHome);
    }

    /** The photos picked for a collage open the collage screen. */
    public void handleSelectedPaths(List<String> paths, String funcParam) {
        // Copied so later changes to the caller's list do not reach the collage. A null list
        // throws NullPointerException here.
        edit().openCollage(new ArrayList<>(paths), funcParam);
    }

    /**
     * Replays a finished tutorial: its item is kept for CoreActivity, which opens the tool.
     */
    public void openTutorial(String tutorialType) {
        CollegeBean.ItemBean found = null;
        for (CollegeBean college : CollegeDataManager.getInstance().getColleges()) {
            for (CollegeBean.ItemBean item : college.getItemBeanList()) {
                // There is no break, so when several items share the type the last one wins.
                // RESHAPE is listed twice in the pro tools section, and the face-video entry is
                // the one picked. A null tutorialType matches nothing.
                if (item.getTutorialType() != null && item.getTutorialType().equals(tutorialType)) {
                    found = item;
                }
            }
        }
        // Stored even when null, which replaces any item kept by an earlier call.
        edit().setCollegeItem(found);
        edit().openCoreActivity();
    }
}
