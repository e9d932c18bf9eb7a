/*
 * Loads quick-magic entries from a JSON config on a worker thread. It keeps those whose condition
 * and action check out and whose date rules allow showing, starts downloads of their assets, and
 * orders them by show type and festival flag. findFirstEligible then picks the first entry whose
 * type has not been marked shown this session, whose files exist locally and whose pop condition
 * holds. Shown types live only in the in-memory flags, while pop dates persist in preferences
 * keyed by entry id. runWhenReady defers work until a refresh ends, and the report methods log
 * events tagged with pageName.
 */
package com.welnolix.perfectme.manager;

import android.text.TextUtils;

import com.welnolix.perfectme.bean.QuickMagicBean;
import com.welnolix.video.download.DownloadManager;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import analytics.events.EventLogger;
import app.navigation.ActionRouter;
import app.storage2.DirectoryManager;
import util.date.DateFormatUtils;
import app.util2.ConfigHelper;
import app.util6.ConditionParser;
import app.util6.FileUtils;
import app.util6.GroupSorter;
import app.util6.PreferenceStore;
import app.util6.ThreadUtil;

public class QuickMagicManager {

    /**
     * Bit value 1 marks a normal entry type as shown and 4 a festival type; only markShown changes
     * it, and only by setting bits.
     */
    private int flags;
    /**
     * Null before the first refresh that finds an entry and after reset; a refresh that finds
     * nothing leaves it unchanged.
     */
    private List quickMagicList;

    /**
     * Set at the end of any refresh that read a list, even one with no eligible entries.
     */
    private boolean loaded;

    /**
     * Only one deferred callback is kept; a second runWhenReady call before loading replaces the
     * first.
     */
    private Runnable pendingCallback;
    public String pageName;

    private QuickMagicManager() {
    }

    private static QuickMagicManager instance;

    public static QuickMagicManager getInstance() {
        if (instance == null) {
            synchronized (QuickMagicManager.class) {
                if (instance == null) {
                    instance = new QuickMagicManager();
                }
            }
        }
        return instance;
    }

    private boolean isReturningUser() {
        // Defaults to 1 when no count was stored, so a first launch does not count as returning.
        int count = PreferenceStore.prefs.getInt("open_app_count", 1);
        return count > 1;
    }

    private List loadQuickMagicList() {
        return FileUtils.readJsonOrFallback(
                "quick_magic_config.json",
                "config/quick_magic_config.json",
                new TypeReference<List<QuickMagicBean>>() {
                }
        );
    }

    private void ensureLoaded() {
        // 5 is 1 | 4, so a refresh runs while either type bit is unset; for example flags 1 gives
        // 1 & 5 = 1, not 5, so it refreshes, while flags 5 skips it.
        if ((flags & 5) != 5) {
            refresh();
        }
    }

    private List sortByPriority(List list) {
        // Hands GroupSorter.groupBy the list and the two key extractors from buildFilters, which
        // set the order.
        return GroupSorter.groupBy(list, buildFilters());
    }

    public static String getMediaTypeName(QuickMagicBean bean) {
        // The returned name is the action type ActionRouter is asked about in refresh.
        switch (bean.mediaType) {
            case 2:
                return "Image";
            case 1:
                return "Video";
        }
        return "Media";
    }

    private boolean isNotShownYet(QuickMagicBean bean) {
        int flag = getTypeFlag(bean);
        // A festival entry has flag 4, so with flags 1 the check gives 1 & 4 = 0, not 4, and the
        // entry still counts as not shown.
        return (flags & flag) != flag;
    }

    public static void runWhenReady(Runnable runnable) {
        // If loading is done, the runnable runs at once on the caller's thread; otherwise refresh
        // posts it to the main thread later.
        if (getInstance().loaded) {
            runnable.run();
        } else {
            getInstance().pendingCallback = runnable;
        }
    }

    /**
     * Walks the sorted list, so the first entry in sort order that passes all three checks wins;
     * returns null when none pass or nothing has loaded.
     */
    public QuickMagicBean findFirstEligible() {
        if (quickMagicList == null) {
            return null;
        }
        for (QuickMagicBean bean : (List<QuickMagicBean>) quickMagicList) {
            if (!isNotShownYet(bean)) {
                continue;
            }
            if (!hasSatisfiedAssets(bean)) {
                continue;
            }
            if (!isPopConditionMet(bean)) {
                continue;
            }
            return bean;
        }
        return null;
    }

