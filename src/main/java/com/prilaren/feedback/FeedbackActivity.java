/*
 * Runs a feedback chat screen: a RecyclerView of messages fed by the TalkManager singleton, an
 * input bar for user text, and swipe-to-refresh for older history. onCreate binds views, builds
 * the adapter and its listeners, then registers a TalkListener and starts the first load, and asks
 * for auto replies 200 ms later. TalkManager callbacks first check isUnavailable and then move
 * view work onto the UI thread with runOnUiThread. One ask message is kept after the last message
 * without a later reply. Clicking it either resets the conversation or marks that question
 * replied.
 */
package com.prilaren.feedback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import com.prilaren.feedback.http.response.AppQuestion;
import com.prilaren.feedback.message.Message;
import com.prilaren.feedback.message.TalkManager;
import com.prilaren.feedback.message.adapter.MessageAdapter;
import com.prilaren.feedback.message.adapter.OptionAdapter;
import com.prilaren.feedback.message.callback.ActionCallback;
import com.prilaren.feedback.message.holder.MessageAskHolder;
import com.prilaren.feedback.util.KeyboardWatcher;

import java.util.Iterator;
import java.util.List;

public class FeedbackActivity extends Activity {

    private SwipeRefreshLayout swipeLayout;
    private RecyclerView recyclerView;
    private EditText inputView;
    private View sendButton;
    private RelativeLayout inputBar;

