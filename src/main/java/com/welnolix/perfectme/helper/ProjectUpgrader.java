/*
 * Brings saved camera and video projects up to the newest version by rewriting their face reshape
 * intensity arrays and edit steps in place. Camera projects have one conversion stage. Video
 * projects pass through ordered stages, and each stage stamps its version so that later stages see
 * earlier results. Every non-null project ends with its arrays padded to the current ReshapeType
 * count and the newest version stamped. Video stages touch both the segment pool and the segments
 * held by each step in the step stack, so both copies change together.
 */
package com.welnolix.perfectme.helper;

import com.welnolix.perfectme.bean.StepStackerBean;
import com.welnolix.perfectme.bean.VideoProjectBean;
import com.welnolix.perfectme.camera.data.CameraProjectBean;
import com.welnolix.perfectme.camera.data.FaceParam;
import com.welnolix.video.redact.RedactSegment;
import com.welnolix.video.redact.info.BasicsRedactInfo;
import com.welnolix.video.redact.info.FaceRedactInfo;
import com.welnolix.video.redact.info.LegsRedactInfo;
import com.welnolix.video.redact.step.BasicsRedactStep;
import com.welnolix.video.redact.step.FaceRedactStep;
import com.welnolix.video.redact.step.LegsRedactStep;
import com.welnolix.video.redact.step.SimpleFuncStep;

import java.util.Iterator;
import java.util.List;

import facereshape.FaceReshapeConverter;
import app.reshape4.ReshapeType;
import app.reshape4.ReshapeUtil;

/**
 * Upgrades saved camera and video projects to the newest project version.
 */
public abstract class ProjectUpgrader {

    public static void upgradeCameraProject(CameraProjectBean projectBean) {
        if (projectBean == null) {
            return;
        }

        int version = projectBean.version;
        // An up-to-date project is only padded, which still fixes any array whose length differs
        // from the ReshapeType count.
        if (version == CameraProjectBean.getNewestProjectVersion()) {
            padCameraIntensities(projectBean);
            return;
        }

        // Only projects below version 2 are converted, and any version from 2 up to the newest
        // goes straight to padding; saveInfo and faceParam must be non-null.
        if (version < 2) {
            FaceParam faceParam = projectBean.saveInfo.faceParam;
            if (faceParam.leftIntensities != null) {
                faceParam.leftIntensities = upgradeIntensitiesV2(faceParam.leftIntensities);
            }

            if (faceParam.rightIntensities != null) {
                faceParam.rightIntensities = upgradeIntensitiesV2(faceParam.rightIntensities);
            }

            projectBean.version = 2;
        }

        padCameraIntensities(projectBean);
        projectBean.version = CameraProjectBean.getNewestProjectVersion();
    }

    /**
     * Gives the default for slots that resizeIntensities appends: 0 for the eye smiley and lips
     * brighten types, and 0.5 for every other type.
     */
    private static float defaultIntensityFor(int index) {
        if (index == ReshapeType.RESHAPE_TYPE_EYE_SMILEY.ordinal() || index == ReshapeType.RESHAPE_TYPE_LIPS_BRIGHTEN.ordinal()) {
            return 0f;
        }
        return 0.5f;
    }

    private static float[] upgradeIntensitiesV2(float[] oldIntensities) {
        return FaceReshapeConverter.convert(oldIntensities);
    }

    /**
     * Arrays of the wrong length are copied into a new ReshapeType-sized array, truncating
     * extras and filling appended slots with per-type defaults.
     */
    private static float[] resizeIntensities(float[] oldIntensities) {
        // For example, with 44 types a 40-entry array keeps its 40 values and gets defaults in
        // slots 40 to 43, while a 46-entry array loses its last two values and the fill loop never
        // runs.
        if (oldIntensities.length != ReshapeType.values().length) {
            float[] newIntensities = new float[ReshapeType.values().length];
            System.arraycopy(oldIntensities, 0, newIntensities, 0, Math.min(oldIntensities.length, ReshapeType.values().length));
            for (int i = oldIntensities.length; i < newIntensities.length; i++) {
                newIntensities[i] = defaultIntensityFor(i);
            }
            return newIntensities;
        }
        return oldIntensities;
    }

