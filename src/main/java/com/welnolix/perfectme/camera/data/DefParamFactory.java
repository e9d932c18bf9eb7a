/*
 * Supplies the camera's starting values for beauty, filter, makeup and face reshape, choosing many
 * of them by whether AreaManager reports an Asian region. The beauty defaults are computed once
 * and cached in BeautyParam.defaultParam, while the filter, makeup and face defaults are rebuilt
 * on every call. Makeup defaults, like BeautyParam's own default step, are skipped on devices
 * failing the 6 GB RAM check.
 */
package com.welnolix.perfectme.camera.data;

import app.util2.DeviceTier;

import app.reshape4.ReshapeType;
import app.reshape4.ReshapeUtil;

import com.welnolix.perfectme.bean.makeup.MakeupModel;
import com.welnolix.perfectme.bean.makeup.MakeupPartBean;
import com.welnolix.perfectme.manager.AreaManager;
import com.welnolix.video.bean.FilterBean;
import com.welnolix.video.download.DownloadState2;

import java.util.List;

/**
 * 相机默认参数提供类
 */
public class DefParamFactory {

    public static void applyDefaultParam(BeautyParam param) {
        // After the first call the cached map is reused, so the region and values picked then hold
        // for the rest of the process.
        if (BeautyParam.defaultParam != null) {
            param.applyParams(BeautyParam.defaultParam);
        } else {
            // Clearing first leaves every other beauty param at 0, so only these four are non-zero
            // when record() is taken: smooth 0.3 in Asia or 0.4 elsewhere, nasolabial 0.3, eyebag
            // 0.8 and brighten 0.5.
            param.clearParam();
            if (AreaManager.isAsia()) {
                param.smooth.intensity = 0.3f;
            } else {
                param.smooth.intensity = 0.4f;
            }
            param.nasolabial.intensity = 0.3f;
            param.eyebag.intensity = 0.8f;
            param.brighten.intensity = 0.5f;
            BeautyParam.defaultParam = param.record();
        }

    }

    public static void applyDefaultParam(FilterInfo filterInfo) {
        filterInfo.filterBean = createDefFilterParam();
    }

    public static void applyDefaultParam(MakeupModel makeupModel) {
        makeupModel.setParams(createDefMakeupModel());
    }

    /**
     * Turns a product percentage into a 0-1 fraction before ReshapeUtil.adjustValue maps it for
     * the type; for example, 30 becomes 0.3f.
     */
    private static float convertFromProdParam(ReshapeType type, int percent){
        return ReshapeUtil.adjustValue(type, percent / 100f);
    }

    public static void applyDefaultParam(FaceParam faceParam) {
        // Each setting is keyed by the ReshapeType ordinal, so reordering that enum moves these
        // defaults to other slots.
        faceParam.clearParam();
        // Asia gets a hairline of 50 against 30 elsewhere; shave at 30 and slim at 20 are the same
        // for every region.
        if (AreaManager.isAsia()) {
            faceParam.setIntensity(ReshapeType.RESHAPE_TYPE_FACE_SHAVE.ordinal(), convertFromProdParam(ReshapeType.RESHAPE_TYPE_FACE_SHAVE, 30));
            faceParam.setIntensity(ReshapeType.RESHAPE_TYPE_FACE_HAIRLINE.ordinal(), convertFromProdParam(ReshapeType.RESHAPE_TYPE_FACE_HAIRLINE, 50));
        } else {
            faceParam.setIntensity(ReshapeType.RESHAPE_TYPE_FACE_SHAVE.ordinal(), convertFromProdParam(ReshapeType.RESHAPE_TYPE_FACE_SHAVE, 30));
            faceParam.setIntensity(ReshapeType.RESHAPE_TYPE_FACE_HAIRLINE.ordinal(), convertFromProdParam(ReshapeType.RESHAPE_TYPE_FACE_HAIRLINE, 30));
        }
        //默认瘦脸
        faceParam.setIntensity(ReshapeType.RESHAPE_TYPE_FACE_SLIM.ordinal(), convertFromProdParam(ReshapeType.RESHAPE_TYPE_FACE_SLIM, 20));
    }


    //region  滤镜默认参数

    /**
     * 得到默认FilterBean
     */
    public static FilterBean createDefFilterParam() {
        FilterBean defFilterBean = new FilterBean();
        defFilterBean.name = getFilterDefaultName();
        // 默认滤镜强度有区分
        defFilterBean.intensityPro = AreaManager.isAsia() ? 40 : 50;
        defFilterBean.pro = 0;
        return defFilterBean;
    }

    public static String getFilterDefaultName() {
        return AreaManager.isAsia() ? "CO02" : "SEL01";
    }

    //endregion 滤镜默认参数

    //region 美妆
    /**
     * 得到默认MakeupModel
     */
    public static MakeupModel createDefMakeupModel() {
        MakeupModel model = new MakeupModel();

        // Low-RAM devices get an empty MakeupModel with no look applied.
        if (!DeviceTier.hasAtLeast6GbRam()) {
            return model;
        }

        MakeupPartBean partBean = createDefPartBean();
        // The download state is refreshed before the check; a look whose state is FAIL is left
        // out, and the model keeps its empty defaults.
        partBean.updateDownloadState();
        if (partBean.downloadState != DownloadState2.FAIL) {
            model.looksPartBean = partBean;
            // The filter and every part below take the model's makeupIntensity, so the whole look
            // applies at one uniform strength.
            model.filterIntensity = model.makeupIntensity;

            List<MakeupPartBean> parts = partBean.parseChildBeans();
            // If the look yields no child parts, only looksPartBean and the filter intensity are
            // set.
            if (parts != null) {
                for (MakeupPartBean part : parts) {
                    model.setPartBeanByType(part.type, part);
                    model.setIntensityByType(part.type, model.makeupIntensity);
                }
            }
        }
        return model;
    }

    private static MakeupPartBean createDefPartBean() {
        MakeupPartBean partBean = new MakeupPartBean();
        if (AreaManager.isAsia()) {
            partBean.id = "Clear";
            partBean.name = "Clear";
            partBean.file = "clear.zip";
            partBean.thumb = "clear.webp";
        } else {
            partBean.id = "Nature";
            partBean.name = "Nature";
            partBean.file = "nature.zip";
            partBean.thumb = "nature.webp";
        }
        partBean.type = 0;
        return partBean;
    }

    //endregion


}
