/*
 * ConfirmDialog variant with an empty title. It inflates dialog_confirmmessage against
 * mLlControlHeight without attaching it, and makes the status bar transparent once shown.
 */
package com.welnolix.perfectme.dialog;

import app.util2.WindowInsetsHelper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.welnolix.perfectme.R;

public class ConfirmMessageDialog extends ConfirmDialog {

	public ConfirmMessageDialog(Context context, String message, ConfirmDialog.Callback callback) {
		super(context, "", message, callback);
	}

	@Override
	public View onCreateView() {
		return LayoutInflater.from(getContext()).inflate(R.layout.dialog_confirmmessage, mLlControlHeight, false);
	}

	@Override
	public void show() {
		super.show();
		WindowInsetsHelper.makeStatusBarTransparent(getWindow());
	}
}
