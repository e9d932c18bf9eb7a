/*
 * Mirrors layout resource ids as plain int constants, so screens outside the generated R package
 * inflate layouts through this one class. Each value is whatever the build's R assigns, so it is
 * only good within one build and must not be stored or sent elsewhere.
 */
package app.res;

import com.welnolix.perfectme.R;

/**
 * Layouts of the feedback, survey, ad and debug screens.
 */
public abstract class LayoutIds {
    public static final int activity_feedback = R.layout.activity_feedback;
    public static final int activity_user_research = R.layout.activity_user_research;
    public static final int ad_activity = R.layout.ad_activity;
    public static final int ad_page_view = R.layout.ad_page_view;
    /**
     * These three field names differ from their resources (survey_item_foot, head, question);
     * searching by resource name will not find them.
     */
    public static final int itemFoot = R.layout.survey_item_foot;
    public static final int itemHead = R.layout.survey_item_head;
    public static final int itemQuestion = R.layout.survey_item_question;
    /**
     * The remaining fields keep their resource names unchanged.
     */
    public static final int item_chat_text_send = R.layout.item_chat_text_send;
    public static final int item_chat_text_receive = R.layout.item_chat_text_receive;
    public static final int item_chat_image = R.layout.item_chat_image;
    public static final int item_chat_tip = R.layout.item_chat_tip;
    public static final int item_chat_option = R.layout.item_chat_option;
    public static final int item_chat_ask = R.layout.item_chat_ask;
    public static final int item_crash_log = R.layout.item_crash_log;
    public static final int item_event_option = R.layout.item_event_option;
    public static final int item_event_record = R.layout.item_event_record;
    public static final int item_option_question = R.layout.item_option_question;
    public static final int item_version_filter = R.layout.item_version_filter;
    public static final int item_version_option = R.layout.item_version_option;
}
