/*
 * Base holder for question rows: finds the title, image, loading spinner and option container in
 * the shared question layout, which the single-choice, multiple-choice and text-input holders then
 * fill.
 */
package com.prilaren.jalrodex.views.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.ViewIds;

/** 问题holder的基类. */
public class BaseQuestionHolder extends RecyclerView.ViewHolder { //单选或多选 或文本框.

    public ImageView imageView;
    public ImageView loadingView;
    public TextView titleView;

    public LinearLayout optionContainer;

    public BaseQuestionHolder(View view) {
        super(view);

        titleView = (TextView) view.findViewById(ViewIds.questionTitle);
        imageView = (ImageView) view.findViewById(ViewIds.questionImage);
        loadingView = (ImageView) view.findViewById(ViewIds.questionLoading);
        optionContainer = (LinearLayout) view.findViewById(ViewIds.optionContainer);
    }

    /**
     * Removes every child of the option container, if the layout has one, before a rebind adds new
     * ones.
     */
    public void clearOptions(){
        if (optionContainer != null)
            optionContainer.removeAllViews();
    }

}
