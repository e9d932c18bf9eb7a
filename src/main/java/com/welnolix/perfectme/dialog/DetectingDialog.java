/*
 * Dialog built on a_2 that holds one text view, filled by DetectingDialog_ViewBinding.
 */
package com.welnolix.perfectme.dialog;

import android.widget.TextView;

import butterknife.BindView;

import c.c.b.b.a.a_2;

public class DetectingDialog extends a_2<DetectingDialog> {

    @BindView(2131363617)
    TextView textView;

    protected DetectingDialog() {
        super(null);
    }
}
