/*
 * Downloads region-specific ordering files and uses them to reorder the app's lists of edit tools,
 * styles, effects, home-screen items and AI styles. init starts an asynchronous download of each
 * file in configFileNames into the app's files directory. Each sort method later parses its own
 * file into a SortBasisBean, caches it under a fixed key, and passes the list, the basis items and
 * a SortBasisTool to ConfigSortHelper.sortList. The tool gives the string that identifies each
 * element and, for nested data, the child list that belongs to it. When its file can't be read, a
 * sort method returns without touching the list.
 */
package com.welnolix.perfectme.manager;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.bean.FunctionBean;
import com.welnolix.perfectme.bean.MainDisplayGroup;
import com.welnolix.perfectme.bean.MainDisplayItem;
import com.welnolix.perfectme.bean.ai.AiBodyStyle;
import com.welnolix.perfectme.bean.ai.AiSelfieStyle;
import com.welnolix.perfectme.bean.ai.style.AiStyle;
import com.welnolix.perfectme.bean.ai.style.AiToonStyle;
import com.welnolix.perfectme.bean.autoskin.AutoSkinColorBean;
import com.welnolix.perfectme.bean.configsort.ConfigSortHelper;
import com.welnolix.perfectme.bean.configsort.SortBasisBean;
import com.welnolix.perfectme.bean.configsort.SortBasisTool;
import com.welnolix.perfectme.bean.effect.EffectBean;
import com.welnolix.perfectme.bean.effect.EffectSet;
import com.welnolix.perfectme.bean.makeup.MakeupGroup;
import com.welnolix.perfectme.bean.makeup.MakeupPartBean;
import com.welnolix.perfectme.bean.makeup.MakeupPartBeanGroup;
import com.welnolix.perfectme.data.EditHistory;
import com.welnolix.perfectme.helper.AreaConfigPaths;
import com.fasterxml.jackson.core.type.TypeReference;

