/*
 * A dialog with three option views and a close button; QuestionnaireDialog1_ViewBinding looks up
 * each id in the inflated layout and routes a click on it to the matching method here.
 */
package com.welnolix.perfectme.dialog.questionnaire;

import butterknife.OnClick;

import com.weltetec.moledetect.R;

import common.ui.dialog.base.core.BaseDialog;

public class QuestionnaireDialog1 extends BaseDialog<QuestionnaireDialog1> {

    @OnClick(R.id.tv_option_1)
    public void clickOption1() {

    }

    @OnClick(R.id.tv_option_2)
    public void clickOption2() {

    }

    @OnClick(R.id.tv_option_3)
    public void clickOption3() {

    }

    @OnClick(R.id.btn_close)
    public void clickClose() {

    }

    protected QuestionnaireDialog1() {
        super(null);
    }

}
