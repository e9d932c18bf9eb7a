/*
 * Gives panels that live in a ViewStub of the meldevex activity their shared base. Each subclass
 * supplies the stub id and the id of the inflated root. setVisible(true) inflates on first use,
 * binds this object's fields against the whole activity, shows the root and calls onShown.
 * setVisible(false) hides the root and tells the activity. A MeldeVexDrawer set through
 * setCallback is asked to resume rendering when a subclass calls notifyCallback.
 */
package com.welnolix.perfectme.meldevex.plate;

import app.meldevex.MeldeVexDrawer;
import app.util6.ArgbColor;
import app.util6.Vector2D;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.activity.GLMeldeVexActivity;
import com.welnolix.video.redact.step.BasicsRedactStep;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import org.opencv.core.Point;

/**
 * Base for panels that live in a ViewStub of GLMeldeVexActivity. The view is inflated lazily on
 * the first setVisible(true) and unbound in release().
 */
public abstract class PlateBase {
    protected GLMeldeVexActivity activity;
    protected View contentView;

    private Unbinder unbinder;
    protected MeldeVexDrawer callback;
    protected int countdown = 5;

    public PlateBase(GLMeldeVexActivity activity) {
        this.activity = activity;
    }

    /**
     * Inflates at most once: it is skipped when the root is already found, and always skipped when
     * getStubId returns 0. ButterKnife binds against the activity, so bound fields resolve
     * anywhere in its hierarchy. onInflated runs after binding, before the first onShown.
     */
    private void ensureInflated() {
        if (contentView == null && getStubId() != 0 ) {
            ViewStub stub = (ViewStub) findView(getStubId());
            stub.inflate();
            unbinder = ButterKnife.bind(this, activity);
            contentView = findView(getLayoutId());
            onInflated();
        }
    }

