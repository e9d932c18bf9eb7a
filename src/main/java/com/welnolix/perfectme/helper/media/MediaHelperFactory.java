/*
 * Maps an integer mode to the ImportStrategy an import uses. Mode 0 gets an inline strategy that
 * measures how much of the image the faces cover. Five other modes get dedicated strategy classes,
 * and anything else falls back to DefaultImportHelper. The chosen strategy's getMode() later
 * decides how FaceDetectHelper runs.
 */
package com.welnolix.perfectme.helper.media;

import analytics.events.EventLogger;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.data.EditHistory;
import com.welnolix.perfectme.event.BaseEvent;
import com.welnolix.video.activity.BasicsActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MediaHelperFactory {
    public int mode;

    public MediaHelperFactory(int mode) {
        this.mode = mode;
    }

    public ImportStrategy createHelper(BasicsActivity activity) {
        if (this.mode == 0) {
            return new ImportStrategy() {
                @Override
                public void runOnMain(Runnable runnable) {
                    runnable.run();
                }

                @Override
                public boolean checkFaces(List list) {
                    // Sums the face rectangle areas, skipping null ones, and divides by the scaled
                    // bitmap's pixel count. For example, one 400x400 face on a 1000x1000 bitmap
                    // gives 160000 / 1000000 = 0.16, which is above 0.15, so the face event is
                    // logged. An empty list gives 0 and the body event.
                    float faceSize = 0.0f;
                    for (FaceInfoBean info : (List<FaceInfoBean>) list) {
                        RectF rectF = info.getRectF();
                        if (rectF != null) {
                            faceSize += rectF.width() * rectF.height();
                        }
                    }
                    Bitmap bitmap = EditHistory.getInstance().getScaledBitmap();
                    float pixels = (float) (bitmap.getWidth() * bitmap.getHeight());
                    float ratio = faceSize / pixels;
                    // The ratio is stored on EditHistory and true is returned regardless, so this
                    // strategy never stops the import at this check.
                    EditHistory.getInstance().scale = ratio;
                    if (ratio > 0.15f) {
                        EventLogger.logResourceUseKeyValue("选图_识别人脸_人脸", "otherpages");
                    } else {
                        EventLogger.logResourceUseKeyValue("选图_识别人脸_身体", "otherpages");
                    }
                    return true;
                }

                @Override
                public int getMode() {
                    // Mode 1 makes FaceDetectHelper run the detectFaces path with the options
                    // built for mode 1.
                    return 1;
                }

                @Override
                public void postDone() {
                    EventBus.getDefault().post(new BaseEvent(2000));
                }

                @Override
                public boolean isSynchronous() {
                    return true;
                }

                @Override
                public void runAfterCheck(Runnable runnable) {
                    HelperUtils.runNow(this, runnable);
                }
            };
        } else if (this.mode == 65) {
            return new AiProfileImportStrategy(activity);
        } else if (this.mode == 68) {
            return new BodyStyleMediaHandler(activity);
        } else if (this.mode == 72) {
            return new HairImportStrategy(activity);
        } else if (this.mode == 73) {
            return new ClothesStyleMediaHandler(activity);
        } else if (this.mode == 70) {
            return new AiSelfieTask(activity, null);
        }
        // Any mode not listed above, including negative ones, gets the default strategy.
        return new DefaultImportHelper();
    }

    /**
     * Strategy with no face check. getMode() returns 0, which FaceDetectHelper.start() treats as
     * an immediate failure, so the import ends through the failure callback.
     */
    public static class DefaultImportHelper implements ImportStrategy {

        @Override
        public void runOnMain(Runnable runnable) {
            runnable.run();
        }

        @Override
        public boolean checkFaces(List list) {
            return true;
        }

        @Override
        public int getMode() {
            return 0;
        }

        @Override
        public void postDone() {
            EventBus.getDefault().post(new BaseEvent(2000));
        }

        @Override
        public boolean isSynchronous() {
            return true;
        }

        @Override
        public void runAfterCheck(Runnable runnable) {
            HelperUtils.runNow(this, runnable);
        }
    }
}
