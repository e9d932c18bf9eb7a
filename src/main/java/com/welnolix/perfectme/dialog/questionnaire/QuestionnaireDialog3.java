/*
 * A dialog with two option views and a close button; QuestionnaireDialog3_ViewBinding finds each
 * id in the layout and calls the matching method on a click.
 */
package com.welnolix.perfectme.dialog.questionnaire;

import butterknife.OnClick;

import com.weltetec.moledetect.R;

import common.ui.dialog.base.core.BaseDialog;

public class QuestionnaireDialog3 extends BaseDialog<QuestionnaireDialog3> {

    @OnClick(R.id.tv_option_1)
    public void clickOption1() {

    }

    @OnClick(R.id.tv_option_2)
    public void clickOption2() {

    }

    @OnClick(R.id.btn_close)
    public void clickClose() {

    }

    protected QuestionnaireDialog3() {
        super(null);
    }

}
