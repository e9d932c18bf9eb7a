/*
 * Displays a questionnaire in a RecyclerView from one mixed list: a head item at position 0,
 * question items in between, and a foot item at the last position. getItemViewType maps each item
 * to a view type, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder
 * hands off to that holder's bind method, which reads its item from the shared items list by
 * position. Question holders rebuild their option or text-input views on every bind and report
 * answers through ItemActionListener, while head and foot clicks go to HeaderFooterListener.
 * footerSelected is adapter state that only the foot row reads.
 */
package com.prilaren.jalrodex.views.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import app.res.AttrIds;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.util7.ClickThrottle;
import app.util7.SystemInfo;
import com.prilaren.jalrodex.widget.MultiOptionView;
import com.prilaren.jalrodex.widget.OptionView;
import com.prilaren.jalrodex.widget.TextInputView;

import com.prilaren.jalrodex.JalroDexActivity;
import com.prilaren.jalrodex.data.model.Option;
import com.prilaren.jalrodex.data.model.RvFootItem;
import com.prilaren.jalrodex.data.model.RvHeadItem;
import com.prilaren.jalrodex.data.model.RvQuestionItem;
import com.prilaren.jalrodex.views.holder.BaseQuestionHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表的数据显示适配器，需要把不同类型的Item塞在一个列表中。
 * 针对自定义类型，选择定义相应类型的ViewHolder。
 */
