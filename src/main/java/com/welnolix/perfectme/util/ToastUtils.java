package com.welnolix.perfectme.util;

import app.util6.ToastUtil;

/** Toasts of the older screens (called as ToastUtils.INSTANCE.show), shown by the app's ToastUtil. */
public class ToastUtils {
    /**
     * Single shared instance; the class holds no state of its own.
     */
    public static final ToastUtils INSTANCE = new ToastUtils();

    public void show(String text) {
        ToastUtil.showText(text);
    }
}
