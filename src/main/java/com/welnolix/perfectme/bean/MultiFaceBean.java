/*
 * Per-face edit state: undo and redo lists of FaceHistoryBean steps, two arrays of slider
 * intensities and an auto-beauty switch. The lists and arrays are created on first read. Each
 * intensity array takes its defaults from the EditCategory passed on that first call. Later calls
 * return the same array whatever category they pass.
 */
package com.welnolix.perfectme.bean;

import com.welnolix.perfectme.data.ReshapeType;
import com.welnolix.perfectme.edit.AutoBeautyType;
import com.welnolix.perfectme.edit.AutoEyesType;
import com.welnolix.perfectme.edit.EditCategory;

import java.util.ArrayList;
import java.util.List;

public class MultiFaceBean {

    private List<FaceHistoryBean> historyList;
    private List<FaceHistoryBean> reHistoryList;
    private float[] reshapeIntensitys;     //面部精修 界面中的功能强度（左边数值）
    private float[] reshapeIntensitys2;     //面部精修 右边数值
    private float[] touchUpIntensitys;     //美容精修的强度
    private boolean autoOn = false;  //是否开启自动美型


    public List<FaceHistoryBean> getHistoryList() {
        // Created empty on first read, so callers can add steps to the returned list without a
        // null check.
        if (historyList == null) {
            historyList = new ArrayList<>();
        }
        return historyList;
    }

    public List<FaceHistoryBean> getReHistoryList() {
        if (reHistoryList == null) {
            reHistoryList = new ArrayList<>();
        }
        return reHistoryList;
    }

    //初始化美型强度
    public float[] getReshapeIntensitys(EditCategory type) {
        // Always sized to the ReshapeType count, whatever the category. FACE and TOUCH_UP copy
        // each type's left value. AUTO_BEAUTY copies the AutoBeautyType defaults; if that copy
        // throws, for example because the defaults are longer, the array stays all zeros. EYES
        // copies AutoEyesType values into the leading slots. Other categories keep zeros.
        if (reshapeIntensitys == null) {
            reshapeIntensitys = new float[ReshapeType.values().length];
            if (type == EditCategory.FACE || type == EditCategory.TOUCH_UP) {
                for (int i = 0; i < reshapeIntensitys.length; i++) {
                    if (ReshapeType.values().length >= i) {
                        reshapeIntensitys[i] = ReshapeType.values()[i].getLeftValue();
                    }
                }
            } else if (type == EditCategory.AUTO_BEAUTY) {
                try {
                    float[] values = AutoBeautyType.getAllDefValue();
                    System.arraycopy(values, 0, reshapeIntensitys, 0, values.length);
                } catch (Exception ignored) {
                }
            } else if (type == EditCategory.EYES) {
                // reset runs before the values are read, so the copied numbers are whatever
                // AutoEyesType holds after it.
                AutoEyesType.reset();
                for (int i = 0; i < reshapeIntensitys.length; i++) {
                    if (i < AutoEyesType.values().length) {
                        reshapeIntensitys[i] = AutoEyesType.values()[i].getValue();
                    }
                }
            }
        }
        return reshapeIntensitys;
    }

    //初始化美型强度 右边数值
    public float[] getReshapeIntensitys2(EditCategory type) {
        // Only FACE fills in right-side values; every other category, including TOUCH_UP, keeps
        // all zeros.
        if (reshapeIntensitys2 == null) {
            reshapeIntensitys2 = new float[ReshapeType.values().length];
            if (type == EditCategory.FACE) {
                for (int i = 0; i < reshapeIntensitys2.length; i++) {
                    if (ReshapeType.values().length >= i) {
                        reshapeIntensitys2[i] = ReshapeType.values()[i].getRightValue();
                    }
                }
            }
        }
        return reshapeIntensitys2;
    }

    public boolean isAutoOn() {
        return autoOn;
    }

    public void setAutoOn(boolean autoOn) {
        this.autoOn = autoOn;
    }

    public void setHistoryList(List<FaceHistoryBean> historyList) {
        this.historyList = historyList;
    }

    public void setReHistoryList(List<FaceHistoryBean> reHistoryList) {
        this.reHistoryList = reHistoryList;
    }


}
