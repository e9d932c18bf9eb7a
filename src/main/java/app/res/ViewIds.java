/*
 * Mirrors view id resources as plain int constants for findViewById calls on the feedback, survey,
 * ad and debug screens. Each constant equals its R.id field, so a view's id must exist in the
 * layout being searched, or the lookup returns null. The values come from the build's generated R,
 * so they can change between builds and must not be persisted.
 */
package app.res;

import com.welnolix.perfectme.R;

/**
 * Ids of the views that the feedback, survey, ad and debug screens look up.
 */
public abstract class ViewIds {
    /**
     * Every field here keeps its resource's name exactly, so renaming a resource id means renaming
     * the matching field too.
     */
    public static final int ad_backgroud = R.id.ad_backgroud;
    public static final int btn_send_msg = R.id.btn_send_msg;
    public static final int cb_resolve = R.id.cb_resolve;
    public static final int cb_select = R.id.cb_select;
    public static final int chat_item_bubble_frame = R.id.chat_item_bubble_frame;
    public static final int chat_item_content_text = R.id.chat_item_content_text;
    public static final int chat_item_image = R.id.chat_item_image;
    public static final int chat_item_layout_content = R.id.chat_item_layout_content;
    public static final int close_btn = R.id.close_btn;
    /**
     * foot, head and question fields follow the item layouts in LayoutIds, with the same
     * camel-case naming as those layout fields.
     */
    public static final int footEndText = R.id.footEndText;
    public static final int footSubmit = R.id.footSubmit;
    public static final int headDesc = R.id.headDesc;
    public static final int headIcon = R.id.headIcon;
    public static final int headTitle = R.id.headTitle;
    public static final int image_tips = R.id.image_tips;
    public static final int input_bar = R.id.input_bar;
    public static final int iv_back = R.id.iv_back;
    public static final int ll_copy = R.id.ll_copy;
    public static final int ll_exception_content = R.id.ll_exception_content;
    public static final int optionContainer = R.id.optionContainer;
    public static final int questionImage = R.id.questionImage;
    public static final int questionLoading = R.id.questionLoading;
    public static final int questionTitle = R.id.questionTitle;
    /**
     * List ids follow, then plain view ids; the order is alphabetical and has no effect at
     * runtime.
     */
    public static final int recycler_view = R.id.recycler_view;
    public static final int rv_events = R.id.rv_events;
    public static final int rv_options = R.id.rv_options;
    public static final int rv_survey = R.id.rv_survey;
    public static final int swipe_layout = R.id.swipe_layout;
    public static final int text_input_view = R.id.text_input_view;
    public static final int text_view = R.id.text_view;
    public static final int time_label = R.id.time_label;
    public static final int tv_content = R.id.tv_content;
    public static final int tv_count = R.id.tv_count;
    public static final int tv_event = R.id.tv_event;
    public static final int tv_exception_name = R.id.tv_exception_name;
    public static final int tv_exception_trace = R.id.tv_exception_trace;
    public static final int tv_no = R.id.tv_no;
    public static final int tv_time = R.id.tv_time;
    public static final int tv_version = R.id.tv_version;
    public static final int tv_yes = R.id.tv_yes;
    public static final int viewPager = R.id.viewPager;
    public static final int view_line_bottom = R.id.view_line_bottom;
    public static final int view_select = R.id.view_select;
}
