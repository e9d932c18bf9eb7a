/*
 * A dialog with an answer text field, a submit view and a close button;
 * QuestionnaireDialog4_ViewBinding fills mEtAnswer and calls the two methods on clicks.
 */
package com.welnolix.perfectme.dialog.questionnaire;

import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.weltetec.moledetect.R;

import common.ui.dialog.base.core.BaseDialog;

public class QuestionnaireDialog4 extends BaseDialog<QuestionnaireDialog4> {

    @BindView(R.id.et_answer)
    EditText mEtAnswer;

    @OnClick(R.id.tv_submit)
    public void clickSubmit() {

    }

    @OnClick(R.id.btn_close)
    public void clickClose() {

    }

    protected QuestionnaireDialog4() {
        super(null);
    }

}
