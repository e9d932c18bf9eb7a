/*
 * Shows one survey as a scrolling list and sends its answers. On creation it reads the survey id,
 * category id and content from the survey manager, then builds a list of header, questions and
 * footer, restores earlier answers and hands the list to the adapter. Adapter callbacks update
 * option flags and a static text-answer map, and a set of unanswered required questions decides
 * whether the footer may submit. Submitting builds one answer per question and sends it through
 * the manager; the callback then shows a result overlay whose exit closes the screen.
 */
package com.prilaren.jalrodex;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.LayoutIds;
import app.res.ViewIds;

import com.prilaren.jalrodex.widget.LoadingView;
import com.prilaren.jalrodex.widget.ResultView;
import com.prilaren.jalrodex.widget.TipView;
import com.prilaren.jalrodex.data.model.AnswerModel;
import com.prilaren.jalrodex.data.model.Option;
import com.prilaren.jalrodex.data.model.RvBaseItem;
import com.prilaren.jalrodex.data.model.RvFootItem;
import com.prilaren.jalrodex.data.model.RvHeadItem;
import com.prilaren.jalrodex.data.model.RvQuestionItem;
import com.prilaren.jalrodex.data.model.SendSurveyAnsRequest;
import com.prilaren.jalrodex.data.model.SurveyContent;
import com.prilaren.jalrodex.views.adapter.RvItemAdapter;
import app.util7.SystemInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class JalroDexActivity extends Activity {


    /**
     * Set once answers are sent, so a second footer tap cannot add every answer to the request
     * again.
     */
    private boolean submitted;
    private int surveyId;
    private int categoryId;
    private SurveyContent content;
    private SendSurveyAnsRequest request;
    // index,内容
    private static Map<Integer, String> textAnswers = new HashMap<>();
    // survey and category the stored text answers belong to
    private static int textAnswersSurveyId;
    private static int textAnswersCategoryId;

    private RecyclerView recyclerView;
    private RvItemAdapter adapter;
    private List<RvBaseItem> items;
    /**
     * Required questions still without an answer; it starts with every requireAsk question, and
     * the footer can submit only when it is empty.
     */
    private HashSet<RvQuestionItem> requiredItems = new HashSet<>();
    /**
     * Filled only by submitAnswers and sent as the request's answer list.
     */
    private List<AnswerModel> answers = new ArrayList<>();

    private TipView tipView;
    private ResultView resultView;
    private LoadingView loadingView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_user_research);
        recyclerView = findViewById(ViewIds.rv_survey);
        initSurvey();
    }

    private void initSurvey() {
        jalrodex.JalroDexManager.getInstance().reportOpenedTimes();
        surveyId = jalrodex.JalroDexManager.getInstance().getSid();
        categoryId = jalrodex.JalroDexManager.getInstance().getCid();
        // Stored text answers are kept only when the same survey and category pair opens again;
        // any other pair starts with an empty map.
        if (surveyId != textAnswersSurveyId || categoryId != textAnswersCategoryId) {
            textAnswers.clear();
            textAnswersSurveyId = surveyId;
            textAnswersCategoryId = categoryId;
        }
        request = new SendSurveyAnsRequest();
        request.sid = Integer.toString(surveyId);
        request.cid = Integer.toString(categoryId);
        request.rc = SystemInfo.getCountryCode();
        request.lc = SystemInfo.getLanguageCode();
        request.device = SystemInfo.getDeviceModel();
        request.osVer = SystemInfo.getOsVersion();

        content = jalrodex.JalroDexManager.getInstance().getContentById(categoryId);
        // With no content for this category the screen closes before the list or adapter is built.
        if (content == null) {
            finish();
            return;
        }
        buildItemList();
    }

    private void buildItemList() {
        // Layout the rest of the class relies on: header at position 0, questions at positions 1
        // to n, footer last.
        items = new ArrayList<>();
        RvHeadItem headItem = new RvHeadItem();
        headItem.title = content.title;
        headItem.desc = content.desc;
        items.add(headItem);
        for (RvQuestionItem questionItem : content.quesList) {
            if (questionItem.requireAsk) {
                requiredItems.add(questionItem);
            }
            // Partly shuffles the options in place: for each i below (size+1)/2, the option at i
            // is removed and reinserted at a random index. With four options the loop runs for i =
            // 0 and 1; with one it reinserts the same option; with none it never runs, so nextInt
            // never gets zero.
            if (questionItem.random && questionItem.options!=null){
                int size = questionItem.options.size();
                Random random = new Random();
                for (int i = 0; i < (size+1)/2; i++) {
                    int target = random.nextInt(size);
                    questionItem.options.add(target,questionItem.options.remove(i));
                }
            }
        }
        items.addAll(content.quesList);
        RvFootItem footItem = new RvFootItem();
        footItem.endText = content.endText;
        items.add(footItem);

        // 恢复答案数据
        restoreAnswerStates();
        // Restoring runs before the adapter exists, so updateRequiredState only edits the set
        // here, and setupRecyclerView then sets the footer from it.
        setupRecyclerView();
    }

    private void restoreAnswerStates() {
        // Recomputes the required state of every question, choice questions from their options'
        // isSelected flags and text questions from the static map; an empty stored text puts a
        // required text question back into the unanswered set.
        for (int i = 0; i < items.size(); i++) {
            RvBaseItem item = items.get(i);
            if (item instanceof RvQuestionItem) {
                RvQuestionItem questionItem = (RvQuestionItem) item;
                // type 1: single choice, 2: multiple choice, 3: text
                switch (questionItem.type) {
                    case 1:
                    case 2:
                        refreshChoiceState(i);
                        break;
                    case 3:
                        // The text map is static and keyed by list position, so text typed in an
                        // earlier instance of this screen for the same survey comes back at the
                        // same position.
                        String textAnswer = getTextAnswer(i);
                        refreshTextAnswer(i, textAnswer);
                }
            }
        }
    }

    private void setupRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new RvItemAdapter(this, items, adapterListener, choiceListener);
        recyclerView.setAdapter(adapter);
        // The footer starts enabled only when no required question is left, as in a survey without
        // requireAsk questions.
        adapter.setFooterSelected(requiredItems.isEmpty());
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private RvItemAdapter.HeaderFooterListener adapterListener = new RvItemAdapter.HeaderFooterListener() {
        @Override
        public void onHeadClick() {
            // 返回,退出
            finishSurvey();
        }

        @Override
        public void onFootClick() {
            // Footer taps do nothing while any required question is unanswered.
            if (requiredItems.isEmpty()) {
                if (recyclerView != null) {
                    recyclerView.smoothScrollToPosition(0);
                }
                submitAnswers();
            }
        }
    };

    private RvItemAdapter.ItemActionListener choiceListener = new RvItemAdapter.ItemActionListener() {
        @Override
        public void onOptionSelected(int position) {
            // The header and footer positions hold no answers, so callbacks for them are ignored.
            if (position == 0 || position == items.size() - 1) {
                return;
            }
            refreshChoiceState(position);
        }

        @Override
        public void onTextAnswer(int position, String content) {
            if (position == 0 || position == items.size() - 1) {
                return;
            }
            refreshTextAnswer(position, content);
        }

        @Override
        public void onImageClicked(String url) {
            getTipView().showImage(url);
        }
    };

    private void submitAnswers() {
        if (submitted) {
            return;
        }
        getLoadingView().show();
        // Walks positions 1 to size-2 and casts each to RvQuestionItem, relying on the list
        // layout; the position is also the key into textAnswers.
        for (int i = 1; i < items.size() - 1; i++) {
            AnswerModel answerModel = new AnswerModel();
            RvQuestionItem item = (RvQuestionItem) items.get(i);
            List<String> op = new ArrayList<>();
            answerModel.type = item.type;
            answerModel.title = item.title;
            switch (item.type) {
                case 1:
                case 2:
                    for (Option option : item.options) {
                        if (option.isSelected) {
                            // An option without text is sent as its image URL.
                            if (option.content == null || option.content.equals("")) {
                                op.add(option.imgUrl);
                            } else {
                                op.add(option.content);
                            }
                        }
                    }
                    // An unanswered choice question is sent as a single empty string, while a type
                    // other than 1 to 3 ends up with an empty array.
                    if (op.size() == 0) {
                        op.add("");
                    }
                    break;
                case 3:
                    if (textAnswers.get(i) == null) {
                        op.add("");
                    } else {
                        int key = i;
                        op.add(textAnswers.get(key));
                    }
                    break;
            }
            answerModel.selOp = new String[op.size()];
            op.toArray(answerModel.selOp);
            answers.add(answerModel);
        }
        request.answers = answers;

        jalrodex.JalroDexManager.getInstance().sendSurveyAnswer(request, submitListener);
        submitted = true;
    }

    private SubmitCallback submitListener = new SubmitCallback() {
        @Override
        public void onSubmitFinished(boolean result) {
            // When the screen is already closing, hiding the loading overlay, the status report
            // and the result overlay are all skipped.
            if (isFinishing()) {
                return;
            }
            getLoadingView().hide();
            if (result) {
                jalrodex.JalroDexManager.getInstance().notifyStatus(true);
            } else {
                jalrodex.JalroDexManager.getInstance().notifyStatus(false);
            }
            showSubmitResult();
        }
    };

    protected void showSubmitResult() {
        // Every call adds a new full-screen ResultView on top of the content; with null content
        // the message is empty.
        ResultView resultView = createResultView();
        resultView.show(content == null ? "" : content.afterSubmitText, exitListener);
    }

    private ResultView.ExitListener exitListener = new ResultView.ExitListener() {
        @Override
        public void onExit() {
            finish();
        }
    };

    protected void finishSurvey() {
        finish();
    }

    /**
     * Never returns null: a missing entry reads as an empty string.
     */
    public static String getTextAnswer(int index) {
        String s = null;
        if (textAnswers != null) {
            s = textAnswers.get(index);
        }
        return s == null ? "" : s;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On each press the keyboard is hidden when the press lands outside the focused EditText,
        // which also loses focus, or when the focused view is not an EditText or nothing has
        // focus. The event is passed on in every case.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, event)) {
                InputMethodManager imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
                if (imm != null) {
                    imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
                }
                v.clearFocus();
            } else if (!(v instanceof EditText)) {
                InputMethodManager imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
                if (imm != null) {
                    imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
                }

            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Uses strict bounds in window coordinates, so a press exactly on an edge counts as outside:
     * with left 10 and width 100, only x strictly between 10 and 110 is inside. Views that are not
     * EditText always give false.
     */
    private boolean isTouchOutsideEditText(View v, MotionEvent event) {
        if (v instanceof EditText) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    private TipView getTipView() {
        // Built once on first use and laid over the whole content area; later calls reuse it.
        if (this.tipView == null) {
            this.tipView = new TipView(this);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addContentView(tipView, layoutParams);
        }
        return this.tipView;
    }

    private ResultView createResultView() {
        ResultView resultView = new ResultView(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addContentView(resultView, layoutParams);
        return resultView;
    }

    private LoadingView getLoadingView() {
        // Built once on first use and laid over the whole content area; later calls reuse it.
        if (this.loadingView == null) {
            this.loadingView = new LoadingView(this);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addContentView(loadingView, layoutParams);
        }
        return this.loadingView;
    }

    // called by recyclerview adapter
    private void refreshChoiceState(int index) {
        if (!(items.get(index) instanceof RvQuestionItem)) {
            return;
        }
        RvQuestionItem item = (RvQuestionItem) items.get(index);
        // Single choice: exactly one selected option answers the question and none unanswers it,
        // while more than one only logs an error and leaves the required state as it was.
        if (item.type == 1) {
            // 选择项是否合法
            int selected = 0;
            for (Option option : item.options) {
                if (option.isSelected) {
                    ++selected;
                }
            }
            if (selected == 0) {
                updateRequiredState(item, false);
            } else if (selected == 1) {
                updateRequiredState(item, true);
            } else if (selected > 1) {
                Log.e("JalroDexActivity", "SingleChoice more than one");
            }
        } else if (item.type == 2) {
            // Multiple choice counts as answered with at least one selected option.
            int selected = 0;
            for (Option option : item.options) {
                if (option.isSelected) {
                    ++selected;
                }
            }
            if (selected == 0) {
                updateRequiredState(item, false);
            } else if (selected > 0) {
                updateRequiredState(item, true);
            }
        }
    }

    // called by recyclerview adapter
    private void refreshTextAnswer(int index, String content) {
        // A null text is ignored and keeps any stored answer; an empty one removes the stored
        // answer and marks the question unanswered.
        if (content == null) {
            return;
        }
        if (!(items.get(index) instanceof RvQuestionItem)) {
            return;
        }
        RvQuestionItem item = (RvQuestionItem) items.get(index);
        if (content.length() == 0) {
            textAnswers.remove(index);
            updateRequiredState(item, false);
        } else if (content.length() > 0) {
            textAnswers.put(index, content);
            updateRequiredState(item, true);
        }
    }

    /**
     * Only requireAsk questions matter. An answer removes the question from the set and refreshes
     * the footer only when that empties the set; an unanswer adds it back, harmless if it is
     * already there, and always refreshes. Nothing changes for an answer when the set is already
     * empty, and the adapter check covers calls made before setupRecyclerView.
     */
    private void updateRequiredState(RvQuestionItem item, boolean isSelected) {
        if (!item.requireAsk) {
            return;
        }
        boolean wasEmpty = requiredItems.isEmpty();
        if (isSelected) {
            if (wasEmpty) {
                return;
            }
            requiredItems.remove(item);
            if (!requiredItems.isEmpty()) {
                return;
            }
        } else {
            requiredItems.add(item);
        }
        if (adapter != null) {
            adapter.setFooterSelected(requiredItems.isEmpty());
        }
    }

    /**
     * Receives the boolean outcome from sendSurveyAnswer, which the activity passes on to the
     * manager's notifyStatus.
     */
    public interface SubmitCallback {
        void onSubmitFinished(boolean result);
    }
}