    private boolean isPopConditionMet(QuickMagicBean bean) {
        return ConditionParser.evaluate(bean.popCondition);
    }

    private boolean hasSatisfiedAssets(QuickMagicBean bean) {
        // An entry naming neither file passes; one naming a file needs it on disk.
        return isVideoReady(bean) && isImageReady(bean);
    }

    private boolean isImageReady(QuickMagicBean bean) {
        if (TextUtils.isEmpty(bean.getSatisfiedImgName())) {
            return true;
        }
        File out = new File(getLocalImagePath(bean.getSatisfiedImgName()));
        return out.exists();
    }

    private boolean isVideoReady(QuickMagicBean bean) {
        if (TextUtils.isEmpty(bean.getSatisfiedVideoName())) {
            return true;
        }
        File out = new File(getLocalVideoPath(bean.getSatisfiedVideoName()));
        return out.exists();
    }

    private void prepareAssets(QuickMagicBean bean) {
        // Downloads start during refresh, so an entry can sit in the list yet be skipped by
        // findFirstEligible until its files arrive.
        downloadVideoIfMissing(bean);
        downloadImageIfMissing(bean);
    }

    private void downloadImageIfMissing(QuickMagicBean bean) {
        if (!isImageReady(bean)) {
            File out = new File(getLocalImagePath(bean.getSatisfiedImgName()));
            // No listener is passed, so completion is only seen later through the file-exists
            // checks.
            DownloadManager.getInstance().download("", getImagePushUrl(bean.getSatisfiedImgName()),
                    out, null);
        }
    }

    private void downloadVideoIfMissing(QuickMagicBean bean) {
        if (!isVideoReady(bean)) {
            File out = new File(getLocalVideoPath(bean.getSatisfiedVideoName()));
            DownloadManager.getInstance().download("", getVideoPushUrl(bean.getSatisfiedVideoName()), out, null);
        }
    }

    public void refresh() {
        ThreadUtil.runOnWorker(() -> {
            List list = loadQuickMagicList();
            if (list == null) {
                return;
            }

            List eligible = new ArrayList();
            // isInPopWindow compares dates as strings against this formatted value.
            String today = DateFormatUtils.formatCurrentDate();

            for (QuickMagicBean bean : (List<QuickMagicBean>) list) {
                // Dropped when its condition expression fails or no action is registered for its
                // media type name, func and param.
                if (!ConditionParser.evaluate(bean.condition)) {
                    continue;
                }

                if (!ActionRouter.hasActionNoExtra(getMediaTypeName(bean), bean.func, bean.param)) {
                    continue;
                }

                bean.showByType = 3;
                // Undated entries (type 3) need no recorded pop; dated ones become 1 inside the
                // pop window, or 2 inside the show window with no recorded pop, and anything else
                // is skipped.
                if (bean.belongNoneDate()) {
                    if (!hasNeverPopped(bean)) {
                        continue;
                    }
                    bean.showByType = 3;
                } else if (isInPopWindow(bean, today)) {
                    bean.showByType = 1;
                } else if (isInShowWindowNotShown(bean, today)) {
                    bean.showByType = 2;
                } else {
                    continue;
                }

                eligible.add(bean);
                prepareAssets(bean);
            }

            if (!eligible.isEmpty()) {
                // An empty result keeps the previous list instead of clearing it.
                quickMagicList = sortByPriority(eligible);
            }
            loaded = true;
            // Posted to the main thread and cleared, so each registered callback runs once.
            if (pendingCallback != null) {
                ThreadUtil.runOnMain(pendingCallback);
                pendingCallback = null;
            }
        });
    }

    private List buildFilters() {
        List list = new ArrayList();
        // First key ranks by show type: pop window 3, show window 2, undated 1, anything else 0.
        list.add((GroupSorter.KeyExtractor) obj -> {
            QuickMagicBean bean = (QuickMagicBean) obj;
            switch (bean.showByType) {
                case 1:
                    return 3;
                case 2:
                    return 2;
                case 3:
                    return 1;
                default:
                    return 0;
            }
        });
        // Second key: festival entries 1, others 0.
        list.add((GroupSorter.KeyExtractor) obj -> {
            QuickMagicBean bean = (QuickMagicBean) obj;
            return bean.isFestival ? 1 : 0;
        });
        return list;
    }

    private int getTypeFlag(QuickMagicBean bean) {
        // These are the two bits ensureLoaded tests against 5.
        return bean.isFestival ? 1 << 2 : 1;
    }

