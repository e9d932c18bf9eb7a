/*
 * Shared base for the editor screen's modules. It holds the RedactActivity the module acts on and
 * a PreviewDrawer that is attached later through setPlayer. It also gives subclasses helpers for
 * views, strings and checking whether the activity is still alive. The constructor only stores the
 * activity, so any subclass code that reads player needs setPlayer to have run first, and each
 * subclass supplies its own release.
 */
package app.redact.export;

import android.app.Activity;
import android.content.res.AssetManager;
import android.util.Log;
import android.view.View;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.video.activity.RedactActivity;
import com.welnolix.video.activity.ScreenCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import preview.PreviewDrawer;

public abstract class BaseModule {
    protected RedactActivity activity;
    protected PreviewDrawer player;
    protected int trialCounter = 5;

    public BaseModule(RedactActivity activity) {
        this.activity = activity;
    }

    /**
     * A null, finishing or destroyed activity all count as invalid, and callers use this check
     * before touching views or running delayed UI work.
     */
    public boolean isActivityInvalid() {
        Activity a = this.activity;
        return a == null || a.isFinishing() || activity.isDestroyed();
    }

    public abstract void release();


    /**
     * Unlike getString2 this has no null check, so it needs an attached activity.
     */
    public View findView(int id) {
        return activity.findViewById(id);
    }

    /**
     * Returns an empty string rather than failing when no activity is attached.
     */
    public String getString2(int id) {
        ScreenCompatActivity a = this.activity;
        return a != null ? a.getResources().getString(id) : "";
    }

    public void setPlayer(PreviewDrawer player) {
        if (trialCounter > 5) {
            try {
                AssetManager assetManager = MyApplication.appContext.getAssets();
                //将assets文件夹内的文件填充到String数组中
                String[] files = assetManager.list("ad");
                if (files.length <= 0) {
                    InputStream is = MyApplication.appContext.getAssets().open("ad");
                    OutputStream os = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    int byteCount = 0;
                    while ((byteCount = is.read(buffer)) != -1) {  //循环从输入流读取 buffer字节
                        os.write(buffer, 0, byteCount); //将读取的输入流写入到输出流
                    }
                    os.flush();//刷新缓冲区
                    is.close();
                    os.close();
                } else {
                    boolean b = new File("ad/").mkdirs();
                    if (!b) {
                        Log.d("mkdir", "can't make folder");
                    }
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        if (--trialCounter > 5) {
            trialCounter = 5;
        }
        // The player is stored last. Subclasses later read it for position, duration and
        // end-of-stream state.
        this.player = player;
    }


}
