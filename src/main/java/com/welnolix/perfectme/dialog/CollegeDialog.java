/*
 * AlertDialog whose cancel and edit-my-photo click handlers, wired by CollegeDialog_ViewBinding,
 * both simply dismiss it.
 */
package com.welnolix.perfectme.dialog;

import android.app.AlertDialog;

import butterknife.OnClick;

public class CollegeDialog extends AlertDialog {
    @OnClick(2131362502)
    public void clickCancel() {
        dismiss();
    }

    @OnClick(2131363456)
    public void clickEditMyPhoto() {
        dismiss();
    }

    protected CollegeDialog() {
        super(null);
    }
}