public class RvItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Raw list holding RvHeadItem, RvQuestionItem and RvFootItem objects together; every holder
     * casts its entry by position, so the head must sit at index 0 and the foot at the last index
     * for their binds to run.
     */
    private List items;

    private HeaderFooterListener headFooterListener; //Header/Footer 的监听.
    private ItemActionListener itemActionListener; //Item 的操作监听.
    /**
     * Loaded once in the constructor and shared by the loading spinner of every question row that
     * is fetching an image.
     */
    final Animation loadingAnimation;
    /**
     * Drives the selected state of the footer's submit view; only bindFootItem reads it.
     */
    private boolean footerSelected;

    public RvItemAdapter(Context context, List items,
                         HeaderFooterListener headFooterListener, ItemActionListener itemActionListener) {
        this.context = context;
        this.items = items;
        this.headFooterListener = headFooterListener;
        this.itemActionListener = itemActionListener;
        loadingAnimation = AnimationUtils.loadAnimation(context, com.welnolix.perfectme.R.anim.adlib_anim_rotate);
    }

    /**
     * Stores the flag and rebinds only the last row, which is where the footer is expected to sit,
     * so its submit view picks up the new selected state.
     */
    public void setFooterSelected(boolean selected){
        footerSelected = selected;
        notifyItemChanged(items.size() - 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Head items are type 0, and questions map their own type 1, 2 or 3 (single choice,
        // multiple choice, text input) to the same number. Any other question type, the foot item
        // and any unknown object all return 4 and so get a footer holder; at a non-last position
        // bindFootItem then returns without binding anything.
        if (items.get(position) instanceof RvHeadItem) {
            return 0;
        } else if (items.get(position) instanceof RvQuestionItem) {
            if (((RvQuestionItem) items.get(position)).type == 1) {//单选题展示
                return 1;
            } else if (((RvQuestionItem) items.get(position)).type == 2) {//多选题方式
                return 2;
            } else if (((RvQuestionItem) items.get(position)).type == 3){//文本输入
                return 3;
            } else return 4;
        } else if (items.get(position) instanceof RvFootItem){
            return 4;
        }else
            return 4;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches by holder class rather than by view type; each bind method re-checks the
        // position itself.
        if (holder instanceof HeadViewHolder)
            ((HeadViewHolder) holder).bindHeadItem(position);
        else if (holder instanceof SingleChoiceViewHolder)
            ((SingleChoiceViewHolder) holder).bindQuestionItem(position);
        else if (holder instanceof MultiChoiceViewHolder)
            ((MultiChoiceViewHolder) holder).bindQuestionItem(position);
        else if (holder instanceof TextInputViewHolder){
            ((TextInputViewHolder) holder).bindQuestionItem(position);
        }

       else if (holder instanceof FootViewHolder)
            ((FootViewHolder) holder).bindFootItem(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;

        // Types 1 to 3 inflate the same question layout and differ only in which holder fills its
        // option container; every other type falls through to the footer layout.
        if (viewType == 0) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.itemHead, parent, false);
            return new HeadViewHolder(itemView);
        } else if (viewType == 1) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.itemQuestion, parent, false);
            return new SingleChoiceViewHolder(itemView);
        } else if (viewType == 2) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.itemQuestion, parent, false);
            return new MultiChoiceViewHolder(itemView);
        } else if (viewType == 3) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.itemQuestion, parent, false);
            return new TextInputViewHolder(itemView);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.itemFoot, parent, false);
            return new FootViewHolder(itemView);
        }
    }

    public void loadImage(final ImageView imageView, final ImageView loadingView, String url) {
        // With no URL, clearing the request matters for recycled rows: it drops any earlier load
        // aimed at this ImageView, so a picture from the row's previous question is not shown
        // here.
        if (url == null || url.equals("")){
            Glide.with(context).clear(imageView);
            imageView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            return;
        }else {
            // Image and spinner are both shown while the load runs; the spinner keeps rotating
            // until the target reports the drawable as ready.
            imageView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.startAnimation(loadingAnimation);
        }

        Glide.with(context).load(url)
                .into(new DrawableImageViewTarget(imageView) {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        // super puts the drawable into the ImageView; only after that is the
                        // spinner stopped and hidden.
                        super.onResourceReady(resource, transition);
                        loadingView.clearAnimation();
                        loadingView.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * For required questions a space is appended and an ImageSpan of the required-mark drawable
     * covers exactly that space. Example: the title "03. Age  " has length 9, so the span covers
     * index 9 to 10 of the 10-character string.
     */
    public void setTitleWithIcon(boolean requireAsk, String title, TextView titleView){
        if (requireAsk){ //必答 标签处理
            Drawable d = context.getResources().getDrawable(DrawableIds.requiredMark);
            // ImageSpan draws the drawable within its bounds, so they are set to the drawable's
            // intrinsic size first.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            SpannableString sp=new SpannableString(title + " ");
            sp.setSpan(new ImageSpan(d,ImageSpan.ALIGN_BASELINE),title.length(),
                    title.length()+1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            titleView.setText(sp);
        } else
            titleView.setText(title);
    }

    /**
     * ****************************** RvItem监听 ********************************
     */
    public interface HeaderFooterListener {
        void onHeadClick();
        void onFootClick();
    }

    /**
     * onImageClicked receives both question image URLs and the ids passed up from option text
     * callbacks.
     */
    public interface ItemActionListener {
        /* 选项选中 */
        void onOptionSelected(int position);
        void onTextAnswer(int position, String answer);
        void onImageClicked(String url);
    }

    /**
     * ****************************** RvItem类型 ********************************
     */
    //用于收集的基本信息区.
    class HeadViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView titleView;
        TextView descView;

        public HeadViewHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(ViewIds.headIcon);
            titleView = (TextView) view.findViewById(ViewIds.headTitle);
            descView = (TextView) view.findViewById(ViewIds.headDesc);
        }

        /**
         * Binds only at position 0; an icon click reaches onHeadClick when a listener is set.
         */
        public void bindHeadItem(int position) {
            if (position != 0) return;

            RvHeadItem headItem = (RvHeadItem) items.get(position);

            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (headFooterListener != null) {
                        headFooterListener.onHeadClick();
                    }
                }
            });

            titleView.setText(headItem.title);
            descView.setText(headItem.desc);
        }
    }

    class SingleChoiceViewHolder extends BaseQuestionHolder { //单选.
        /**
         * OptionView instances created for the current bind, kept so that selecting one option can
         * unselect the others.
         */
        List optionViews = new ArrayList<>();

        public SingleChoiceViewHolder(View view) {
            super(view);
        }

        /**
         * Skips the head and foot positions. Clearing the container and optionViews first means
         * each bind, including one on a recycled holder, rebuilds one view per option of the new
         * question.
         */
        public void bindQuestionItem(final int position) {
            if (position == 0 || position == items.size() - 1)
                return;
            clearOptions();
            if (optionViews != null) optionViews.clear();

            final RvQuestionItem questionItem = (RvQuestionItem) items.get(position);

            bindQuestionTitle(questionItem, position);
            addOptionViews(questionItem, position);
        }

        private void bindQuestionTitle(final RvQuestionItem questionItem, int position){
            String key;
            // Uses the adapter position as the question number, zero-padded below 10: position 3
            // gives "03. title  " and position 12 gives "12. title  ". Because the head takes
            // position 0, the first question is numbered 01.
            if (position < 10) {
                key = "0" + position + ". " + questionItem.title + "  ";
            }else {
                key = position + ". " + questionItem.title + "  ";
            }

            setTitleWithIcon(questionItem.requireAsk, key, titleView); //必选标签处理

            loadImage(imageView, loadingView, questionItem.imgUrl);
            // The listener captures this bind's questionItem, so a click reports the URL of the
            // question currently shown.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemActionListener != null){
                        itemActionListener.onImageClicked(questionItem.imgUrl);
                    }
                }
            });
        }

        private void addOptionViews(RvQuestionItem questionItem, final int position){ //动态添加 选项列表.
            if (optionViews !=null && optionViews.size() > 0){
                return;
            }

            for (final Option option : questionItem.options) { //选项列表
                OptionView optionView = new OptionView(context);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                optionContainer.addView(optionView, params);
                optionViews.add(optionView);

                optionView.bind(option, new OptionView.OptionListener() {
                    @Override
                    public void onOptionSelected(Option selectedOption) { //选中 回调
                        /* 选中的选项 */
                        if (optionViews != null && optionViews.size() > 0){
                            // Enforces single choice: every option view other than the one just
                            // selected, compared by reference, is set unselected before the
                            // position is reported.
                            for (OptionView optionView: (List<OptionView>)optionViews){
                                if (optionView.getOption() != selectedOption){
                                    optionView.setSingleOptionSelected(false); //取消非选中项的选中.
                                }
                            }
                        }

                        if (itemActionListener != null) {
                            itemActionListener.onOptionSelected(position);
                        }
                    }

                    @Override
                    public void onTextChanged(String id) {
                        if (itemActionListener != null){
                            // Option text callbacks are passed on through onImageClicked with the
                            // id that the option view supplies.
                            itemActionListener.onImageClicked(id);
                        }
                    }
                });
            }
        }
    }

    class MultiChoiceViewHolder extends BaseQuestionHolder { //多选.
        List optionViews = new ArrayList<>();

        public MultiChoiceViewHolder(View view) {
            super(view);
        }

        /**
         * Same position rules and rebuild-on-bind as the single-choice holder, but the rows are
         * MultiOptionView.
         */
        public void bindQuestionItem(final int position) {
            if (position == 0 || position == items.size() - 1)
                return;
            clearOptions();
            if (optionViews != null) optionViews.clear();

            final RvQuestionItem questionItem = (RvQuestionItem) items.get(position);

            bindQuestionTitle(questionItem, position);
            addOptionViews(questionItem, position);
        }

        private void bindQuestionTitle(final RvQuestionItem questionItem, int position){
            String key;
            if (position < 10) {
                key = "0" + position + ". " + questionItem.title;
            }else {
                key = position + ". " + questionItem.title;
            }

            // The multiple-choice marker is added only when the language code is exactly "zh-CN";
            // other languages get two spaces instead, so the required mark still follows a gap.
            if (SystemInfo.getLanguageCode().equals("zh-CN")){
                key += " (多选) ";
            }else {
                key += "  ";
            }

            setTitleWithIcon(questionItem.requireAsk, key, titleView); //必选标签处理

            loadImage(imageView, loadingView, questionItem.imgUrl);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemActionListener != null){
                        itemActionListener.onImageClicked(questionItem.imgUrl);
                    }
                }
            });
        }

        private void addOptionViews(RvQuestionItem questionItem, final int position){ //动态添加 选项列表.
            if (optionViews !=null && optionViews.size() > 0){
                return;
            }

            for (final Option option : questionItem.options) { //选项列表
                MultiOptionView optionView = new MultiOptionView(context);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                optionContainer.addView(optionView, params);
                optionViews.add(optionView);

                // No other options are unselected here, so any number can be chosen; each change
                // only reports the question position.
                optionView.bind(option, new MultiOptionView.OptionListener() {
                    @Override
                    public void onOptionSelected(Option selectedOption) { //选中 回调
                        if (itemActionListener != null)
                            itemActionListener.onOptionSelected(position);
                    }

                    @Override
                    public void onTextChanged(String id) {
                        if (itemActionListener != null){
                            itemActionListener.onImageClicked(id);
                        }
                    }
                });
            }
        }
    }

    class TextInputViewHolder extends BaseQuestionHolder { //文本输入.
        /**
         * Holds the single TextInputView added for the current bind.
         */
        List optionViews = new ArrayList<>();

        public TextInputViewHolder(View view) {
            super(view);
        }

        public void bindQuestionItem(final int position) {
            if (position == 0 || position == items.size() - 1)
                return;
            clearOptions();
            if (optionViews != null) optionViews.clear();

            final RvQuestionItem questionItem = (RvQuestionItem) items.get(position);

            bindQuestionTitle(questionItem, position);
            addTextInput(questionItem, position);
        }

        private void bindQuestionTitle(final RvQuestionItem questionItem, int position){
            String key;
            if (position < 10) {
                key = "0" + position + ". " + questionItem.title + "  ";
            }else {
                key = position + ". " + questionItem.title + "  ";
            }

            setTitleWithIcon(questionItem.requireAsk, key, titleView); //必选标签处理

            loadImage(imageView, loadingView, questionItem.imgUrl);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemActionListener != null){
                        itemActionListener.onImageClicked(questionItem.imgUrl);
                    }
                }
            });
        }

        private void addTextInput(RvQuestionItem questionItem, final int position){ //动态添加 文本输入框.
            if (optionViews!=null && optionViews.size() > 0) return;

             /* 文本输入框 */
            TextInputView textInput = new TextInputView(context);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            optionContainer.addView(textInput, params);
            optionViews.add(textInput);

            // The initial text comes from JalroDexActivity.getTextAnswer for this position, so a
            // rebound or recycled row is filled from the activity rather than from the view's
            // earlier contents.
            String val = JalroDexActivity.getTextAnswer(position);
            textInput.setTextAnswer(val, new TextInputView.TextAnswerListener() {
                @Override
                public void onTextEntered(String answer) {
                    if (itemActionListener != null){
                        // Entered text is reported with the position captured at bind time.
                        itemActionListener.onTextAnswer(position, answer);
                    }
                }
            });

        }

    }

    class FootViewHolder extends RecyclerView.ViewHolder {

        TextView endTextView;
        TextView submitView;

        public FootViewHolder(View view) {
            super(view);
            endTextView = (TextView) view.findViewById(ViewIds.footEndText);
            submitView = (TextView) view.findViewById(ViewIds.footSubmit);
        }

        /**
         * Binds only at the last position, the slot kept for the foot item.
         */
        public void bindFootItem(int position) {
            if (position != items.size() - 1)
                return;

            RvFootItem footItem = (RvFootItem) items.get(position);

            endTextView.setText(footItem.endText);

            // Reflects footerSelected, which setFooterSelected changes before rebinding this row.
            submitView.setSelected(footerSelected);
            submitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (headFooterListener != null) {
                        // Submit clicks reach onFootClick only when a listener is set and
                        // ClickThrottle.isClickAllowed() returns true.
                        if (ClickThrottle.isClickAllowed()){
                            headFooterListener.onFootClick();
                        }
                    }
                }
            });
        }

    }

}
