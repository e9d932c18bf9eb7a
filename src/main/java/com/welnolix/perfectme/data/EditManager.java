/*
 * Keeps the photo being edited in one shared instance, along with a detected base face and a
 * file-backed undo and redo history. getCurBitmap and setCurBitmap hold the working bitmap.
 * detecteFace finds one face on a background thread and stores a square faceRect, which the face
 * getters scale and shift by the values from setFaceOffset. reset prepares the cache folder and
 * clears the counters, after which pushStep, popStep and recoverStep save and reload PNG snapshots
 * named temp plus a step number.
 */
package com.welnolix.perfectme.data;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.FaceDetector;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.util.BitmapUtil;
import app.util6.StorageDirs;
import com.prilaren.googleanalysis.GaManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class EditManager {
    /**
     * Edit tool codes. The values 2, 3, 4, 5, 11, 12 and 13 equal the codes
     * DataManager.getIdFromTypeName returns for the matching category names.
     */
    public static final int EDIT_HEIGHT = 1;
    public static final int EDIT_ABS = 2;
    public static final int EDIT_FACE = 3;
    public static final int EDIT_BEARD = 4;
    public static final int EDIT_TATTOO = 5;
    public static final int EDIT_SLIM = 6;
    public static final int EDIT_ADJUST = 7;
    public static final int EDIT_SMOOTH = 8;
    public static final int EDIT_CLEANSER = 9;
    public static final int EDIT_CROP = 10;
    public static final int EDIT_FILTER = 11;
    public static final int EDIT_STICKER = 12;
    public static final int EDIT_DRESSUP = 13;
    public static final int EDIT_COLLAGE = 14;
    public static final int EDIT_POSTER = 15;
    public static final int EDIT_TEMPLATE = 16;

    /**
     * Folder that holds the undo snapshots temp0, temp1 and so on.
     */
    private static String pathCache = StorageDirs.INSTANCE.getDirPath() + "cache";

    private static EditManager editManagerInst;

    public Bitmap origBitmap;

    public boolean firstEnter;

    //用于美型时的基准脸的各项参数
    private float distance;

    // 设置坐标偏移和缩放
    public int faceOffsetX = 0;
    public int faceOffsetY = 0;
    public float faceScale = 1.0f;

    private Bitmap curBitmap;

    //美形时，基准脸数据
    public Rect faceRect;
    private PointF faceMidPoint;

    public static EditManager getInstance() {
        if (editManagerInst == null)
            editManagerInst = new EditManager();
        return editManagerInst;
    }

    /**
     * When no bitmap is set, this logs an analytics event, restarts the app's launch activity and
     * returns a 1 by 1 placeholder, so the caller still gets a non-null bitmap.
     */
    public Bitmap getCurBitmap() {
        if (curBitmap == null) {
            GaManager.sendEvent("进入后台页面被销毁");

            Context context = MyApplication.appContext;
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);

            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }

        return curBitmap;
    }

    /**
     * Only swaps the reference; the previous bitmap is neither copied nor recycled.
     */
    public void setCurBitmap(Bitmap bitmap) {
        if (bitmap != curBitmap)
            curBitmap = bitmap;
    }

    /**
     * mkdir creates only the last folder level. This must run before pushStep so the snapshots
     * have a folder to go into.
     */
    public void reset() {
        File file = new File(pathCache);
        if (!file.exists())
            file.mkdir();
        stepNum = 0;
        maxStep = 0;
        for (int i = 0; i < editedFunc.length; i++) {
            editedFunc[i] = 0;
        }
    }

    /**
     * Makes an odd width even, as android.media.FaceDetector needs. For example, 101 by 201 is
     * scaled to 102 by 202.
     */
    private void resizeBitmap() {
        int width = 0, height = 0;
        if (getCurBitmap().getWidth() % 2 != 0) {
            width = getCurBitmap().getWidth() + 1;
            height = getCurBitmap().getHeight();
        }
        if (getCurBitmap().getHeight() % 2 != 0) {
            height = getCurBitmap().getHeight() + 1;
        }

        if (width != 0 || height != 0) {
            if(width > 0 && height > 0) setCurBitmap(BitmapUtil.scaleBitmapToSize(getCurBitmap(), width, height));
        }
    }

    /**
     * Runs on a new thread, so faceRect is set some time after the call returns. Only failure is
     * reported, through callBack.onFailed.
     */
    public void detecteFace(Context context, final CallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                resizeBitmap();
                faceMidPoint = new PointF();
                // FaceDetector works on RGB_565 bitmaps, hence the copy. The working bitmap itself
                // is left as it was.
                Bitmap bitmap = getCurBitmap().copy(Bitmap.Config.RGB_565, true);

                // Looks for at most one face.
                FaceDetector detector = new FaceDetector(bitmap.getWidth(), bitmap.getHeight(), 1);
                FaceDetector.Face[] faces = new FaceDetector.Face[1];
                int realFaceNum = detector.findFaces(bitmap, faces);
                if (realFaceNum > 0) {
                    faces[0].getMidPoint(faceMidPoint);
                    distance = faces[0].eyesDistance();

                    // A square centred on the face midpoint whose half-side equals the eye
                    // distance. For example, midpoint (200, 300) and distance 50 give the
                    // rectangle (150, 250, 250, 350).
                    faceRect = new Rect((int) (faceMidPoint.x - distance),
                            (int) (faceMidPoint.y - distance),
                            (int) (faceMidPoint.x + distance),
                            (int) (faceMidPoint.y + distance));
                    if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
                } else {
                    faceRect = null;
                    if (callBack != null) callBack.onFailed();
                }
            }
        }).start();
    }

    public interface CallBack {
        void onFailed();
    }

    /**
     * The stored scale and offsets map faceRect from bitmap coordinates into another space for the
     * getters below.
     */
    public void setFaceOffset(int offsetX, int offsetY, float scale) {
        faceOffsetX = offsetX;
        faceOffsetY = offsetY;
        faceScale = scale;
    }

    public int getFaceOffsetX() {
        // Returns the scaled centre plus the offset, so centreX 200, scale 0.5 and offset 10 give
        // 110. It throws if detection found no face, because faceRect is then null.
        return (int) (faceRect.centerX() * faceScale) + faceOffsetX;
    }

    public int getFaceOffsetY() {
        return (int) (faceRect.centerY() * faceScale) + faceOffsetY;
    }

    public int getFaceWidth() {
        // Only the width is scaled; no offset is added.
        return (int) (faceRect.width() * faceScale);
    }

    //------------------------------------------------------回退字段
    public int stepNum = 0;
    /**
     * stepNum is the snapshot index the next push writes. maxStep is one past the newest snapshot
     * on disk, so snapshots 0 through maxStep - 1 exist.
     */
    public int maxStep = 0;

    public boolean isCanUndo() {
        return stepNum != 0;
    }

    public boolean isCanRedo() {
        // For example, stepNum 1 and maxStep 3 allow redo, while stepNum 2 and maxStep 3 do not.
        return stepNum < maxStep - 1;
    }

    /**
     * Writes the current bitmap as temp plus stepNum, then advances. Setting maxStep to stepNum
     * drops any redo steps. The callback runs on the calling thread even if the write failed.
     */
    public void pushStep(SaveCallBack callBack) {
        String currentTempFilePath;
        currentTempFilePath = pathCache + "/temp" + stepNum;
        try {
            FileOutputStream out = new FileOutputStream(currentTempFilePath);
            getCurBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        stepNum++;
        maxStep = stepNum;
        if (callBack != null)
            callBack.onFinish();
    }

    public interface SaveCallBack {
        void onFinish();
    }

    public void popStep() {
        String currentTempFilePath;
        if (isCanUndo()) {
            // At the newest step the current picture has no snapshot yet, so it is saved first to
            // allow a redo back to it. For example, after two pushes (stepNum 2, maxStep 2) undo
            // saves temp2, sets maxStep to 3 and loads temp1.
            if (maxStep == stepNum) {
                currentTempFilePath = pathCache + "/temp" + stepNum;
                try {
                    FileOutputStream out = new FileOutputStream(currentTempFilePath);
                    getCurBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                maxStep++;
            }
            stepNum--;
            currentTempFilePath = pathCache + "/temp" + stepNum;

            try {
                FileInputStream fis = new FileInputStream(currentTempFilePath);
                setCurBitmap(BitmapFactory.decodeStream(fis));
                fis.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The decoded bitmap is replaced with a mutable RGB_565 copy.
            setCurBitmap(getCurBitmap().copy(Bitmap.Config.RGB_565, true));
        }
    }

    /**
     * For example, from stepNum 1 and maxStep 3 this loads temp2; after that stepNum 2 equals
     * maxStep - 1 and redo stops.
     */
    public void recoverStep() {
        if (isCanRedo()) {
            stepNum++;
            String currentTempFilePath = pathCache + "/temp" + stepNum;
            try {
                FileInputStream fis = new FileInputStream(currentTempFilePath);
                setCurBitmap(BitmapFactory.decodeStream(fis));
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            setCurBitmap(getCurBitmap().copy(Bitmap.Config.RGB_565, true));
        }
    }

    public boolean useDefaultPic = false;
    /**
     * The 17 slots leave room for index 16, the largest EDIT_ code. reset clears them.
     */
    public int[] editedFunc = new int[17];
}
