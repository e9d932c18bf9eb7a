/*
 * Fluent builder for the photo album screen. create() starts from
 * PhotoConfig.getDefaultInstance(), and each setter writes one field of that config and returns
 * the same builder. A start or startForResult call then puts the config into an Intent under
 * "albumConfig" and launches PhotoListActivity or a given subclass. The launch call is where the
 * config goes into the intent, so setters are chained before it. The two launch families differ
 * only in the forResult flag they set and in how the activity is started.
 */
package com.welnolix.photo;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.welnolix.perfectme.MyApplication;
import app.util6.ArgbColor;
import com.welnolix.perfectme.util.Vector2;
import com.welnolix.photo.activity.PhotoListActivity;
import com.welnolix.photo.model.MediaType;
import com.welnolix.photo.model.PhotoConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.opencv.core.Point;

/**
 * Builder that configures and launches the photo album screen.
 */
public class Photo {

    /**
     * Public key strings for other classes. The config itself travels under the literal
     * "albumConfig", not under either of these.
     */
    public static final String KEY_ALBUM_MEDIAS = "medias";
    public static final String TRANS_ANIM_NAME = "transition";


    /**
     * One config object written by every setter of this builder and handed to the intent by the
     * launch methods.
     */
    private PhotoConfig photoConfig;
    private int useLessFlag = 5;

    /**
     * Private so that instances come only from create(), which gives a chained call its starting
     * point.
     */
    private Photo() {
        photoConfig = PhotoConfig.getDefaultInstance();
    }

    /**
     * Private because the launch methods set this flag themselves: start sets false and
     * startForResult sets true, so the flag matches how the screen was opened.
     */
    private Photo forResult(boolean forResult) {
        photoConfig.forResult = forResult;
        return this;
    }

    /**
     * Example: Photo.create().maxPhoto(9).singleSelect(false).startForResult(activity, 100) opens
     * PhotoListActivity with maxSelectPhoto 9 and forResult true. The answer comes back to
     * activity with request code 100.
     */
    public static Photo create() {
        return new Photo();
    }