    /**
     * Mutates and returns the same array. The face top value v becomes 0.5 + v/2, so 0 maps to
     * 0.5, 0.4 to 0.7 and 1 stays 1. The old forehead value moves to the upper face slot, so it
     * must be read before forehead is zeroed.
     */
    private static float[] remapFaceTopIntensity(float[] intensities) {
        intensities[ReshapeType.RESHAPE_TYPE_FACE_TOP.ordinal()] = 0.5f + intensities[ReshapeType.RESHAPE_TYPE_FACE_TOP.ordinal()] / 2.0f;
        intensities[ReshapeType.RESHAPE_TYPE_UPPER_FACE.ordinal()] = intensities[ReshapeType.RESHAPE_TYPE_FACE_FOREHEAD.ordinal()];
        intensities[ReshapeType.RESHAPE_TYPE_FACE_FOREHEAD.ordinal()] = 0f;
        return intensities;
    }

    /**
     * Every segment's editInfo is cast to FaceRedactInfo, so these lists may hold face segments
     * only, and both intensity arrays must be non-null.
     */
    private static void upgradeFaceSegmentsV3(List segments) {
        if (segments == null) {
            return;
        }

        for (RedactSegment segment : (List<RedactSegment>) segments) {
            FaceRedactInfo info = (FaceRedactInfo) segment.editInfo;
            // Resizing runs first so the face top, upper face and forehead ordinals are in range
            // before the remap.
            info.leftIntensities = remapFaceTopIntensity(resizeIntensities(info.leftIntensities));
            info.rightIntensities = remapFaceTopIntensity(resizeIntensities(info.rightIntensities));
        }
    }


    /**
     * Applies the same FaceReshapeConverter step that camera projects below version 2 receive.
     */
    private static void upgradeFaceSegmentsV4(List segments) {
        if (segments == null) {
            return;
        }

        for (RedactSegment segment : (List<RedactSegment>) segments) {
            FaceRedactInfo info = (FaceRedactInfo) segment.editInfo;
            info.leftIntensities = upgradeIntensitiesV2(info.leftIntensities);
            info.rightIntensities = upgradeIntensitiesV2(info.rightIntensities);
        }
    }

    /**
     * Unlike resizeIntensities, this fills missing slots from ReshapeUtil.createDefaultValues
     * instead of defaultIntensityFor, and it returns a correctly sized array unchanged.
     */
    private static float[] padIntensities(float[] intensities) {
        if (intensities.length != ReshapeType.values().length) {
            float[] newIntensities = ReshapeUtil.createDefaultValues();
            System.arraycopy(intensities, 0, newIntensities, 0, Math.min(intensities.length, newIntensities.length));
            return newIntensities;
        }
        return intensities;
    }

    private static void padFaceSegments(List segments) {
        if (segments == null) {
            return;
        }

        for (RedactSegment segment : (List<RedactSegment>) segments) {
            FaceRedactInfo info = (FaceRedactInfo) segment.editInfo;
            info.leftIntensities = padIntensities(info.leftIntensities);
            info.rightIntensities = padIntensities(info.rightIntensities);
        }
    }

    /**
     * Null arrays stay null; saveInfo and faceParam must exist.
     */
    private static void padCameraIntensities(CameraProjectBean bean) {
        if (bean == null) {
            return;
        }
        FaceParam faceParam = bean.saveInfo.faceParam;
        if (faceParam.leftIntensities != null) {
            faceParam.leftIntensities = padIntensities(faceParam.leftIntensities);
        }
        if (faceParam.rightIntensities != null) {
            faceParam.rightIntensities = padIntensities(faceParam.rightIntensities);
        }
    }

    /**
     * Pads the segment pool first and stops there when the step list is absent; otherwise the
     * segments of each face step are padded too.
     */
    private static void padVideoIntensities(VideoProjectBean projectBean) {
        if (projectBean == null) {
            return;
        }
        padFaceSegments(projectBean.getSegmentPoolBean().getFaceRedactSegmentList());

        StepStackerBean stepStackerBean = projectBean.getStepStackerBean();
        if (stepStackerBean == null || stepStackerBean.getStepList() == null) {
            return;
        }

        for (BasicsRedactStep step : stepStackerBean.getStepList()) {
            if (step instanceof FaceRedactStep) {
                FaceRedactStep faceRedactStep = (FaceRedactStep) step;
                padFaceSegments(faceRedactStep.segments);
            }
        }
    }

