/*
 * Loads makeup style groups from JSON, prunes them by condition, and resolves where each makeup
 * part lives on disk and where it is downloaded from. The loaders filter groups, sub-groups and
 * parts with ConditionParser, then walk every surviving part through initPartBean. initPartBean
 * sets its type, deletes files whose version.txt is older than the bean's version, refreshes its
 * download state and numbers its name. Path helpers all build on getBaseDir, so the local layout
 * and the download URL share one relative path. downloadPart then fills that path and reports the
 * result through a callback.
 */
package com.welnolix.video.manager;

import app.util2.ConfigHelper;

import androidx.core.util.Consumer;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.bean.makeup.MakeupConst;
import com.welnolix.perfectme.bean.makeup.MakeupGroup;
import com.welnolix.perfectme.bean.makeup.MakeupPartBean;
import com.welnolix.perfectme.bean.makeup.MakeupPartBeanGroup;
import com.welnolix.perfectme.manager.SortConfigManager;
import com.welnolix.video.download.DownloadManager;
import com.welnolix.video.download.DownloadState2;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.util6.ConditionParser;
import app.util6.Assertions;
import app.util6.FileUtils;

import app.storage2.DirectoryManager;


public class MakeupResourceManager {
    /**
     * Lazily created by getInstance; volatile so a thread that sees a non-null value also sees a
     * fully constructed object.
     */
    private static volatile MakeupResourceManager instance = null;

    private MakeupResourceManager() {

    }

    /**
     * The reverse of isLegacyVersion: for any int exactly one of the two returns true, with 332
     * itself counted as legacy.
     */
    public boolean isCurrentVersion(int version) {
        return version > 332;
    }

    public boolean isLegacyVersion(int version) {
        return version <= 332;
    }