    private String getPopDate(QuickMagicBean bean) {
        // An empty string means no pop date was ever saved for this id.
        return PreferenceStore.prefs.getString(getPopDateKey(bean), "");
    }

    public static String getLocalImagePath(String name) {
        return DirectoryManager.getChildFile(getImagePushPath(name)).getAbsolutePath();
    }

    public static String getLocalVideoPath(String name) {
        return DirectoryManager.getChildFile(getVideoPushPath(name)).getAbsolutePath();
    }

    private String getPopDateKey(QuickMagicBean bean) {
        return "quick_magic_pop_date_" + bean.id;
    }

    public static String getImagePushPath(String name) {
        return "img/push/" + name;
    }

    public static String getImagePushUrl(String name) {
        // ConfigHelper turns the relative push path into the download address, and the same
        // relative path names the local copy under DirectoryManager.
        return ConfigHelper.resolveText(getImagePushPath(name));
    }

    public static String getVideoPushPath(String name) {
        return "video/push/" + name;
    }

    public static String getVideoPushUrl(String name) {
        return ConfigHelper.resolveText(getVideoPushPath(name));
    }

    public void clearPageName() {
        this.pageName = null;
    }

    public void reset() {
        // Drops the list, then refreshes only if a type bit is still unset; once both are set the
        // list stays null and isAvailable returns false.
        quickMagicList = null;
        ensureLoaded();
    }

    public void savePopDate(QuickMagicBean bean, String date) {
        // Stored under the per-id key read by hasNeverPopped, isInPopWindow and
        // isInShowWindowNotShown.
        PreferenceStore.prefsEditor.putString(getPopDateKey(bean), date).apply();
    }

    public void reportTry() {
        // Nothing is logged while pageName is null or empty; the event name joins a fixed prefix,
        // the page name and the action suffix, as in the other report methods.
        if (!TextUtils.isEmpty(pageName)) {
            EventLogger.logResourceKeyValue("升级_" + pageName + "_try", "otherpages");
        }
    }

    public void reportDone() {
        if (!TextUtils.isEmpty(pageName)) {
            EventLogger.logResourceKeyValue("升级_" + pageName + "_done", "otherpages");
        }
    }

    public void reportEdit() {
        if (!TextUtils.isEmpty(pageName)) {
            EventLogger.logResourceKeyValue("升级_" + pageName + "_edit", "otherpages");
        }
    }

    public void reportPop() {
        if (!TextUtils.isEmpty(pageName)) {
            EventLogger.logResourceKeyValue("升级_" + pageName + "_pop", "otherpages");
        }
    }

    public void reportSave() {
        if (!TextUtils.isEmpty(pageName)) {
            EventLogger.logResourceKeyValue("升级_" + pageName + "_save", "otherpages");
        }
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void markShown(QuickMagicBean bean) {
        // Bits only accumulate; once both are set, ensureLoaded never refreshes again.
        this.flags |= getTypeFlag(bean);
    }

    public boolean isAvailable() {
        return isAvailableForced(false);
    }

    public boolean isAvailableForced(boolean forced) {
        // Needs a non-empty list, a returning user unless forced, and an entry that passes
        // findFirstEligible, checked left to right with short-circuiting.
        return quickMagicList != null &&
                !quickMagicList.isEmpty() &&
                (forced || isReturningUser()) &&
                findFirstEligible() != null;
    }

    public boolean isOldVersion(int version) {
        // isOldVersion and isNewVersion split at the same value, so exactly one of them is true
        // for any version.
        return version <= 352;
    }

    public boolean isNewVersion(int version) {
        return version > 352;
    }

    public boolean hasNeverPopped(QuickMagicBean bean) {
        return bean == null ? false : TextUtils.isEmpty(getPopDate(bean));
    }

    public boolean isInPopWindow(QuickMagicBean bean, String today) {
        if (bean == null || !bean.isInPopDate(today)) {
            return false;
        }
        String popDate = getPopDate(bean);
        // Eligible when it never popped or last popped on an earlier day, so it pops at most once
        // per day; this needs the date strings to sort in calendar order.
        return TextUtils.isEmpty(popDate) || today.compareTo(popDate) > 0;
    }

    public boolean isInShowWindowNotShown(QuickMagicBean bean, String today) {
        if (bean == null || !bean.isInShowDate(today)) {
            return false;
        }
        // Unlike the pop window, any recorded pop date at all excludes the entry.
        return TextUtils.isEmpty(getPopDate(bean));
    }
}
