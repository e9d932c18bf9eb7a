/*
 * One makeup resource, either a single part or a looks bean that bundles parts, read and written
 * with Jackson; fields marked @JsonIgnore are runtime state. Identity is type plus id, so beans
 * loaded separately compare equal in maps and lists. Looks beans load their child parts lazily
 * through MakeupResourceManager and cache them, and collection beans hold nested beans that are
 * searched by that identity.
 */
package com.welnolix.perfectme.bean.makeup;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.welnolix.perfectme.bean.Localizable;
import com.welnolix.video.download.DownloadState2;
import com.welnolix.video.manager.MakeupResourceManager;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.File;
import java.util.List;
import java.util.Objects;

import app.util6.ShaderDownloader;

import app.util6.FileUtils;

/**
 * Fixes the JSON field order on write; properties not listed come after these.
 */
@JsonPropertyOrder({"pro", "condition", "id", "name", "file", "thumb", "version", "defParams", "collectionBeans"})
public class MakeupPartBean {
    // An id equal to this marks the no-selection bean, which isNone reports and
    // MakeupModel.getRenderPartBeanByType drops.
    public static final String NONE_ID = "None";
    @JsonIgnore
    public DownloadState2 downloadState = DownloadState2.FAIL;

    public int type;
    public int version;
    // Only the value 1 counts as paid, per isProPro.
    public int pro;//是否是付费
    public String name;
    public String id;
    public String file;
    public String thumb;
    public Localizable nameLc;
    public String condition;

    public String fileDir;

    //默认调节参数
    public DefParamsModel defParams;

    public List<MakeupPartBean> collectionBeans;

    // Filled on the first parseChildBeans call for a LOOKS bean and never refreshed. Both
    // overloads share it, so whichever runs first decides the children.
    @JsonIgnore
    private List<MakeupPartBean> childBeans;

    /**
     * 所属合集的id
     */
    @JsonIgnore
    public String parentCollectionId;

    public boolean looksChildPart;

    public MakeupPartBean() {
    }

    public MakeupPartBean(String pationId) {
        id = pationId;
    }

    @JsonIgnore
    public String getFileName() {
        return file;
    }

    @JsonIgnore
    public String getFileNameNoEx() {
        return file != null ? FileUtils.stripExtension(file) : "";
    }

    @JsonIgnore
    public String getNameByLc() {
        return nameLc != null ? nameLc.localize() : name;
    }

    /**
     * 整合组件的缩略图使用完整地址
     */
    @JsonIgnore
    public String getThumbUrl() {
        // Looks thumbnails get the downloader's resource path as a prefix, while other parts keep
        // a relative path; for example, thumb "a.png" becomes "style/thumb/a.png".
        if (isLooks()) {
            return ShaderDownloader.getResourcePath("style/thumb/") + thumb;
        }
        return "style/thumb/" + thumb;
    }

    @JsonIgnore
    public boolean isProPro() {
        return pro == 1;
    }

    @JsonIgnore
    public boolean isCollection() {
        return collectionBeans != null && !collectionBeans.isEmpty();
    }

    @JsonIgnore
    public boolean isCollectionChild() {
        return !TextUtils.isEmpty(parentCollectionId);
    }

    /**
     * 当前的是风格id None
     */
    @JsonIgnore
    public boolean isNone() {
        return MakeupPartBean.NONE_ID.equals(id);
    }

    /**
     * 是否是整合组件
     */
    @JsonIgnore
    public boolean isLooks() {
        return type == MakeupPartType.LOOKS;
    }

    /**
     * 取出组件内的子组件，也就是整合组件时，不同部位的组件
     */
    @JsonIgnore
    @Nullable
    public List<MakeupPartBean> parseChildBeans() {
        if (childBeans == null && type == MakeupPartType.LOOKS) {
            childBeans = MakeupResourceManager.listChildParts(this);
        }
        return childBeans;
    }

    /**
     * 取出组件内的子组件，也就是整合组件时，不同部位的组件
     */
    @JsonIgnore
    @Nullable
    public List<MakeupPartBean> parseChildBeans(String dir) {
        if (childBeans == null && type == MakeupPartType.LOOKS) {
            childBeans = MakeupResourceManager.listChildPartsFromDir(this, dir);
        }
        return childBeans;
    }

    @JsonIgnore
    public void updateDownloadState() {
        // A present directory means SUCCESS. Otherwise the state falls back to FAIL unless a
        // download is in progress, so ING is not overwritten mid-download.
        File fileDir = new File(MakeupResourceManager.getFileDirPath(this));
        if (fileDir.exists()) {
            downloadState = DownloadState2.SUCCESS;
        } else {
            if (downloadState != DownloadState2.ING) {
                downloadState = DownloadState2.FAIL;
            }
        }
    }

    @Nullable
    public MakeupPartBean getCollectionBean(int idx) {
        // A negative idx returns null before collectionBeans is read, so findCollectionBean's -1
        // is handled even when the list is null. A non-negative idx needs a non-null list.
        if (idx >= 0 && idx < collectionBeans.size()) {
            return collectionBeans.get(idx);
        }
        return null;
    }

    /**
     * 根据type和id判断 MakeupPartBean是否相等
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MakeupPartBean that = (MakeupPartBean) o;
        // Name, file, version and the other fields are ignored, so two beans of type 1 with id "A"
        // are equal even with different names. hashCode uses the same two fields to stay
        // consistent with this.
        return type == that.type && Objects.equals(id, that.id);
    }

    /**
     * 根据type和id计算
     */
    @Override
    public int hashCode() {
        return Objects.hash(type, id);
    }

    @Nullable
    public MakeupPartBean findCollectionBean(MakeupPartBean partBean) {
        int index = findCollectionBeanIndex(partBean);
        return getCollectionBean(index);
    }

    public int findCollectionBeanIndex(MakeupPartBean partBean) {
        // Returns -1 when this is not a collection or when no entry matches by type and id.
        if (isCollection()) {
            for (int i = 0; i < collectionBeans.size(); i++) {
                MakeupPartBean collectionBean = collectionBeans.get(i);
                if (Objects.equals(collectionBean, partBean)) {
                    return i;
                }
            }
        }
        return -1;
    }

}