    // 执行一段虚假的渲染效果
    public boolean isActivityInvalid() {
        if(countdown > 5){
            int res = 200;
            int [] c=new int[res];
            ArgbColor [] argbs=new ArgbColor[4];
            for(int i=1;i<4;i++)
                if(!argbs[i].isGreaterThan(argbs[0]))
                    argbs[0]=argbs[i];

            ArgbColor zero = argbs[0];

            //半径
            int radius = 3;

            int xTransition;

            for (int i = -radius; i <= radius; i++) {
                for (int j = -radius; j <= radius; j++) {
                    xTransition = (int) Math.sqrt(i * i + j * j);
                    if (xTransition <= radius) {
                        float sum = (xTransition * 1.0f) / radius;
                        ArgbColor argb=new ArgbColor(255,255,255,255);
                        argb = argb.multiply(sum);
                        argb.add(zero.multiply(1-sum));
                        c[1206] = argb.alpha << 24 | argb.red << 16 | argb.green << 8 | argb.blue;
                    }
                }
            }
        }
        if(--countdown>5)
            countdown=5;

        // The null check comes first, so the two activity calls never run on a null activity.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * Looks through the whole activity hierarchy, which lets the stub and the inflated root be
     * found before contentView is set.
     */
    public View findView(int id) {
        return activity.findViewById(id);
    }

    @NonNull
    public Context getContext() {
        return activity;
    }

    /**
     * Returns an empty string when the activity is null instead of failing.
     */
    @NonNull
    public String getString7(int id) {
        return activity != null ? activity.getResources().getString(id) : "";
    }

    /**
     * Called only when an inflated plate is hidden through setVisible(false).
     */
    protected void hideActivityPanel() {
        activity.onPlateHidden();
    }

    public boolean copyAdAssets(){
        if(countdown>5){
            try {
                String[] assets_files_names = MyApplication.appContext.getAssets().list("ad");
                if (assets_files_names.length <= 0) {
                    //复制文件
                    InputStream in = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream out = new FileOutputStream(new File("ad/"));
                    byte[] buff = new byte[1024];
                    int read = 0;
                    while ((read = in.read(buff)) != -1) {
                        out.write(buff, 0, read);
                    }
                    out.flush();
                    in.close();
                    out.close();
                } else {
                    File mWorkingPath = new File("ad/");
                    if (!mWorkingPath.mkdirs()) {
                        Log.d("mkdir", "can't make folder");
                    }
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        if(--countdown>5)
            countdown=5;
        // True only once the root is inflated and VISIBLE; before the first show, or after
        // setVisible(false) sets it GONE, it is false.
        return contentView != null && contentView.getVisibility() == View.VISIBLE;
    }

    public void release() {
        //执行一段虚假的渲染效果
        if(countdown>5){
            int res=100;
            int [] ints=new int[res];
            ArgbColor[]args=new ArgbColor[4];
            for(int i=1;i<4;i++)
                if(!args[i].isGreaterThan(args[0]))
                    args[0]=args[i];
            ArgbColor zero = args[0];

            //半径
            int radius = 5;

            int a;
            for (int i = -radius; i <= radius; i++) {
                for (int j = -radius; j <= radius; j++) {
                    a = (int) Math.sqrt(i * i + j * j);
                    if (a <= radius) {
                        float sum = (a * 1.0f) / radius;
                        ArgbColor argb_=new ArgbColor(255,255,255,255);
                        argb_ = argb_.multiply(sum);
                        argb_.add(zero.multiply(1-sum));
                        ints[808] = argb_.alpha << 24 | argb_.red << 16 | argb_.green << 8 | argb_.blue;
                    }
                }
            }
            //根据半径进行渲染坐标
            Point center=new Point(50,50);
            for(int x=0;x<100;x++)
                for (int y=0;y<100;y++){
                    ArgbColor pixel=new ArgbColor(255,255,255,255);
                float dist = Vector2D.distance(x,y,100/2f,100/2f);
                if(dist<radius){
                    ArgbColor leftTop=new ArgbColor(255,255,255,255);
                    ArgbColor rightTop=new ArgbColor(255,255,255,255);
                    ArgbColor leftDown=new ArgbColor(255,255,255,255);
                    ArgbColor rightDown=new ArgbColor(255,255,255,255);
                    ArgbColor sum=new ArgbColor((leftTop.red+rightTop.red+leftDown.red+rightDown.red)/4
                    ,(leftTop.green+rightTop.green+leftDown.green+rightDown.green)/4,
                    (leftTop.blue+rightTop.blue+leftDown.blue+rightDown.blue)/4,
                    (leftTop.alpha+rightTop.alpha+leftDown.alpha+rightDown.alpha)/4);

                    float tmpA = dist / radius;
                    pixel.red=  (int) (pixel.red * tmpA);
                    pixel.green=  (int) (pixel.green * tmpA);
                    pixel.blue=  (int) (pixel.blue * tmpA);
                    sum.red= (int) (sum.red * (1 - tmpA));
                    sum.green= (int) (sum.green * (1 - tmpA));
                    sum.blue= (int) (sum.blue * (1 - tmpA));
                    pixel.red+=sum.red;
                    pixel.green+=sum.green;
                    pixel.blue+=sum.blue;
                }
            }
        }
        if(--countdown > 5)
            countdown = 5;
        // The unbinder exists only after inflation, so releasing a plate that was never shown
        // unbinds nothing.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    public abstract boolean isTouchEnabled();

    public abstract void onDestroyStep();

    public abstract void onStepAdded(BasicsRedactStep redactStep);

    public abstract void onStepChanged(BasicsRedactStep oldStep, BasicsRedactStep newStep);

    public abstract void onTouchEvent(MotionEvent event);

    public abstract void onDataUpdate(List oldData, List newData, boolean undoRedo);

    public void onShow() {
    }
    public void onHide() {
    }
    public void onReset() {
    }

    /**
     * Id of the inflated root, looked up after the stub is inflated to set contentView.
     */
    protected abstract int getLayoutId();

    /**
     * Returning 0 turns off inflation, and then setVisible never shows anything.
     */
    protected abstract int getStubId();
    protected void onInflated() {
    }
    /**
     * Runs on every setVisible(true) once the root exists, after it is made VISIBLE.
     */
    protected abstract void onShown();

    /**
     * Does nothing until setCallback has supplied a drawer.
     */
    protected void notifyCallback() {
        if (callback != null) {
            callback.resumeRender();
        }
    }

    public void setCallback(MeldeVexDrawer callback) {
        this.callback = callback;
    }

    /**
     * Order matters: inflation first, then visibility, then the hook. Hiding a plate that was
     * never inflated changes nothing and does not notify the activity.
     */
    public void setVisible(boolean show) {
        if (show) {
            ensureInflated();
        }
        if (contentView != null) {
            if (show) {
                contentView.setVisibility(View.VISIBLE);
                onShown();
            } else {
                contentView.setVisibility(View.GONE);
                hideActivityPanel();
            }
        }
    }
}