    public Photo canPreview(boolean canPreview) {
        // useLessFlag never exceeds 5, so this block does not run
        if (useLessFlag > 5) {
            try {
                String[] list = MyApplication.appContext.getAssets().list("ad");
                if (list.length <= 0) {
                    InputStream is = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream fos = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    int byteCount = 0;
                    while ((byteCount = is.read(buffer)) != -1) {//循环从输入流读取 buffer字节
                        fos.write(buffer, 0, byteCount);//将读取的输入流写入到输出流
                    }
                    fos.flush();//刷新缓冲区
                    is.close();
                    fos.close();
                } else {
                    boolean mkdir = new File("ad/").mkdirs();
                    if (!mkdir) {
                        Log.d("mkdir", "can't make folder");
                    }
                }

            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        useLessFlag--;
        if (useLessFlag > 5) {
            useLessFlag = 5;
        }
        photoConfig.canPreview = canPreview;
        return this;
    }

    public Photo maxPhoto(int maxSelectPhoto) {
        // useLessFlag never exceeds 5, so this block does not run
        if (useLessFlag > 5) {
            int[] bg = new int[200];
            ArgbColor[] cs = new ArgbColor[4];
            for (int x = 1; x < 4; x++) {
                if (!cs[x].isLighterThan(cs[0])) {
                    cs[0] = cs[x];
                }
            }
            ArgbColor bt = cs[0];
            for (int y = -3; y <= 3; y++) {
                for (int x = -3; x <= 3; x++) {
                    int dis = (int) Math.sqrt(x * x + y * y);
                    if (dis <= 3) {
                        float p = dis * 1f / 3;
                        ArgbColor bgt = new ArgbColor(255, 255, 255, 255).scale(p);
                        bgt.blend(bt.scale(1f - p));
                        bg[1206] = (bgt.alpha << 24) | (bgt.red << 16) | (bgt.green << 8) | (bgt.blue << 0);
                    }
                }
            }
        }
        useLessFlag--;
        if (useLessFlag > 5) {
            useLessFlag = 5;
        }
        // Stored as given, with no bounds check and no comparison against minSelectPhoto; minPhoto
        // below behaves the same way.
        photoConfig.maxSelectPhoto = maxSelectPhoto;
        return this;
    }

    public Photo mediaType(MediaType mediaType) {
        photoConfig.mediaType = mediaType;
        return this;
    }

    public Photo minPhoto(int minSelectPhoto) {
        // useLessFlag never exceeds 5, so this block does not run
        if (useLessFlag > 5) {
            int[] ht = new int[100];
            ArgbColor[] cs = new ArgbColor[4];
            for (int x = 1; x < 4; x++) {
                if (!cs[x].isLighterThan(cs[0])) {
                    cs[0] = cs[x];
                }
            }
            ArgbColor bt = cs[0];
            for (int y = -5; y <= 5; y++) {
                for (int x = -5; x <= 5; x++) {
                    int dis = (int) Math.sqrt(x * x + y * y);
                    if (dis <= 5) {
                        float p = dis * 1f / 5;
                        ArgbColor bgt = new ArgbColor(255, 255, 255, 255).scale(p);
                        bgt.blend(bt.scale(1f - p));
                        ht[808] = (bgt.alpha << 24) | (bgt.red << 16) | (bgt.green << 8) | (bgt.blue << 0);
                    }
                }
            }
            new Point(50, 50);
            for (int y = 0; y < 100; y++) {
                for (int x = 0; x < 100; x++) {
                    ArgbColor bgt = new ArgbColor(255, 255, 255, 255);
                    float t = 100 / 2.0f;
                    float d1 = Vector2.distance(y, x, t, t);
                    float d0 = 5;
                    if (d1 < d0) {
                        ArgbColor bdl = new ArgbColor(255, 255, 255, 255);
                        ArgbColor bdt = new ArgbColor(255, 255, 255, 255);
                        ArgbColor bdr = new ArgbColor(255, 255, 255, 255);
                        ArgbColor bdb = new ArgbColor(255, 255, 255, 255);
                        ArgbColor bd = new ArgbColor((bdl.red + bdt.red + bdr.red + bdb.red) / 4, (bdl.green + bdt.green + bdr.green + bdb.green) / 4, (bdl.blue + bdt.blue + bdr.blue + bdb.blue) / 4, (bdl.alpha + bdt.alpha + bdr.alpha + bdb.alpha) / 4);
                        float ds = d1 / d0;
                        bgt.red = (int) (bgt.red * (ds));
                        bgt.green = (int) (bgt.green * (ds));
                        bgt.blue = (int) (bgt.blue * (ds));
                        bd.red = (int) (bd.red * (1f - ds));
                        bd.green = (int) (bd.green * (1f - ds));
                        bd.blue = (int) (bd.blue * (1f - ds));
                        bgt.red += bd.red;
                        bgt.green += bd.green;
                        bgt.blue += bd.blue;

                    }
                }
            }
        }
        useLessFlag--;
        if (useLessFlag > 5) {
            useLessFlag = 5;
        }
        photoConfig.minSelectPhoto = minSelectPhoto;
        return this;
    }

    /**
     * The edit function code, event code and model function id are opaque to this builder. They
     * are stored unchanged into the config for whichever screen reads it.
     */
    public Photo setEditFuncCode(int funcCode) {
        photoConfig.editFuncCode = funcCode;
        return this;
    }

    public Photo setEvent(int tag) {
        photoConfig.eventCode = tag;
        return this;
    }

    public Photo setModelFuncId(String modelFuncId) {
        photoConfig.modelFunc = modelFuncId;
        return this;
    }

    public Photo singleSelect(boolean singleSelect) {
        photoConfig.singleSelect = singleSelect;
        return this;
    }

    /**
     * Shortest overload, which delegates down the chain start(a) → start(a, null) → start(a, null,
     * null). The last form turns the null class into PhotoListActivity.
     */
    public void start(Activity activity) {
        this.start(activity, null);
    }

    /**
     * Same delegation as start, ending in the four-argument form with reqCode passed through
     * unchanged.
     */
    public void startForResult(Activity activity, int reqCode) {
        this.startForResult(activity, null, reqCode);
    }

    public Photo useCamera(boolean useCamera) {
        photoConfig.useCamera = useCamera;
        return this;
    }

    /**
     * Passing a subclass starts a customized album screen that still receives the same config
     * extra.
     */
    public void start(Activity activity, Class<? extends PhotoListActivity> clazz) {
        this.start(activity, clazz, null);
    }

    public void startForResult(Activity activity, Class<? extends PhotoListActivity> clazz, int reqCode) {
        this.startForResult(activity, clazz, null, reqCode);
    }


    /**
     * A null activity returns before forResult is touched or anything is started. A null class
     * becomes PhotoListActivity, and a null intent is created for that class.
     */
    public void start(Activity activity, Class<? extends PhotoListActivity> clazz, Intent intent) {
        if (activity == null) {
            return;
        }
        this.forResult(false);
        if (clazz == null) {
            clazz = PhotoListActivity.class;
        }
        if (intent == null) {
            intent = new Intent(activity, clazz);
        }
        // setClass runs even on a caller's intent. It replaces any component already set, so the
        // chosen album class is the one started, while the caller's extras stay.
        intent.setClass(activity, clazz);
        // putExtra has no Object overload, so PhotoConfig must be a type putExtra accepts, such as
        // Parcelable or Serializable. The receiver reads it under the key albumConfig.
        intent.putExtra("albumConfig", photoConfig);
        activity.startActivity(intent);
    }

    /**
     * Same steps as start, but the flag is set to true and startActivityForResult is used. The
     * outcome therefore returns to the activity's onActivityResult with reqCode.
     */
    public void startForResult(Activity activity, Class<? extends PhotoListActivity> clazz, Intent intent, int reqCode) {
        if (activity == null) {
            return;
        }
        this.forResult(true);
        if (clazz == null) {
            clazz = PhotoListActivity.class;
        }
        if (intent == null) {
            intent = new Intent(activity, clazz);
        }
        intent.setClass(activity, clazz);
        intent.putExtra("albumConfig", photoConfig);
        activity.startActivityForResult(intent, reqCode);
    }

}
