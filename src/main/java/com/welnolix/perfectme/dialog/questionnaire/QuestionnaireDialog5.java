/*
 * A dialog whose only bound control is a close button; QuestionnaireDialog5_ViewBinding calls
 * clickClose when it is clicked.
 */
package com.welnolix.perfectme.dialog.questionnaire;

import butterknife.OnClick;

import com.weltetec.moledetect.R;

import common.ui.dialog.base.core.BaseDialog;

public class QuestionnaireDialog5 extends BaseDialog<QuestionnaireDialog5> {

    @OnClick(R.id.btn_close)
    public void clickClose() {

    }

    protected QuestionnaireDialog5() {
        super(null);
    }

}