import app.norrimex.RegionItem;
import func.AppEvent;
import app.util6.FileUtils;
import app.util6.PreferenceStore;
import app.util6.ShaderDownloader;
import version.AppVersionHelper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class SortConfigManager {
    private static SortConfigManager instance;

    public static SortConfigManager getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (SortConfigManager.class) {
                if (instance == null) {
                    instance = new SortConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Set after the download requests are issued, not after they finish, so a second init does
     * nothing even if a download failed.
     */
    private boolean initialized;
    /**
     * Parsed files keyed by a fixed name per list. loadSortBasis only adds entries and no method
     * here removes them, so once a file parses, its order holds for the life of the singleton.
     */
    private ConcurrentHashMap<String, SortBasisBean> sortBasisCache;


    /**
     * Each name is used twice: appended to the area config path for the download URL, and as the
     * local file name.
     */
    private final String mainTopItemsFile = "main_top_items.json";
    private final String mainGroupsFile = "main_groups.json";
    private final String mainFunctionsFile = "main_functions_v2.json";
    private final String imageEditToolFile = "image_edit_tool_s.json";
    private final String imageFaceEditToolFile = "image_face_edit_tool_s.json";
    private final String imageBodyEditToolFile = "image_body_edit_tool_s.json";
    private final String videoEditToolFile = "video_edit_tool_s.json";
    private final String videoFaceEditToolFile = "video_face_edit_tool_s.json";
    private final String videoBodyEditToolFile = "video_body_edit_tool_s.json";
    private final String styleGroupFile = "style_group.json";
    private final String facePlumpFile = "face_plump.json";
    private final String effectConfigFile = "effect_config.json";
    private final String cameraEffectConfigFile = "camera_effect_config.json";
    private final String autoSkinColorFile = "auto_skin_color.json";

    private final String aiProfileFile = "ai_profile.json";
    private final String aiToonFile = "ai_toon.json";
    private final String aiBodyFile = "ai_body.json";
    private final String aiSelfieFile = "ai_selfie.json";

    /**
     * Holds fourteen files, all downloaded by init and deleted by deleteStaleConfigs. face_plump,
     * auto_skin_color, camera_effect_config and ai_selfie are not among them, so this class
     * neither fetches nor deletes those files.
     */
    private final List<String> configFileNames = Arrays.asList(
            mainTopItemsFile,
            mainGroupsFile,
            mainFunctionsFile,
            styleGroupFile,
            effectConfigFile,
            imageEditToolFile,
            imageFaceEditToolFile,
            imageBodyEditToolFile,
            videoEditToolFile,
            videoFaceEditToolFile,
            videoBodyEditToolFile
            , aiProfileFile
            , aiToonFile
            , aiBodyFile
    );

    private SortConfigManager() {
        sortBasisCache = new ConcurrentHashMap<>();
    }

    private void loadAllConfigs() {
        // Each download starts asynchronously, so the loop returns before any file has arrived,
        // and a sort called soon after may find no file.
        for (String fileName : configFileNames) {
            downloadConfig(fileName);
        }
    }

    private void downloadConfig(String fileName) {
        downloadConfigTo(fileName, getConfigFilePath(fileName));
    }

    private void downloadConfigTo(String fileName, String destinationPath) {
        downloadConfigWithCallback(fileName, destinationPath, null);
    }

    private void downloadConfigWithCallback(String fileName, String destinationPath,
                                            Runnable callback) {
        // The remote URL is the area config path followed by the file name, for example that path
        // plus "main_groups.json".
        String url = getConfigDir() + fileName;
        startDownload(url, destinationPath, callback);
    }

    /**
     * A null callback is passed from downloadConfigTo, so nothing is notified when the file lands.
     */
    private void startDownload(String url, String destinationPath, Runnable callback) {
        ShaderDownloader.downloadFileAsync(
                url,
                destinationPath,
                callback
        );
    }

    private static String getConfigFilePath(String fileName) {
        // Builds the files directory's absolute path, then "/", then the area config path and the
        // file name. This is where downloads are saved and what deleteStaleConfigs removes.
        return MyApplication.appContext.getFilesDir().getAbsolutePath() + "/" + getConfigPathFor(fileName);
    }

    private static String getConfigDir() {
        return AreaConfigPaths.getAreaConfigPath();
    }

    /**
     * The area config path plus the file name, without the files directory in front;
     * parseSortBasis reads from this path.
     */
    private static String getConfigPathFor(String fileName) {
        return getConfigDir() + fileName;
    }

    private SortBasisBean loadSortBasis(String cacheKey, String fileName) {
        // A cache hit returns without reading the file again.
        if (sortBasisCache.containsKey(cacheKey)) {
            return sortBasisCache.get(cacheKey);
        }
        SortBasisBean bean = parseSortBasis(fileName);
        // Null results are not cached, so a later call tries the file again, for example after its
        // download has finished.
        if (bean != null) {
            sortBasisCache.put(cacheKey, bean);
            return bean;
        }
        return null;
    }

    private SortBasisBean parseSortBasis(String fileName) {
        String filePath = getConfigPathFor(fileName);
        // The same path is given as both the primary and the fallback source. The anonymous
        // TypeReference subclass keeps SortBasisBean's type for Jackson.
        return FileUtils.readJsonOrFallback(
                filePath,
                filePath,
                new TypeReference<SortBasisBean>() {
                }
        );
    }


    public void sortPlumpList(List list) {
        // Orders RegionItem elements by name. String.valueOf turns a null name into "null", and
        // any other element type gets a null basis.
        SortBasisBean basisBean = loadSortBasis("PlumpConfig", facePlumpFile);
        if (basisBean == null || basisBean.items == null) {
            return;
        }
        SortBasisTool tool = new SortBasisTool() {
            @Override
            public String providerBasis(Object item) {
                if (item instanceof RegionItem) {
                    return String.valueOf(((RegionItem) item).name);
                }
                return null;
            }
        };
        ConfigSortHelper.sortList(list, basisBean.items, tool);
    }


    public void deleteStaleConfigs() {
        // The default of 0 makes the first call on a fresh install delete everything. For example,
        // a stored 262 against version 263 deletes the fourteen files and stores 263, so the next
        // call does nothing.
        int cachedVersion = PreferenceStore.getPrefs().getInt("area_res_config_update_version", 0);
        int currentVersion = AppVersionHelper.getInstance().getVersionCode();
        if (cachedVersion != currentVersion) {
            for (String fileName : configFileNames) {
                FileUtils.deletePath(getConfigFilePath(fileName));
            }
            // The version is stored only after every file has been deleted, so this clean-up runs
            // once per version change.
            PreferenceStore.prefsEditor
                    .putInt("area_res_config_update_version", currentVersion)
                    .apply();
        }
    }

    public String getAreaName(int areaCode) {
        // Turns an AppEvent type into the tool name held by EditHistory; the image and video tool
        // lists are ordered by this name.
        return EditHistory.getInstance().getToolName(areaCode);
    }

    public void sortStyleList(List list) {
        // Sorts three levels. MakeupGroup is keyed by groupType and its subPartGroup list. Each
        // MakeupPartBeanGroup is keyed by type and its makeupPartBeans. Each MakeupPartBean is
        // keyed by id and its collectionBeans.
        SortBasisBean sortBasisBean = loadSortBasis("StyleConfig", styleGroupFile);
        if (sortBasisBean == null || sortBasisBean.items == null) {
            return;
        }
        SortBasisTool subSubItem = new SortBasisTool() {
            @Override
            public String providerBasis(Object obj) {
                if (obj instanceof MakeupPartBean) {
                    return ((MakeupPartBean) obj).id;
                }
                return null;
            }

            @Override
            public List providerChild(Object obj) {
                if (obj instanceof MakeupPartBean) {
                    return ((MakeupPartBean) obj).collectionBeans;
                }
                return null;
            }
        };
        // Points childTool back at this same tool, so the MakeupPartBean rules also apply to the
        // collectionBeans it returns.
        subSubItem.childTool = subSubItem;
        // Each outer tool is built from the next inner one, so the tools are created from the
        // innermost level outward.
        SortBasisTool subItem = new SortBasisTool(subSubItem) {
            @Override
            public String providerBasis(Object obj) {
                if (obj instanceof MakeupPartBeanGroup) {
                    return String.valueOf(((MakeupPartBeanGroup) obj).type);
                }
                return null;
            }

            @Override
            public List providerChild(Object obj) {
                if (obj instanceof MakeupPartBeanGroup) {
                    return ((MakeupPartBeanGroup) obj).makeupPartBeans;
                }
                return null;
            }
        };
        // The top-level tool is the one handed to ConfigSortHelper; it reaches the lower levels
        // through the tools passed to the constructors.
        SortBasisTool tool = new SortBasisTool(subItem) {
            @Override
            public String providerBasis(Object obj) {
                if (obj instanceof MakeupGroup) {
                    return String.valueOf(((MakeupGroup) obj).groupType);
                }
                return null;
            }

            @Override
            public List providerChild(Object obj) {
                if (obj instanceof MakeupGroup) {
                    return ((MakeupGroup) obj).subPartGroup;
                }
                return null;
            }
        };
        ConfigSortHelper.sortList(list, sortBasisBean.items, tool);
    }

    public void sortEffectList(List list) {
        // Two levels: EffectSet elements are keyed by name and own their effectBeans, and each
        // EffectBean is keyed by id.
        SortBasisBean sortBasisBean = loadSortBasis("EffectConfig", effectConfigFile);
        if (sortBasisBean == null || sortBasisBean.items == null) {
            return;
        }
        SortBasisTool subItem = new SortBasisTool() {
            @Override
            public String providerBasis(Object obj) {
                if (obj instanceof EffectBean) {
                    return ((EffectBean) obj).id;
                }
                return null;
            }
        };
        SortBasisTool tool = new SortBasisTool(subItem) {
            @Override
            public String providerBasis(Object obj) {
                if (obj instanceof EffectSet) {
                    return ((EffectSet) obj).name;
                }
                return null;
            }

            @Override
            public List providerChild(Object obj) {
                if (obj instanceof EffectSet) {
                    return ((EffectSet) obj).effectBeans;
                }
                return null;
            }
        };
        ConfigSortHelper.sortList(list, sortBasisBean.items, tool);
    }

    public void sortImageList(List list) {
        // Image edit tools are AppEvent elements ordered by the tool name that getAreaName gives
        // for their type.
        SortBasisBean basisBean = loadSortBasis("ImageEditTool", imageEditToolFile);
        if (basisBean == null || basisBean.items == null) {
            return;
        }
        SortBasisTool tool = new SortBasisTool() {
            @Override
            public String providerBasis(Object item) {
                if (item instanceof AppEvent) {
                    return getAreaName(((AppEvent) item).type);
                }
                return null;
            }
        };
        ConfigSortHelper.sortList(list, basisBean.items, tool);
    }

    public void sortImageFaceList(List list) {
        // Same AppEvent ordering as sortImageList, but uses the face tool file under its own cache
        // key.
        SortBasisBean basisBean = loadSortBasis("ImageFaceEditTool", imageFaceEditToolFile);
        if (basisBean == null || basisBean.items == null) {
            return;
        }
        SortBasisTool tool = new SortBasisTool() {
            @Override
            public String providerBasis(Object item) {
                if (item instanceof AppEvent) {
                    return getAreaName(((AppEvent) item).type);
                }
                return null;
            }
        };
        ConfigSortHelper.sortList(list, basisBean.items, tool);
    }

    public void sortImageBodyList(List list) {
        // Same AppEvent ordering, using the body tool file for images.
        SortBasisBean basisBean = loadSortBasis("ImageBodyEditTool", imageBodyEditToolFile);
        if (basisBean == null || basisBean.items == null) {
            return;
        }
        SortBasisTool tool = new SortBasisTool() {
            @Override
            public String providerBasis(Object item) {
                if (item instanceof AppEvent) {
                    return getAreaName(((AppEvent) item).type);
                }
                return null;
            }
        };
        ConfigSortHelper.sortList(list, basisBean.items, tool);
    }

    public void sortVideoList(List list) {
        // Same AppEvent ordering, using the video edit tool file.
        SortBasisBean basisBean = loadSortBasis("VideoEditTool", videoEditToolFile);
        if (basisBean == null || basisBean.items == null) {
            return;
        }
        SortBasisTool tool = new SortBasisTool() {
            @Override
            public String providerBasis(Object item) {
                if (item instanceof AppEvent) {
                    return getAreaName(((AppEvent) item).type);
                }
                return null;
            }
        };
        ConfigSortHelper.sortList(list, basisBean.items, tool);
    }

    public void sortVideoFaceList(List list) {
        // Same AppEvent ordering, using the video face tool file.
        SortBasisBean basisBean = loadSortBasis("VideoFaceEditTool", videoFaceEditToolFile);
        if (basisBean == null || basisBean.items == null) {
            return;
        }
        SortBasisTool tool = new SortBasisTool() {
            @Override
            public String providerBasis(Object item) {
                if (item instanceof AppEvent) {
                    return getAreaName(((AppEvent) item).type);
                }
                return null;
            }
        };
        ConfigSortHelper.sortList(list, basisBean.items, tool);
    }

    public void sortVideoBodyList(List list) {
        // Same AppEvent ordering, using the video body tool file.
        SortBasisBean basisBean = loadSortBasis("VideoBodyEditTool", videoBodyEditToolFile);
        if (basisBean == null || basisBean.items == null) {
            return;
        }
        SortBasisTool tool = new SortBasisTool() {
            @Override
            public String providerBasis(Object item) {
                if (item instanceof AppEvent) {
                    return getAreaName(((AppEvent) item).type);
                }
                return null;
            }
        };
        ConfigSortHelper.sortList(list, basisBean.items, tool);
    }

    public void sortAutoSkinList(List list) {
        // Orders AutoSkinColorBean elements by name, turning a null name into "null".
        SortBasisBean basisBean = loadSortBasis("AutoSkin", autoSkinColorFile);
        if (basisBean == null || basisBean.items == null) {
            return;
        }
        SortBasisTool tool = new SortBasisTool() {
            @Override
            public String providerBasis(Object item) {
                if (item instanceof AutoSkinColorBean) {
                    return String.valueOf(((AutoSkinColorBean) item).name);
                }
                return null;
            }
        };
        ConfigSortHelper.sortList(list, basisBean.items, tool);
    }

    public void sortMainTopList(List list) {
        // Home top items are keyed by MainDisplayItem id.
        SortBasisBean basisBean = loadSortBasis("MainDisplayItem", mainTopItemsFile);
        if (basisBean == null || basisBean.items == null) {
            return;
        }
        SortBasisTool tool = new SortBasisTool() {
            @Override
            public String providerBasis(Object item) {
                if (item instanceof MainDisplayItem) {
                    return ((MainDisplayItem) item).id;
                }
                return null;
            }
        };
        ConfigSortHelper.sortList(list, basisBean.items, tool);
    }

    public void sortMainGroupList(List list) {
        // Two levels: MainDisplayGroup elements are keyed by groupId, and the MainDisplayItem
        // entries inside each group are keyed by id.
        SortBasisBean basisBean = loadSortBasis("MainGroups", mainGroupsFile);
        if (basisBean == null || basisBean.items == null) {
            return;
        }
        SortBasisTool subItem = new SortBasisTool() {
            @Override
            public String providerBasis(Object item) {
                if (item instanceof MainDisplayItem) {
                    return ((MainDisplayItem) item).id;
                }
                return null;
            }
        };
        SortBasisTool tool = new SortBasisTool(subItem) {
            @Override
            public String providerBasis(Object item) {
                if (item instanceof MainDisplayGroup) {
                    return ((MainDisplayGroup) item).groupId;
                }
                return null;
            }

            @Override
            public List providerChild(Object item) {
                if (item instanceof MainDisplayGroup) {
                    return ((MainDisplayGroup) item).items;
                }
                return null;
            }
        };
        ConfigSortHelper.sortList(list, basisBean.items, tool);
    }

    public void sortMainFunctionList(List list) {
        // Functions are keyed by FunctionBean title.
        SortBasisBean basisBean = loadSortBasis("MainFunc", mainFunctionsFile);
        if (basisBean == null || basisBean.items == null) {
            return;
        }
        SortBasisTool tool = new SortBasisTool() {
            @Override
            public String providerBasis(Object item) {
                if (item instanceof FunctionBean) {
                    return ((FunctionBean) item).getTitle();
                }
                return null;
            }
        };
        ConfigSortHelper.sortList(list, basisBean.items, tool);
    }

    public void init() {
        // Guards against starting the downloads more than once per instance.
        if (initialized) {
            return;
        }
        loadAllConfigs();
        initialized = true;
    }



    public void sortAiProfileList(List list) {
        // AiStyle elements are keyed by style id.
        SortBasisBean basisBean = loadSortBasis("AiProfile", aiProfileFile);
        if (basisBean == null || basisBean.items == null) {
            return;
        }
        SortBasisTool tool = new SortBasisTool() {
            @Override
            public String providerBasis(Object item) {
                if (item instanceof AiStyle) {
                    return ((AiStyle) item).getStyleId();
                }
                return null;
            }
        };
        ConfigSortHelper.sortList(list, basisBean.items, tool);
    }

    public void sortAiToonList(List list) {
        // AiToonStyle elements are keyed by style id.
        SortBasisBean basisBean = loadSortBasis("AiToon", aiToonFile);
        if (basisBean == null || basisBean.items == null) {
            return;
        }
        SortBasisTool tool = new SortBasisTool() {
            @Override
            public String providerBasis(Object item) {
                if (item instanceof AiToonStyle) {
                    return ((AiToonStyle) item).getStyleId();
                }
                return null;
            }
        };
        ConfigSortHelper.sortList(list, basisBean.items, tool);
    }

    public void sortAiBodyList(List list) {
        // AiBodyStyle elements are keyed by id.
        SortBasisBean basisBean = loadSortBasis("AiBody", aiBodyFile);
        if (basisBean == null || basisBean.items == null) {
            return;
        }
        SortBasisTool tool = new SortBasisTool() {
            @Override
            public String providerBasis(Object item) {
                if (item instanceof AiBodyStyle) {
                    return ((AiBodyStyle) item).getId();
                }
                return null;
            }
        };
        ConfigSortHelper.sortList(list, basisBean.items, tool);
    }

    public void sortAiSelfieList(List list) {
        // AiSelfieStyle elements are keyed by id. ai_selfie is not in configFileNames, so this
        // file is neither downloaded by init nor deleted by deleteStaleConfigs.
        SortBasisBean basisBean = loadSortBasis("AiSelfie", aiSelfieFile);
        if (basisBean == null || basisBean.items == null) {
            return;
        }
        SortBasisTool tool = new SortBasisTool() {
            @Override
            public String providerBasis(Object item) {
                if (item instanceof AiSelfieStyle) {
                    return ((AiSelfieStyle) item).getId();
                }
                return null;
            }
        };
        ConfigSortHelper.sortList(list, basisBean.items, tool);
    }


}