    /**
     * Stages run in order and each stamps its version, so a version 2 project goes through stages
     * 3, 4, 5 and 6 in one call; the segment pool must be non-null.
     */
    public static void upgradeVideoProject(VideoProjectBean projectBean) {
        if (projectBean == null) {
            return;
        }

        if (projectBean.getVersion() == VideoProjectBean.getNewestProjectVersion()) {
            padVideoIntensities(projectBean);
            return;
        }

        // Stage 3 resizes and remaps before stage 4 converts, so the converter receives the
        // resized and remapped arrays.
        if (projectBean.getVersion() < 3) {
            upgradeFaceSegmentsV3(projectBean.getSegmentPoolBean().getFaceRedactSegmentList());

            StepStackerBean stepStackerBean = projectBean.getStepStackerBean();
            if (stepStackerBean != null && stepStackerBean.getStepList() != null) {
                for (BasicsRedactStep step : stepStackerBean.getStepList()) {
                    if (step instanceof FaceRedactStep) {
                        FaceRedactStep faceRedactStep = (FaceRedactStep) step;
                        upgradeFaceSegmentsV3(faceRedactStep.segments);
                    }
                }
            }

            projectBean.setVersion(3);
        }

        if (projectBean.getVersion() < 4) {
            upgradeFaceSegmentsV4(projectBean.getSegmentPoolBean().getFaceRedactSegmentList());

            StepStackerBean stepStackerBean = projectBean.getStepStackerBean();
            if (stepStackerBean != null && stepStackerBean.getStepList() != null) {
                for (BasicsRedactStep step : stepStackerBean.getStepList()) {
                    if (step instanceof FaceRedactStep) {
                        FaceRedactStep faceRedactStep = (FaceRedactStep) step;
                        upgradeFaceSegmentsV4(faceRedactStep.segments);
                    }
                }
            }

            projectBean.setVersion(4);
        }

        if (projectBean.getVersion() < 5) {
            // v5: drop simple function steps of edit types 8 and 9
            StepStackerBean stepStackerBean = projectBean.getStepStackerBean();
            if (stepStackerBean != null && stepStackerBean.getStepList() != null) {
                // Removing through the iterator keeps the walk valid, whereas removing from the
                // list inside a for-each loop would throw ConcurrentModificationException.
                Iterator<BasicsRedactStep> iterator = stepStackerBean.getStepList().iterator();
                while (iterator.hasNext()) {
                    BasicsRedactStep basicsRedactStep = iterator.next();
                    if (basicsRedactStep instanceof SimpleFuncStep
                            && (basicsRedactStep.editType == 8 || basicsRedactStep.editType == 9)) {
                        iterator.remove();
                    }
                }
            }

            projectBean.setVersion(5);
        }

        if (projectBean.getVersion() < 6) {
            // v6: reset the auto slim params of all legs segments
            List<RedactSegment<LegsRedactInfo>> legsSlimRedactSegmentList = projectBean.getSegmentPoolBean().getLegsSlimRedactSegmentList();
            if (legsSlimRedactSegmentList != null) {
                // Segments with null editInfo are skipped, and every other segment must hold
                // LegsRedactInfo.
                for (RedactSegment redactSegment : legsSlimRedactSegmentList) {
                    BasicsRedactInfo basicsRedactInfo = redactSegment.editInfo;
                    if (basicsRedactInfo != null) {
                        ((LegsRedactInfo) basicsRedactInfo).resetAutoSlimParam();
                    }
                }
            }

            StepStackerBean stepStackerBean = projectBean.getStepStackerBean();
            if (stepStackerBean != null && stepStackerBean.getStepList() != null) {
                for (BasicsRedactStep basicsRedactStep : stepStackerBean.getStepList()) {
                    if (basicsRedactStep instanceof LegsRedactStep) {
                        LegsRedactStep legsRedactStep = (LegsRedactStep) basicsRedactStep;
                        for (RedactSegment redactSegment : legsRedactStep.segments) {
                            BasicsRedactInfo basicsRedactInfo = redactSegment.editInfo;
                            if (basicsRedactInfo != null) {
                                ((LegsRedactInfo) basicsRedactInfo).resetAutoSlimParam();
                            }
                        }
                    }
                }
            }

            projectBean.setVersion(6);
        }

        // Final padding matches every array to the current ReshapeType count before the newest
        // version is stamped.
        padVideoIntensities(projectBean);
        projectBean.setVersion(VideoProjectBean.getNewestProjectVersion());
    }
}