    private MessageAdapter adapter;
    private Toast networkToast;
    /**
     * True while an older-history page is being requested. The refresh listener sets it, and
     * onMoreMessagesLoaded and onLoadFailed clear it.
     */
    private boolean loading;
    /**
     * Starts true and is false only between onCreate and onDestroy; isUnavailable reads it to drop
     * callbacks that arrive too late.
     */
    private boolean destroyed = true;
    /**
     * Records that onPause already released TalkManager while finishing, so onDestroy does not
     * release it a second time.
     */
    private boolean finishing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_feedback);
        this.destroyed = false;
        bindViews();
        setupRecyclerView();
        loadMessages();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.destroyed = true;
        // This release covers a destruction that onPause did not see as finishing.
        if (!finishing) {
            TalkManager.getInstance().release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // When finishing, TalkManager is released as soon as the activity pauses rather than in
        // onDestroy.
        if (isFinishing()) {
            finishing = true;
            TalkManager.getInstance().release();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(animator);
        adapter = new MessageAdapter();
        recyclerView.setAdapter(adapter);
        // Touching the list hides the keyboard. Returning false lets the RecyclerView still handle
        // the touch for scrolling.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(inputView);
                return false;
            }
        });

        swipeLayout.setColorSchemeColors(Color.BLACK, Color.GRAY);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The loading flag blocks overlapping history requests; onHistoryLoaded clears it.
                // A failed load clears it too, so a later refresh can try again.
                if (loading) return;
                loading = true;
                // Requests the page before the earliest message the adapter holds; the result
                // arrives in onMoreMessagesLoaded.
                TalkManager.getInstance().loadMessages(adapter.getEarliestMsgId());
            }
        });

        adapter.setOptionSelectedListener(new OptionAdapter.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(final AppQuestion question) {
                // Options are removed as soon as one is picked. If askQuestion reports failure,
                // the question is passed back to adapter.addQuestion and the input bar is shown.
                adapter.removeOptions();
                TalkManager.getInstance().askQuestion(question, new ActionCallback() {
                    @Override
                    public void onResult(boolean success) {
                        if (isUnavailable()) return;
                        if (!success) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.addQuestion(question);
                                    inputBar.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                });
            }
        });
        adapter.setAskClickListener(new MessageAskHolder.AskClickListener() {
            @Override
            public void onClick(boolean isRequested) {
                // The ask message's id names the question being answered. A true isRequested
                // resets the conversation for that id and sends the resolved text, while false
                // marks it replied and sends the unresolved text. In both cases the ask message is
                // then removed.
                long question = adapter.getAskMsgId();
                if (isRequested) {
                    TalkManager.getInstance().resetConversation(question);
                    TalkManager.getInstance().sendAutoReplyText(getString(StringIds.feedback_resolved));
                } else {
                    TalkManager.getInstance().markReplied(question);
                    TalkManager.getInstance().sendAutoReplyText(getString(StringIds.feedback_unresolve));
                }
                adapter.removeAskMessage();
            }
        });
    }

    private void loadMessages() {
        // The listener is set before init and loadMessages(0) are called, so their callbacks reach
        // it.
        TalkManager.getInstance().setListener(new TalkManager.TalkListener() {
            @Override
            public void onMessagesAdded(final List<Message> messages) {
                if (isUnavailable()) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Every ask message is stripped before the new messages are appended, and
                        // at most one is inserted again. After each update the list therefore
                        // holds no more than one ask message.
                        List<Message> list = adapter.getMessages();
                        removeAskMessages(list);
                        list.addAll(messages);
                        insertAskMessage(list);
                        adapter.setData(list);
                        recyclerView.scrollToPosition(adapter.getLastPosition());
                    }
                });
            }

            @Override
            public void onAutoRepliesReady() {
                if (isUnavailable()) return;
                // If the conversation is already solved, only the reply index is reset and the
                // input bar is left as it is. Otherwise the bar is shown on the UI thread.
                if (TalkManager.getInstance().isSolved()) {
                    TalkManager.getInstance().resetReplyIndex();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            inputBar.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

            @Override
            public void onConversationReset() {
                if (isUnavailable()) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        inputBar.setVisibility(View.INVISIBLE);
                    }
                });
            }

            @Override
            public void onAutoRepliesFailed() {
                if (isUnavailable()) return;
                showNetworkError();
            }

            @Override
            public void onLoadFailed() {
                if (isUnavailable()) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The refresh spinner is stopped here as well, and the network error toast
                        // follows.
                        swipeLayout.setRefreshing(false);
                        loading = false;
                    }
                });
                showNetworkError();
            }

            @Override
            public void onMessageAdded(final Message message) {
                if (isUnavailable()) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.addMessage(message);
                        recyclerView.scrollToPosition(adapter.getLastPosition());
                        // The next auto reply is requested only after each message is shown. Auto
                        // replies therefore arrive one at a time, each triggered by the previous
                        // message reaching the list.
                        TalkManager.getInstance().sendNextAutoReply();
                    }
                });
            }

            @Override
            public void onNetworkError() {
                if (isUnavailable()) return;
                showNetworkError();
            }

            @Override
            public void onHistoryLoaded(final List<Message> messages) {
                if (isUnavailable()) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // History is applied only while the list is empty, so it never lands on
                        // top of messages already shown. The input bar appears only while the
                        // conversation is not solved.
                        if (adapter != null && adapter.getItemCount() <= 0) {
                            adapter.addMessages(messages);
                            if (adapter.getMessageCount() > 1) {
                                recyclerView.scrollToPosition(adapter.getLastPosition());
                            }
                            if (!TalkManager.getInstance().isSolved()) {
                                inputBar.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }

            @Override
            public void onMoreMessagesLoaded(final long id, final List<Message> messages) {
                if (isUnavailable()) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.setRefreshing(false);
                        loading = false;
                        // Refresh state is cleared before the empty check, so an empty page still
                        // ends the spinner. An id of 0 replaces the adapter's data, and any other
                        // id adds the page through addHistoryMessages.
                        if (messages == null || messages.size() == 0) return;
                        insertAskMessage(messages);
                        if (id == 0) {
                            adapter.setData(messages);
                        } else {
                            adapter.addHistoryMessages(messages);
                        }
                        if (adapter.getMessageCount() > 1) {
                            recyclerView.scrollToPosition(adapter.getLastPosition());
                        }
                    }
                });
            }
        });

        TalkManager.getInstance().init();
        // An id of 0 is the value that onMoreMessagesLoaded treats as a fresh load that replaces
        // the data.
        TalkManager.getInstance().loadMessages(0);
        // Auto replies are requested 200 ms after setup through the input bar's handler, and are
        // skipped if the activity has become unavailable by then.
        inputBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isUnavailable()) return;
                TalkManager.getInstance().loadAutoReplies();
            }
        }, 200);
    }

    private void bindViews() {
        swipeLayout = findViewById(ViewIds.swipe_layout);
        recyclerView = findViewById(ViewIds.recycler_view);
        inputView = findViewById(ViewIds.text_input_view);
        sendButton = findViewById(ViewIds.btn_send_msg);
        inputBar = findViewById(ViewIds.input_bar);

        // These listeners are attached before setupRecyclerView creates the adapter. The keyboard
        // callback reads the adapter only when the keyboard appears.
        setupSendButton();
        setupBackButton();
        setupKeyboardListener();
    }

    private void setupKeyboardListener() {
        new KeyboardWatcher(getWindow().getDecorView(), new KeyboardWatcher.KeyboardListener() {
            @Override
            public void onKeyboardShown(int height) {
                // Keeps the latest message in view when the keyboard opens, as long as there is at
                // least one message.
                if (adapter.getMessageCount() > 0) {
                    recyclerView.scrollToPosition(adapter.getLastPosition());
                }
            }

            @Override
            public void onKeyboardHidden() {
                // 不处理隐藏逻辑
            }
        });
    }

    private void showNetworkError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // One Toast is created on first use and reused for every later error. Any
                    // exception from creating or showing it is ignored.
                    if (networkToast == null) {
                        networkToast = Toast.makeText(FeedbackActivity.this, getString(StringIds.network_error), Toast.LENGTH_SHORT);
                    }
                    networkToast.show();
                } catch (Exception ignored) {
                }
            }
        });
    }

    public void setupSendButton() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is cleared even when the trimmed text is empty. Blank input is then
                // dropped without sending, and the keyboard stays open.
                String text = inputView.getText().toString().trim();
                inputView.setText("");
                if (text.length() <= 0) return;
                TalkManager.getInstance().sendUserText(text);
                hideKeyboard(inputView);
            }
        });
    }

    private void removeAskMessages(List<Message> list) {
        if (list == null) return;
        // Iterator.remove is used because removing from the list inside a for-each loop would
        // throw ConcurrentModificationException.
        Iterator<Message> iterator = list.iterator();
        while (iterator.hasNext()) {
            Message message = iterator.next();
            if (message.isAskType()) {
                iterator.remove();
            }
        }
    }

    private void insertAskMessage(List<Message> list) {
        if (list == null) return;
        // Finds the last message that is not an auto reply, not a user message and not a bout end,
        // and that hasRepliedAfter reports no reply for. One ask message is inserted right after
        // it. For example, with [user, question, auto reply] and the question qualifying at index
        // 1, the ask lands at index 2. If nothing qualifies, index stays -1 and the list is
        // unchanged.
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            Message message = list.get(i);
            if (message.isAutoReply() || message.isUserMessage() ||
                    message.isTalkBoutEnd() || TalkManager.getInstance().hasRepliedAfter(message.getMsgId())) {
                continue;
            }
            index = i;
        }
        if (index == -1) return;
        Message message = Message.createAskMessage();
        list.add(index + 1, message);
    }

    public void setupBackButton() {
        findViewById(ViewIds.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void hideKeyboard(View view) {
        // Uses the given view's window token to identify which window's keyboard to hide.
        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * True once destroyed or while finishing. Every TalkListener callback, the askQuestion
     * callback and the delayed auto-reply load return early when it is true.
     */
    public boolean isUnavailable() {
        return destroyed || isFinishing();
    }
}