    public static MakeupResourceManager getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both passed the first test from each creating one.
        if (instance == null) {
            synchronized (MakeupResourceManager.class) {
                if (instance == null) {
                    instance = new MakeupResourceManager();
                }
            }
        }
        return instance;
    }

    public static String getLocalFilePath(MakeupPartBean partBean) {
        // Joins the base directory and the bean's file name, so a type-1 part with file "a.zip"
        // and no fileDir resolves under "style/part_res/" plus the type name, plus "a.zip".
        return DirectoryManager.getChildFile(getBaseDir(partBean) + partBean.file).getAbsolutePath();
    }

    public static String getFileDirPath(MakeupPartBean partBean) {
        // A null or "none" bean has no files, so the empty string is returned rather than a
        // directory.
        if (partBean == null || partBean.isNone()) {
            return "";
        }
        // An explicit fileDir wins outright; otherwise the directory is the base dir plus the
        // result of getFileNameNoEx. Both branches end with a separator so callers can append file
        // names such as version.txt directly.
        if (partBean.fileDir != null) {
            File file = DirectoryManager.getChildFile(partBean.fileDir);
            return file.getAbsolutePath() + File.separator;
        } else {
            return DirectoryManager.getChildFile(getBaseDir(partBean) + partBean.getFileNameNoEx()).getAbsolutePath() + File.separator;
        }
    }

    // Group types as used by getGroupName
    public static int getGroupNameResId(int groupType) {
        // Unknown types are reported through Assertions and yield 0, so callers get 0 instead of
        // an exception and must handle it.
        switch (groupType) {
            default:
                Assertions.reportThrowable(new Throwable("未知类型"));
                return 0;
            case -1:
                return R.string.title;
            case 0:
                return R.string.string_05a1;
            case 1:
                return R.string.string_059e;
            case 2:
                return R.string.string_0599;
            case 3:
                return R.string.string_059a;
            case 4:
                return R.string.string_05a3;
            case 5:
                return R.string.string_059d;
            case 6:
                return R.string.string_05a2;
            case 7:
                return R.string.string_059b;
            case 8:
                return R.string.string_0598;
            case 100:
                return R.string.string_059c;
        }
    }

    public static String getGroupName(int groupType) {
        // Covers the same keys as getGroupNameResId, -1 through 8 plus 100, but any other value
        // gets a fallback label with the number appended instead of being reported.
        switch (groupType) {
            default:
                return "未定义 " + groupType;
            case -1:
                return "收藏";
            case 0:
                return "套装";
            case 1:
                return "口红";
            case 2:
                return "眼部";
            case 3:
                return "眉毛";
            case 4:
                return "腮红";
            case 5:
                return "立体";
            case 6:
                return "痣";
            case 7:
                return "雀斑";
            case 8:
                return "酒窝";
            case 100:
                return "染发";
        }
    }

    private static String resourceDir() {
        return "resource";
    }

    public static List loadMaleStyles() {
        // Reads the male style list through readJsonOrFallback, passing both a bare file name and
        // a path under resourceDir. A null result becomes an empty list, so the loops below always
        // have a list to walk.
        List<MakeupGroup> groups = FileUtils.readJsonOrFallback("style_group_male_v2.json",
                resourceDir() + "/style_group_male_v2.json",
                new TypeReference<List<MakeupGroup>>() {});
        if (groups == null) groups = new ArrayList<>();
        // Filtering runs before initPartBean, so pruned parts never trigger outdated-file
        // deletion, and the indices used for naming are positions among surviving parts.
        filterGroups(groups);
        for (MakeupGroup g : groups) {
            for (MakeupPartBeanGroup subg : g.subPartGroup) {
                for (int i = 0; i < subg.makeupPartBeans.size(); i++) {
                    MakeupPartBean partBean = subg.makeupPartBeans.get(i);
                    initPartBean(partBean, i, subg.type);
                }
            }
        }
        return groups;
    }

    public static List loadStyleGroups(boolean isLooks) {
        List<MakeupGroup> groups = FileUtils.readJsonOrFallback("style_group_v2.json",
                resourceDir() + "/style_group_v2.json",
                new TypeReference<List<MakeupGroup>>() {});
        if (groups == null) groups = new ArrayList<>();
        filterGroups(groups);
        // Sorting happens after filtering and before initialisation, so the index-based names
        // follow post-filter positions within each sub-group.
        SortConfigManager.getInstance().sortStyleList(groups);
        for (MakeupGroup g : groups) {
            for (MakeupPartBeanGroup subg : g.subPartGroup) {
                for (int i = 0; i < subg.makeupPartBeans.size(); i++) {
                    MakeupPartBean partBean = subg.makeupPartBeans.get(i);
                    initPartBean(partBean, i, subg.type);
                }
            }
        }
        // The looks group is appended after filtering and sorting, so it always ends up last and
        // is never removed for having no sub-groups.
        if (isLooks) {
            addLooksGroup(groups);
        }
        return groups;
    }

    private static void filterGroups(List groups) {
        if (groups == null) {
            return;
        }

        Iterator<MakeupGroup> groupIterator = groups.iterator();
        while (groupIterator.hasNext()) {
            MakeupGroup group = groupIterator.next();

            // Pruning runs in four steps: drop a sub-group whose own condition fails, drop parts
            // whose condition fails, drop a sub-group left with no parts, then drop a group left
            // with no sub-groups. Iterator.remove is used so the lists can shrink during the walk.
            Iterator<MakeupPartBeanGroup> subGroupIterator = group.subPartGroup.iterator();
            while (subGroupIterator.hasNext()) {
                MakeupPartBeanGroup subGroup = subGroupIterator.next();

                // Evaluate the condition of the subgroup itself
                if (!ConditionParser.evaluate(subGroup.condition)) {
                    subGroupIterator.remove();
                    continue; // Skip further checks for this subgroup
                }

                // Iterate over the part beans inside the subgroup and apply the filter
                Iterator<MakeupPartBean> partBeanIterator = subGroup.makeupPartBeans.iterator();
                while (partBeanIterator.hasNext()) {
                    MakeupPartBean partBean = partBeanIterator.next();
                    if (!ConditionParser.evaluate(partBean.condition)) {
                        partBeanIterator.remove();
                    }
                }

                // If the subgroup is empty after filtering, remove it
                if (subGroup.makeupPartBeans.isEmpty()) {
                    subGroupIterator.remove();
                }
            }

            // If the group is empty after filtering its subgroups, remove it
            if (group.subPartGroup.isEmpty()) {
                groupIterator.remove();
            }
        }
    }


    private static void addLooksGroup(List<MakeupGroup> groups) {
        // Uses group type 100 with an empty sub-group list, so it carries no parts of its own.
        MakeupGroup looksGroup = new MakeupGroup();
        looksGroup.groupType = 100;
        looksGroup.subPartGroup = new ArrayList<>();
        groups.add(looksGroup);
    }

    private static String padTwoDigits(int num) {
        // Left-pads with zeros to two characters: 5 becomes "05", 12 stays "12", and 123 stays
        // "123" because nothing is truncated.
        StringBuilder sb = new StringBuilder(String.valueOf(num));
        while (sb.length() < 2) sb.insert(0, "0");
        return sb.toString();
    }

    private static void initPartBean(MakeupPartBean partBean, int index, int parentType) {
        // The type is copied from the enclosing sub-group before anything else, because getBaseDir
        // and getFileDirPath below depend on it.
        partBean.type = parentType;
        // "None" beans have no files, so they are marked SUCCESS and skip the disk checks and
        // renaming.
        if (partBean.isNone()) {
            partBean.downloadState = DownloadState2.SUCCESS;
            return;
        }

        // Deletion must come before updateDownloadState, so the refreshed state reflects the files
        // that remain after outdated ones are removed.
        deleteIfOutdated(partBean);
        partBean.updateDownloadState();
        // Non-looks parts are renamed to their zero-padded position, so the third part in a
        // sub-group is named "02".
        if (!partBean.isLooks()) {
            partBean.name = padTwoDigits(index);
        }
        if (partBean.isCollection()) {  //混装
            // Collection members are initialised recursively with the collection's type and their
            // own index within the collection, and each records the collection's id as its parent.
            for (int i = 0; i < partBean.collectionBeans.size(); i++) {
                MakeupPartBean collectionPartBean = partBean.collectionBeans.get(i);
                collectionPartBean.parentCollectionId = partBean.id;
                initPartBean(collectionPartBean, i, partBean.type);
            }
        }
    }

    public static void deleteIfOutdated(MakeupPartBean partBean) {
        // Nothing happens unless the part's directory exists, so a part that was never downloaded
        // is left alone.
        String fileDirPath = getFileDirPath(partBean);
        if (new File(fileDirPath).exists()) {
            int localVersion = readLocalVersion(partBean);
            // A directory without a readable version.txt counts as version 0, so a bean with any
            // positive version causes it to be deleted.
            if (partBean.version > localVersion) {
                //本地过期，删除资源
                FileUtils.deletePath(fileDirPath);
            }
        }
    }

    private static int readLocalVersion(MakeupPartBean partBean) {
        String fileDirPath = getFileDirPath(partBean);
        // version.txt is expected directly inside the part directory, which already ends with a
        // separator.
        String version = fileDirPath + "version.txt";
        if (new File(version).exists()) {
            String s = FileUtils.readText(version);
            if (s != null) {
                try {
                    return Integer.parseInt(s);
                } catch (NumberFormatException e) {
                    // Text that is not an integer is reported through Assertions and then falls
                    // through to return 0.
                    Assertions.assertTrueMsg(false, e);
                }
            }
        }
        return 0;
    }

    public static void downloadPart(MakeupPartBean partBean, Consumer callback) {
        // A part already marked SUCCESS gets the callback immediately and no download is started.
        if (partBean.downloadState == DownloadState2.SUCCESS) {
            callback.accept(DownloadState2.SUCCESS);
            return;
        }

        // The state is set to ING before the request is made, so the bean shows as in progress
        // while DownloadManager works.
        partBean.downloadState = DownloadState2.ING;

        final String localPath = getLocalFilePath(partBean);
        final File targetFile = new File(localPath);
        String url = getDownloadUrl(partBean);

        final String key = partBean.id;
        // The download is keyed by the bean's id, while removeDownload below is given the URL.
        DownloadManager.getInstance().download(key, url, targetFile,
                new DownloadManager.DownloadListener() {
                    @Override
                    public void onProgress(String key, long curr, long total, DownloadState2 newState) {
                        // Only SUCCESS and FAIL are acted on; progress updates with any other
                        // state are ignored, so the callback runs only for those two.
                        if (newState == DownloadState2.SUCCESS) {
                            boolean success = false;
                            // Success depends on the target being a .zip and FileUtils.moveFile
                            // into the target's parent succeeding; the downloaded file is then
                            // removed with deleteRecursively. Any other file extension leaves
                            // success false.
                            if (localPath.endsWith(".zip")) {
                                success = FileUtils.moveFile(localPath, targetFile.getParent());
                                FileUtils.deleteRecursively(targetFile);
                            }
                            if (!success) {
                                newState = DownloadState2.FAIL;
                            }
                            partBean.downloadState = newState;
                            // After a failed move the bean is first set to FAIL, then
                            // updateDownloadState recomputes it from disk. If the files turn out
                            // to be usable, SUCCESS is reported instead of FAIL.
                            if (!success) {
                                partBean.updateDownloadState();
                                if (partBean.downloadState == DownloadState2.SUCCESS) {
                                    newState = partBean.downloadState;
                                }
                            }
                            // Any outcome other than SUCCESS removes the download entry by URL
                            // before the callback runs.
                            if (newState != DownloadState2.SUCCESS) {
                                DownloadManager.getInstance().removeDownload(url);
                            }
                            callback.accept(newState);
                        } else if (newState == DownloadState2.FAIL) {
                            partBean.downloadState = newState;
                            callback.accept(DownloadState2.FAIL);
                        }
                    }
                });
    }

    public static String getPartTypeName(int type) {
        // Part types are a different numbering from group types; for example, 2 and 3 here are not
        // the same as group types 2 and 3. Values 10 and 17–19 fall to the fallback label.
        switch (type) {
            default:
                return "未定义 " + type;
            case 0:
                return "套装";
            case 1:
                return "口红";
            case 2:
                return "眼影";
            case 3:
                return "眼线";
            case 4:
                return "睫毛";
            case 5:
                return "高光";
            case 6:
                return "修容";
            case 7:
                return "腮红";
            case 8:
                return "眉毛";
            case 9:
                return "美瞳";
            case 11:
                return "双眼皮";
            case 12:
                return "卧蚕";
            case 13:
                return "痣";
            case 14:
                return "雀斑";
            case 15:
                return "酒窝";
            case 16:
                return "口红材质";
            case 20:
                return "收藏";
        }
    }

    // Part types as used by getPartTypeName
    public static int getPartTypeResId(int type) {
        // Takes the same keys as getPartTypeName; unknown types are reported and return 0.
        switch (type) {
            default:
                Assertions.reportThrowable(new Throwable("未知类型"));
                return 0;
            case 0:
                return R.string.string_05a1;
            case 1:
                return R.string.string_059e;
            case 2:
                return R.string.string_05a9;
            case 3:
                return R.string.string_05a7;
            case 4:
                return R.string.string_05a5;
            case 5:
                return R.string.string_05aa;
            case 6:
                return R.string.string_05ac;
            case 7:
                return R.string.string_05a3;
            case 8:
                return R.string.string_059a;
            case 9:
                return R.string.string_05ab;
            case 11:
                return R.string.string_05a6;
            case 12:
                return R.string.string_05a8;
            case 13:
                return R.string.string_05a2;
            case 14:
                return R.string.string_059b;
            case 15:
                return R.string.string_0598;
            case 16:
                return R.string.string_05a0;
            case 20:
                return R.string.title;
        }
    }

    public static List<MakeupPartBean> listChildParts(MakeupPartBean partBean) {
        // Only type-0 beans have child parts; any other type gets an empty list.
        if (partBean.type != 0) {
            return new ArrayList<>();
        }
        List<MakeupPartBean> results = new ArrayList<>();
        String dirPath = getFileDirPath(partBean);
        File dir = new File(dirPath);
        if (dir.exists()) {
            String baseDir = getBaseDir(partBean);
            // Only subdirectories become child parts, and listFiles may return null, which is
            // treated as no children.
            File[] files = dir.listFiles(File::isDirectory);
            if (files != null) {
                for (File file : files) {
                    MakeupPartBean part = new MakeupPartBean();
                    // Each child's fileDir is built from getBaseDir and getFileNameNoEx plus the
                    // subdirectory name. Its id joins the parent name and the subdirectory name
                    // with "_", and its type comes from the subdirectory name.
                    part.fileDir = baseDir + partBean.getFileNameNoEx() + "/" + file.getName() + "/";
                    part.id = partBean.getFileNameNoEx() + "_" + file.getName();
                    // A subdirectory name missing from TYPE_NAMES gives type -1, which getTypeName
                    // then maps to "".
                    part.type = getTypeIndex(file.getName());
                    part.looksChildPart = true;
                    results.add(part);
                }
            }
        }
        return results;
    }

    public static List<MakeupPartBean> listChildPartsFromDir(MakeupPartBean sample, String dirPath) {
        // Same type-0 rule as listChildParts, but scans a caller-supplied directory instead of the
        // bean's own.
        if (sample.type != 0) {
            return new ArrayList<>();
        }
        return scanPartDirs(sample.getFileNameNoEx(), dirPath);
    }

    public static List scanPartDirs(String idPrefix, String dirPath) {
        List<MakeupPartBean> results = new ArrayList<>();
        // dirPath is resolved through DirectoryManager for the existence check and listing, but
        // the stored fileDir keeps the unresolved relative dirPath.
        File dir = DirectoryManager.getChildFile(dirPath);
        if (dir.exists()) {
            File[] files = dir.listFiles(File::isDirectory);
            if (files != null) {
                for (File file : files) {
                    MakeupPartBean part = new MakeupPartBean();
                    part.fileDir = dirPath + "/" + file.getName() + "/";
                    part.id = idPrefix + "_" + file.getName();
                    part.type = getTypeIndex(file.getName());
                    part.looksChildPart = true;
                    results.add(part);
                }
            }
        }
        return results;
    }

    public static boolean isLooksPart(MakeupPartBean partBean) {
        return partBean != null && partBean.isLooks();
    }

    public static String getDownloadUrl(MakeupPartBean partBean) {
        // Uses the same relative path as getLocalFilePath, so the remote layout mirrors the local
        // one; ConfigHelper.resolveText turns it into the request URL.
        return ConfigHelper.resolveText(getBaseDir(partBean) + partBean.file);
    }

    public static int getTypeIndex(String typeName) {
        // Linear search that returns the first matching index, so getTypeName(getTypeIndex(n))
        // gives back n for any name in TYPE_NAMES.
        for (int i = 0; i < MakeupConst.TYPE_NAMES.length; i++) {
            if (MakeupConst.TYPE_NAMES[i].equals(typeName)) {
                return i;
            }
        }
        return -1;
    }

    public static String getTypeName(int type) {
        // Out-of-range types, including the -1 from getTypeIndex, give "" rather than an
        // exception.
        if (type >= 0 && type < MakeupConst.TYPE_NAMES.length) {
            return MakeupConst.TYPE_NAMES[type];
        }
        return "";
    }

    public static String getBaseDir(MakeupPartBean partBean) {
        // Three cases in order: an explicit fileDir is returned unchanged; looks parts share
        // "style/looks_res/"; other parts go under "style/part_res/" plus their type name. A type
        // outside TYPE_NAMES gives "style/part_res//".
        String dir = partBean.fileDir;
        if (dir != null) {
            return dir;
        }
        if (isLooksPart(partBean)) {
            return "style/looks_res/";
        }
        return "style/part_res/" + getTypeName(partBean.type) + "/";
    }
}
