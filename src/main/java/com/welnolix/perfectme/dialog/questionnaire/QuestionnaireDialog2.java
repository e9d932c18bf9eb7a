/*
 * A dialog with four option views and a close button; QuestionnaireDialog2_ViewBinding finds each
 * id in the inflated layout and calls the matching method here when that view is clicked.
 */
package com.welnolix.perfectme.dialog.questionnaire;

import butterknife.OnClick;

import com.weltetec.moledetect.R;

import common.ui.dialog.base.core.BaseDialog;

public class QuestionnaireDialog2 extends BaseDialog<QuestionnaireDialog2> {

    @OnClick(R.id.tv_option_1)
    public void clickOption1() {

    }

    @OnClick(R.id.tv_option_2)
    public void clickOption2() {

    }

    @OnClick(R.id.tv_option_3)
    public void clickOption3() {

    }

    @OnClick(R.id.tv_option_4)
    public void clickOption4() {

    }

    @OnClick(R.id.btn_close)
    public void clickClose() {

    }

    protected QuestionnaireDialog2() {
        super(null);
    }

}
