/*
 * Singleton that routes the app into editing features. The current activity is bound weakly, by
 * lifecycleObserver on resume or by bindActivity. A numeric function id and parameter are then
 * set, either directly or through a key looked up in EditHistory. After that the manager checks
 * the Pro lock and asks the bound BasicsActivity for read permission. It then opens a media picker
 * whose media type comes from the function id and the media filter. When a BaseEvent of type 2000
 * arrives, it opens CoreActivity. The id, parameter, name, collage item, multi-select flag and
 * filter are shared across these steps, which is why applyClick calls reset before a new entry.
 */
package com.welnolix.perfectme.manager;

import app.util2.DeviceTier;

import android.app.Activity;
import android.content.Intent;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import app.beauty2.EditFeature;
import app.media2.SkinFiles;
import app.tracking.HomepageTracker;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.CoreActivity;
import com.welnolix.perfectme.activity.alximageloader.SelectPhotoActivity;
import com.welnolix.perfectme.activity.edit.CollageActivity;
import com.welnolix.perfectme.helper.ProDialogHelper;
import com.welnolix.perfectme.bean.ClickParam;
import com.welnolix.perfectme.bean.CollegeBean;
import com.welnolix.perfectme.data.EditHistory;
import com.welnolix.perfectme.data.ProManager;
import com.welnolix.perfectme.data.ResourceManager;
import com.welnolix.perfectme.event.BaseEvent;
import com.welnolix.perfectme.helper.media.HelperBuilder;
import com.welnolix.perfectme.helper.media.MediaHelperFactory;
import com.welnolix.perfectme.helper.media.MediaTaskFactoryKt;
import com.welnolix.photo.model.MediaType;
import com.welnolix.video.activity.AllPhotoActivity;
import com.welnolix.video.activity.BasicsActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EnterEditManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile EnterEditManager instance;

    private int funcId;
    private String funcParam;
    private String funcName;
    /**
     * Holds the activity weakly so the singleton does not keep it alive. It starts empty, so get()
     * returns null and the entry methods return early until an activity is bound.
     */
    private WeakReference<Activity> activityRef = new WeakReference<>(null);
    /**
     * Passed to AllPhotoActivity on every launch; reset sets it back to true.
     */
    private boolean multiSelect = true;

    private CollegeBean.ItemBean collegeItem;
    /**
     * Bitmask: 1 means images, 2 means video, 3 means both. resolveMediaType ANDs it with the
     * per-function type.
     */
    private int mediaFilter = 3;
    // The theme a restored project was edited under.
    private String theme;

    private EnterEditManager() {
        // Registers the singleton so selectPhotoEvent receives BaseEvents on the main thread.
        EventBus.getDefault().register(this);
    }

    public static EnterEditManager getInstance() {
        if (instance == null) {
            synchronized (EnterEditManager.class) {
                if (instance == null) {
                    instance = new EnterEditManager();
                }
            }
        }
        return instance;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    // 1 = 仅图片，2 = 仅视频，3 = 图片和视频
    private MediaType resolveMediaType(int funcId) {
        // Ids 7, 12, 2 and 5 map to images only. So do 14, 53, 55 and the eleven ids in the last
        // inner group. Ids 26 and 54 map to video only. Id 31 allows both kinds only when the
        // device has enough memory. Every other id allows both.
        int baseType;
        switch (funcId) {
            case 7:
            case 12:
            case 2:
            case 5:
                baseType = 1;
                break;
            default:
                baseType = 3;
                switch (funcId) {
                    case 14:
                        baseType = 1;
                        break;
                    case 26:
                        baseType = 2;
                        break;
                    case 31:
                        baseType = DeviceTier.hasEnoughMemoryForTier() ? 3 : 1;
                        break;
                    case 54:
                        baseType = 2;
                        break;
                    case 53:
                    case 55:
                        baseType = 1;
                        break;
                    case 17:
                    case 18:
                    case 23:
                    case 22:
                    case 63:
                    case 62:
                    case 39:
                    case 38:
                    case 65:
                    case 69:
                    case 28:
                        baseType = 1;
                        break;
                }
        }
        // Example: function 31 on a low-memory device with filter 3 gives 1 & 3 = 1, which is
        // IMAGE. Function 26 with filter 2 gives 2, which is VIDEO.
        int masked = baseType & mediaFilter;
        if (masked == 1) {
            return MediaType.IMAGE;
        }
        // A result of 0 (for instance video-only function 26 with filter 1) or 3 falls through to
        // IMAGE_AND_VIDEO.
        return (masked != 2) ? MediaType.IMAGE_AND_VIDEO : MediaType.VIDEO;
    }

    private void setFuncId(int funcId) {
        this.funcId = funcId;
    }

    public void setFuncParam(String funcParam) {
        this.funcParam = funcParam;
    }

    public void setFuncName(String funcName) {
        this.funcName = funcName;
    }

    /**
     * Clears all state first, then applies resType as the filter (it is ignored when it has no
     * image or video bit). It enters through the key lookup without home-effect tracking.
     */
    public void applyClick(ClickParam param) {
        reset();
        setMediaFilter(param.resType);
        enterEditByKey(param.func, param.param, false);
    }

    public void openCoreActivity() {
        Activity activity = activityRef.get();
        // Skips when no activity is bound or the bound one is going away.
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) return;
        Intent intent = new Intent(activity, CoreActivity.class);
        // CLEAR_TOP reuses an existing CoreActivity in the task and drops the activities above it,
        // instead of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public void clearActivity(Activity activity) {
        // Unbinds only when the given activity is the bound one. An older activity being destroyed
        // after a newer one was bound therefore leaves the newer binding in place.
        if (activityRef.get() != activity) return;
        activityRef = new WeakReference<>(null);

    }

    public void resetMediaFilter() {
        mediaFilter = 3;
    }

    public void setMediaImageOnly() {
        mediaFilter = 1;
    }

    public void setMediaVideoOnly() {
        mediaFilter = 2;
    }

    public int getFuncId() {
        return funcId;
    }

    public String getFuncParam() {
        return funcParam;
    }

    public String getFuncName() {
        return funcName;
    }

    public Activity getActivity() {
        return activityRef.get();
    }

    public CollegeBean.ItemBean getCollegeItem() {
        return collegeItem;
    }

    public void setCollegeItem(CollegeBean.ItemBean collegeItem) {
        this.collegeItem = collegeItem;
    }

    public void finishSelection() {
        // Reached from selectPhotoEvent. It does nothing without a bound activity, so no tracking
        // is recorded either.
        if (activityRef.get() == null) return;
        HomepageTracker.getInstance().trackHomeEntry(funcId);
        openCoreActivity();
    }

    /**
     * Opens the picker with a caller-supplied helper builder. Unlike enterEdit, it skips the Pro
     * lock check, and the function id is stored only once the permission callback runs.
     */
    public void pickMediaTo(int funcId, HelperBuilder builder) {
        Activity activity = activityRef.get();
        if (!(activity instanceof BasicsActivity)) {
            return;
        }
        BasicsActivity basics = (BasicsActivity) activity;
        basics.checkReadPermission(() -> {
            setFuncId(funcId);
            MediaType mediaType = resolveMediaType(this.funcId);
            AllPhotoActivity.launch(activity, multiSelect, this.funcId, mediaType, builder);
            HomepageTracker.getInstance().trackHomeEntry(funcId);
        });
    }

    /**
     * Order matters. A bound activity is required, and a locked Pro feature stops the flow before
     * any state changes. The id and parameter must be stored before launchPhotoPicker, because its
     * permission callback reads the fields at the moment it runs.
     */
    public void enterEdit(int funcId, String funcParam, boolean fromHome) {
        if (activityRef.get() == null) {
            return;
        }
        if (checkProLock(funcId)) {
            // 准备展示Pro锁了，就不要再继续了
            return;
        }
        setFuncId(funcId);
        setFuncParam(funcParam);
        launchPhotoPicker();
        if (fromHome) {
            HomepageTracker.getInstance().trackEffect(funcId);
        }
    }

    private void launchPhotoPicker() {
        Activity activity = activityRef.get();
        if (!(activity instanceof BasicsActivity)) {
            return;
        }
        BasicsActivity basics = (BasicsActivity) activity;
        basics.checkReadPermission(() -> {
            // Id 14 goes to SelectPhotoActivity with request code 20 instead of the media picker,
            // and it skips the remote config fetch.
            if (funcId == 14) {
                Intent intent = new Intent(activity, SelectPhotoActivity.class);
                intent.putExtra("func_param", funcParam);
                activity.startActivityForResult(intent, 20);
                return;
            }
            MediaType mediaType = resolveMediaType(funcId);
            if (funcId == 70) {
                AllPhotoActivity.launch(activity, multiSelect, funcId, mediaType,
                        MediaTaskFactoryKt.createImageTask(funcParam));
            } else if (funcId == 67) {
                AllPhotoActivity.launch(activity, multiSelect, funcId, mediaType,
                        MediaTaskFactoryKt.createVideoTask(funcParam));
            } else if (funcId == 65 || funcId == 68 || funcId == 72 || funcId == 73) {
                // The id is copied into a local so the helper factory gets the id in effect at
                // launch, not whatever the field holds when the album activity calls back.
                int mode = funcId;
                AllPhotoActivity.launch(activity, multiSelect, funcId, mediaType,
                        album -> new MediaHelperFactory(mode).createHelper((BasicsActivity) album));
            } else {
                AllPhotoActivity.launch(activity, multiSelect, funcId, mediaType);
            }
            // Runs after every picker launch, but not on the id-14 path, which returns earlier.
            ResourceManager.getInstance().fetchRemoteConfig();
        });
    }

    // 跳转指定名字的编辑界面
    public void enterEditByName(String funcName, String funcParam) {
        enterEditByKey(funcName, funcParam, true);
    }

    public void enterEditByKey(String key, String param, boolean fromHome) {
        // An unknown key has no tool id and becomes 0, which opens the default picker showing both
        // images and video.
        Integer func = EditHistory.getInstance().getToolId(key);
        enterEdit(func == null ? 0 : func, param, fromHome);
    }

    /**
     * Returns true only when the Pro lock is enabled and the feature for id 23, 2, or 5/62 is not
     * unlocked. In that case it shows the matching dialog. Every other id passes.
     */
    private boolean checkProLock(int funcId) {
        if (!ProDialogHelper.isProLockEnabled()) {
            return false;
        }
        if (funcId == 23 && !ProManager.canUseFeature("com.welnolix.perfectme.skin")) {
            showProDialog(
                    R.drawable.icon_makeup_pro, R.string.pro_unblock_features_title,
                    R.string.pro_unblock_features_msg, EditFeature.SKIN.getName(),
                    "美妆笔",
                    R.string.pro_unblock_features_cosmetics
            );
            return true;
        }
        if (funcId == 2 && !ProManager.canUseFeature("com.welnolix.perfectme.abs")) {
            showProDialog(
                    R.drawable.icon_abs_pro, R.string.pro_not_detected, R.string.detect_body_feature_msg,
                    EditFeature.ABS.getName(), "马甲线",
                    R.string.body_unblock_features_msg
            );
            return true;
        }
        if ((funcId == 5 || funcId == 62) && !ProManager.canUseFeature("com.welnolix.perfectme.tattoos")) {
            showProDialog(
                    R.drawable.icon_tattoo_pro, R.string.pro_unblock_features_title, R.string.pro_unblock_tattoo_msg,
                    EditFeature.TATTOOS.getName(), "纹身",
                    R.string.pro_unblock_features_tattoo
            );
            return true;
        }
        return false;
    }

    private void showProDialog(
            int iconRes, int titleRes, int messageRes,
            String feature, String featureName, int actionRes
    ) {
        // Without a bound activity no dialog appears, although checkProLock still reports the lock
        // and stops the entry.
        Activity activity = activityRef.get();
        if (activity == null) return;
        ProDialogHelper.showProDialog(
                activity, iconRes, titleRes, messageRes, featureName, actionRes
        );
    }

    public void bindActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public void reset() {
        // -1 marks that no function is selected. The skin files and the tracker type are cleared
        // along with the fields.
        funcId = -1;
        funcParam = null;
        funcName = null;
        collegeItem = null;
        multiSelect = true;
        mediaFilter = 3;
        SkinFiles.clearSkin();
        HomepageTracker.getInstance().setType(-1);
    }

    public void setFunc(int funcId, String funcParam) {
        setFuncId(funcId);
        setFuncParam(funcParam);
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setMediaFilter(int mediaFilter) {
        // 只要有图或者视频，就使用当前的
        if ((mediaFilter & 3) != 0) {
            this.mediaFilter = mediaFilter;
        }
    }

    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    public void openCollage(ArrayList photos, String param) {
        if (activityRef.get() == null) return;
        Intent intent = new Intent(activityRef.get(), CollageActivity.class);
        // The list goes into the intent as a Serializable extra.
        intent.putExtra("photos", photos);
        intent.putExtra("func_param", param);
        activityRef.get().startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void selectPhotoEvent(BaseEvent event) {
        // Only event type 2000 continues to the editor; other BaseEvents are ignored.
        if (event.getEventType() == 2000) {
            finishSelection();
        }
    }

    public void openEditor(int funcId, String param) {
        // Sets the function and opens the editor directly, with no Pro check, permission request
        // or picker.
        setFuncId(funcId);
        setFuncParam(param);
        openCoreActivity();
    }

    /**
     * Binds whichever Activity owner resumes, so the most recently resumed activity becomes the
     * target for later launches.
     */
    public final LifecycleObserver lifecycleObserver = new DefaultLifecycleObserver() {
        @Override
        public void onResume(LifecycleOwner owner) {
            if (owner instanceof Activity) {
                bindActivity((Activity) owner);
            }
        }
    };
}
