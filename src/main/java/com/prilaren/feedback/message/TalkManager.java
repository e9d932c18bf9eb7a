/*
 * Runs one customer-feedback conversation: it keeps the current question state in a LitePal-backed
 * QuestionState, steps through a server-provided list of auto replies by index, matches user text
 * against loaded keywords to fetch keyword replies, and reports every outcome to a single
 * TalkListener. init must come first: it starts a background HandlerThread and posts, in order,
 * loading of saved state, the timeout check and loading of refund flags. Sending and loading go
 * through MessageRepository callbacks, which update questionState and then notify the listener.
 * release posts state saving and then thread shutdown onto the same handler, so both run after
 * work already queued there.
 */
package com.prilaren.feedback.message;

import com.prilaren.feedback.message.callback.ActionCallback;
import com.prilaren.feedback.message.callback.AutoReplyCallback;
import com.prilaren.feedback.message.callback.BooleanCallback;
import com.prilaren.feedback.message.callback.KeywordReplyCallback;
import com.prilaren.feedback.message.callback.MessagesCallback;
import com.prilaren.feedback.message.callback.StringListCallback;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.prilaren.feedback.http.response.AppAutoReply;
import com.prilaren.feedback.http.response.AppQuesTypeReply;
import com.prilaren.feedback.http.response.AppQuestion;
import com.prilaren.feedback.http.response.AutoReplyResponse;
import com.prilaren.feedback.http.response.KeywordReply;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

import app.util7.SystemInfo;

/**
 * 管理消息的发送和接收
 */
public class TalkManager {

    private TalkListener listener;
    private HandlerThread thread;
    private Handler handler;
    private QuestionState questionState;
    private AutoReplyResponse autoReplyResponse;
    /**
     * Maps message id to whether that message carried a refund offer. loadRefundFlags fills it
     * from local messages, and loadMessages applies it to pages loaded later.
     */
    private Map refundFlags = new HashMap();
    /**
     * Index in autoReplyResponse.autoReplys of the next auto reply to send. It is copied into
     * questionState by saveReplyIndex, clearState and resetConversation, and read back by
     * loadState.
     */
    private int lastReplyIndex;
    /**
     * Stays null until the loadKeywords callback runs; matchKeywords returns null while it is
     * null.
     */
    private List keywords;
    /**
     * Keyword replies received after a matching user message. They are held here until
     * sendNextAutoReply drains them in place of the next indexed reply.
     */
    private LinkedList pendingKeywordReplies;
    /**
     * Auto reply messages waiting to be sent. sendPendingMessages takes them as one batch,
     * including ones already shown.
     */
    private LinkedList pendingMessages = new LinkedList<>();
    /**
     * 咨询无回复超时
     */
    public static long resolveTimeoutMillis = 60 * 60 * 1000;

    /**
     * The instance is created when this holder class is first initialised, which happens on the
     * first getInstance call.
     */
    private abstract static class SingletonHolder {
        private static final TalkManager INSTANCE = new TalkManager();

    }

    private TalkManager() {
    }

    /**
     * Runs on the handler thread. Any exception while reading the last saved row is treated as no
     * saved state.
     */
    private void loadState() {
        try {
            questionState = DataSupport.findLast(QuestionState.class);
        } catch (Exception e) {
            questionState = null;
        }

        // A fresh state has lastReplyMsgId -1, so hasRepliedAfter returns false for every id of 0
        // or more.
        if (questionState == null) {
            questionState = new QuestionState();
            questionState.setLastQuestion(null);
            questionState.setLastReplyMsgId(-1);
        } else {
            questionState.getLastQuestion();
        }

        lastReplyIndex = questionState.getLastReplyIndex();

    }

    private void notifyMessage(Message message) {
        List messages = new ArrayList(1);
        messages.add(message);
        notifyMessages(messages);
    }

    private void notifyMessages(List messages) {
        if (listener != null) {
            listener.onMessagesAdded(messages);
        }
    }

    /**
     * 发送匹配关键字的消息实体
     *
     * @return 关键字对应的消息实体列表，如果列表为空则返回null
     */
    private synchronized List drainKeywordMessages() {
        // Synchronized together with addKeywordReplies, because replies are added from a network
        // callback and drained from sendNextAutoReply. Each reply becomes an auto reply text
        // message that keeps the server msgId and carries the keyword flag.
        if (pendingKeywordReplies == null || pendingKeywordReplies.size() == 0) {
            return null;
        }
        try {
            LinkedList messages = new LinkedList<>();
            for (Iterator iterator = pendingKeywordReplies.iterator(); iterator.hasNext(); ) {
                KeywordReply keywordReply = (KeywordReply) iterator.next();
                Message message = Message.createAutoReplyTextMessage(keywordReply.msg);
                message.setMsgId(keywordReply.msgId);
                message.addKeywordFlag();
                messages.add(message);
            }

            return messages;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Clears the queue on every path, so if one reply fails to convert, the whole batch is
            // discarded rather than retried.
            pendingKeywordReplies.clear();
        }
    }

    /**
     * 记录匹配的关键字回复
     */
    private synchronized void addKeywordReplies(List keywordReplies) {
        if (keywordReplies == null || keywordReplies.size() == 0) {
            return;
        }
        // The queue is created lazily on the first non-empty batch.
        if (pendingKeywordReplies == null) {
            pendingKeywordReplies = new LinkedList();
        }
        pendingKeywordReplies.addAll(keywordReplies);
    }

    /**
     * 清除所有监听器
     */
    private void clearListener() {
        listener = null;
    }

    /**
     * 清除上次咨询信息的状态
     */
    private void clearState() {
        // Runs on the handler thread during release. Every saved QuestionState row is deleted,
        // then the current state is saved with the in-memory reply index, which the next loadState
        // reads back.
        DataSupport.deleteAll(QuestionState.class);

        if (questionState != null) {
            questionState.clearSavedState();
            questionState.setLastReplyIndex(lastReplyIndex);
            questionState.save();
        }
    }

    /**
     * 保存自动回复的进度（当前回复记录）
     */
    private void saveReplyIndex() {
        // Does nothing before init or after release. The runnable reads lastReplyIndex when it
        // runs, not when it is posted.
        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (questionState != null) {
                    questionState.setLastReplyIndex(lastReplyIndex);
                    questionState.save();
                }
            }
        });
    }

    /**
     * 添加一个消息实体
     *
     * @param message       消息实体
     * @param delayDispatch 是否延迟发送
     */
    private void addMessage(Message message, boolean delayDispatch) {
        List messages = new ArrayList(1);
        messages.add(message);
        addMessages(messages, delayDispatch);
    }

    /**
     * 添加消息实体消息，只有自动回复消息使用
     *
     * @param messages      消息实体列表
     * @param delayDispatch 是否延迟发送
     */
    private void addMessages(List messages, boolean delayDispatch) {
        // With delayDispatch true, the whole pending queue, including earlier messages, is sent
        // and shown only after the send succeeds. With false, the messages are shown and marked
        // showed at once but stay queued, so the next delayed dispatch sends them without showing
        // them twice.
        pendingMessages.addAll(messages);

        if (delayDispatch) {
            sendPendingMessages(null);
        } else {
            notifyMessages(messages);
            for (Iterator iterator = messages.iterator(); iterator.hasNext(); ) {
                Message message = (Message) iterator.next();
                message.setShowed(true);
            }
        }
    }

    /**
     * 发送等待发送的消息实体（服务器）
     *
     * @param callback 发送完成回调
     */
    private void sendPendingMessages(final ActionCallback callback) {
        // Takes a snapshot and then clears the queue, so messages added while this send is in
        // flight go into the next batch.
        final List messages = new LinkedList<>(pendingMessages);
        pendingMessages.clear();

        MessageRepository.getInstance().sendMessages(messages, new ActionCallback() {
            @Override
            public void onResult(boolean succ) {
                boolean error = !succ;
                // The last message of the batch becomes the newest message of the bout, even when
                // the send failed.
                if (questionState != null && messages != null && messages.size() > 0) {
                    questionState.setBoutNewestMessageId(((Message) messages.get(messages.size() - 1)).getMsgId());
                }

                if (callback != null) {
                    callback.onResult(!error);
                }

                if (listener != null) {
                    if (error) {
                        listener.onNetworkError();
                    } else {
                        // Only messages not yet shown are reported, each one through its own
                        // onMessagesAdded call.
                        for (Iterator iterator = messages.iterator(); iterator.hasNext(); ) {
                            Message message = (Message) iterator.next();
                            if (!message.isShowed()) {
                                notifyMessage(message);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 发送一个用户消息实体
     */
    private void sendUserMessage(final Message message, final ActionCallback callback, final boolean notifyUi) {
        // questionState is dereferenced here without a null check, so init or askQuestion must
        // have created it. With notifyUi false, sendText can report the message only after the
        // keyword replies arrive.
        message.setQid(questionState.getQid());
        MessageRepository.getInstance().sendMessage(message, new ActionCallback() {
            @Override
            public void onResult(boolean succ) {
                boolean error = !succ;
                if (questionState != null) {
                    questionState.setBoutNewestMessageId(message.getMsgId());
                }

                if (listener != null && notifyUi) {
                    if (error) {
                        listener.onNetworkError();
                    } else {
                        listener.onMessageAdded(message);
                    }
                }

                if (callback != null) {
                    callback.onResult(!error);
                }
            }
        });
    }

    /**
     * 获取给定文本中的所有关键字
     *
     * @return 返回关键字列表，没有匹配关键字时返回null
     */
    private List matchKeywords(String text) {
        // Matching is plain substring containment, in keyword order. For example, "refund my
        // order" with keywords [refund, order, pay] gives [refund, order]; no match gives null.
        if (text == null || keywords == null) {
            return null;
        }

        List matched = new LinkedList();
        for (Iterator iterator = keywords.iterator(); iterator.hasNext(); ) {
            String keyword = (String) iterator.next();
            if (text.contains(keyword)) {
                matched.add(keyword);
            }
        }

        if (matched.isEmpty()) {
            return null;
        }
        return matched;
    }

    /**
     * 获取单例
     */
    public static TalkManager getInstance() {
        return TalkManager.SingletonHolder.INSTANCE;
    }

    /**
     * 启动消息处理线程
     */
    private void startThread() {
        // Quits any earlier thread before replacing it. Looper quit drops that thread's queued
        // runnables that have not run yet.
        if (thread != null) {
            thread.quit();
        }
        thread = new HandlerThread("TalkThread");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * 根据问题类型插入对应的自动回复
     */
    private void applyQuestionAutoReply(AppQuestion question) {
        // Drops reply entries inserted for an earlier question, then looks for the type reply
        // whose quesId equals question.qid. A match is inserted at index 1, right after the first
        // general reply, and lastReplyIndex is set to 1 so the next sendNextAutoReply sends it. If
        // nothing matches, the index is left unchanged.
        if (question == null ||
                autoReplyResponse == null || autoReplyResponse.autoReplaysIsNull() || autoReplyResponse.questionTypeRepliesIsNull()) {
            return;
        }

        List<AppAutoReply> autoReplys = autoReplyResponse.autoReplys;
        //先删除之前添加的问题回复
        for (Iterator<AppAutoReply> iterator = autoReplys.iterator(); iterator.hasNext(); ) {
            boolean isReplyForQues = iterator.next().isReplyForQues;
            if (isReplyForQues) {
                iterator.remove();
            }
        }

        for (Iterator iterator = autoReplyResponse.appQuesTypeReplies.iterator(); iterator.hasNext(); ) {
            AppQuesTypeReply revisedTypeReply = (AppQuesTypeReply) iterator.next();
            if (!revisedTypeReply.getQuesId().equals(question.qid)) {
                continue;
            }

            // The content is chosen by the device language. If it is empty, nothing is inserted,
            // but the index still moves to 1, so sending resumes at the second general reply.
            String replayContent = revisedTypeReply.getReplayContent(SystemInfo.getLanguageCode());
            if (TextUtils.isEmpty(replayContent)) {
                lastReplyIndex = 1;
                return;
            }

            AppAutoReply autoReply = new AppAutoReply();
            autoReply.eContent = replayContent;
            autoReply.cContent = replayContent;
            autoReply.isQuestionAutoReply = question.inviteFlag;
            // The supportRefund value comes from the question's extended data, read as an int.
            // sendNextAutoReply treats the value 1 as a refund offer.
            JsonNode supportRefund = question.getDataFromExtend("supportRefund");
            if (supportRefund != null) {
                autoReply.extendObj.supportRefund = supportRefund.asInt();
            }
            autoReply.isReplyForQues = true;

            autoReplys.add(1, autoReply);//插入到第一条自动回复之后
            lastReplyIndex = 1;

            return;
        }
    }

    /**
     * 发送关键字消息
     */
    private void sendMatchedKeywords(List keywords, final ActionCallback callback) {
        // Replies are queued only when the request succeeds. On failure the callback gets false
        // and nothing is queued.
        MessageRepository.getInstance().requestKeywordReplies(keywords, new KeywordReplyCallback() {
            @Override
            public void onResult(boolean succ, List<KeywordReply> messages) {
                boolean error = !succ;
                if (!error) {
                    addKeywordReplies(messages);
                }

                if (callback != null) {
                    callback.onResult(!error);
                }
            }
        });
    }

    /**
     * 加载消息列表对应的退款标记
     */
    private void loadRefundFlags() {
        // The handler is copied to a local because release may null the field. On the handler
        // thread, the refund flag of every local message is recorded, and the full list is then
        // passed to onHistoryLoaded.
        final Handler tmpHandler = handler;
        if (tmpHandler == null) {
            return;
        }
        tmpHandler.post(new Runnable() {
            @Override
            public void run() {
                List messages = MessageRepository.getInstance().loadLocalMessages();
                for (Iterator iterator = messages.iterator(); iterator.hasNext(); ) {
                    Message message = (Message) iterator.next();
                    refundFlags.put(message.getMsgId(), message.isWithRefund());
                }

                if (listener != null) {
                    listener.onHistoryLoaded(messages);
                }
            }
        });
    }

    /**
     * 开启消息处理线程
     */
    public void init() {
        // loadState is posted before checkResolveTimeout because the check reads questionState.
        // loadKeywords starts from the calling thread and runs independently of the posted work.
        startThread();
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadState();
                checkResolveTimeout();
                loadRefundFlags();
            }
        });

        loadKeywords();
    }

    /**
     * 当前问题是否已解决
     */
    public boolean isSolved() {
        return questionState != null && questionState.isSolved();
    }

    /**
     * 在指定id的消息之后是否已回复
     */
    public boolean hasRepliedAfter(long msgId) {
        // For example, with lastReplyMsgId 40, hasRepliedAfter(40) is true and hasRepliedAfter(41)
        // is false.
        return questionState != null && questionState.getLastReplyMsgId() >= msgId;
    }

    /**
     * 加载请求自动回复的消息实体
     */
    public void loadAutoReplies() {
        // On success the response is stored. sendNextAutoReply, showOptionMessage and
        // applyQuestionAutoReply depend on it; until it arrives they report failure or do nothing.
        MessageRepository.getInstance().loadAutoReplies(new AutoReplyCallback() {
            @Override
            public void onResult(boolean succ, AutoReplyResponse response) {
                boolean error = !succ;
                if (error || response == null) {
                    if (listener != null) {
                        listener.onAutoRepliesFailed();
                    }
                    Log.e("TalkManager", "loadAutoReplayMessages: 自动回复消息列表获取失败，请检查:\n1.网络连接是否有效\n2.数据库中是否已经添加该应用的GzyName");
                    return;
                }

                autoReplyResponse = response;
                if (listener != null) {
                    listener.onAutoRepliesReady();
                }
            }
        });
    }

    /**
     * 加载关键字映射表
     */
    public void loadKeywords() {
        // The delivered list is stored whether or not succ is true.
        MessageRepository.getInstance().loadKeywords(new StringListCallback() {
            @Override
            public void onResult(boolean succ, List<String> keywords) {
                TalkManager.this.keywords = keywords;
            }
        });
    }

    /**
     * 加载历史消息
     */
    public void loadMessages(final long fromId) {
        // A refund flag is only ever set to true from the map; messages without an entry, or with
        // false, are left as loaded.
        MessageRepository.getInstance().loadMessages(fromId, new MessagesCallback() {
            @Override
            public void onResult(boolean succ, boolean hasMore, List<Message> messages) {
                boolean error = !succ;
                if (error || messages == null) {
                    if (listener != null) {
                        listener.onLoadFailed();
                    }
                } else if (listener != null) {
                    for (Iterator iterator = messages.iterator(); iterator.hasNext(); ) {
                        Message message = (Message) iterator.next();
                        Boolean withRefund = (Boolean) refundFlags.get(message.getMsgId());
                        if (withRefund != null && withRefund) {
                            message.setWithRefund(true);
                        }
                    }

                    listener.onMoreMessagesLoaded(fromId, messages);
                }
            }
        });
    }

    /**
     * 检查咨询是否超时，超时则重置问题
     */
    public void checkResolveTimeout() {
        // An askResolveTime of 0 or less means no timed ask is pending; markReplied sets it to -1.
        if (questionState == null || questionState.getAskResolveTime() <= 0) {
            return;
        }

        // For example, with an ask at time T, a check at T + 3,600,000 ms or later restarts from
        // the newest message id of the bout.
        if (System.currentTimeMillis() - questionState.getAskResolveTime() >= resolveTimeoutMillis) {
            //重新开始
            resetConversation(questionState.getBoutNewestMessageId());
        }
    }

    /**
     * 记录已回复的消息
     *
     * @param msgId 最后回复消息的id
     */
    public void markReplied(long msgId) {
        // State 2 plus askResolveTime -1 stops later timeout resets. Nothing is saved here; the
        // change persists only through a later save.
        if (questionState == null) {
            questionState = new QuestionState();
        }
        questionState.setLastReplyMsgId(msgId);
        questionState.setAskResolveTime(-1);
        questionState.setState(2);
    }

    /**
     * 重置问题和进度，即等待提出下一个问题
     *
     * @param firstMsgId 最后回复消息的id
     */
    public void resetConversation(long firstMsgId) {
        // Sets state 1, clears the question and zeroes both the stored and the in-memory reply
        // index, so the next sendNextAutoReply starts at the first reply.
        if (questionState == null) {
            questionState = new QuestionState();
        }
        questionState.setLastQuestion(null);
        questionState.setState(1);
        questionState.setLastReplyMsgId(firstMsgId);
        questionState.setLastReplyIndex(0);
        questionState.setBoutNewestMessageId(-1);//重置

        lastReplyIndex = 0;//两者同时重置

        // A negative id, such as -1 after the bout id was reset, skips the server reset and the
        // listener call.
        if (firstMsgId < 0) {
            return;
        }

        MessageRepository.getInstance().resetQuestion(firstMsgId, new BooleanCallback() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    if (listener != null) {
                        listener.onConversationReset();
                    }
                } else {
                    if (listener != null) {
                        listener.onNetworkError();
                    }
                }
            }
        });
    }

    /**
     * 设置监听器
     */
    public void setListener(TalkListener listener) {
        this.listener = listener;
    }

    /**
     * 重置自动回复的索引标记
     */
    public void resetReplyIndex() {
        // questionState must already exist. The first reply is sent straight away, and because the
        // index then becomes 1 it is shown at once together with the option message.
        lastReplyIndex = 0;
        questionState.setLastReplyIndex(0);

        sendNextAutoReply();
    }

    /**
     * 发送一条自动回复文本消息
     */
    public void sendAutoReplyText(String text) {
        // Queues the message and sends it through the server together with any other pending
        // messages.
        addMessage(Message.createAutoReplyTextMessage(text), true);
    }

    /**
     * 发送用户文本消息，并匹配关键字
     */
    public void sendUserText(String text) {
        sendText(text, true, null);
    }

    /**
     * 发送用户文本消息
     *
     * @param matchKeywords 是否匹配关键字
     * @param callback      发送完成的回调
     * @return 是否匹配了关键字
     */
    public boolean sendText(String text, boolean matchKeywords, ActionCallback callback) {
        // Returns whether keywords matched, before any network result. On the matched path, the
        // user message is reported through onMessageAdded only after the keyword reply request
        // succeeds.
        final Message message = Message.createUserTextMessage(text);
        final List keywords = matchKeywords ? matchKeywords(message.getContent()) : null;
        if (keywords == null) {
            sendUserMessage(message, callback, true);
            return false;
        }
        sendUserMessage(message, new ActionCallback() {
            @Override
            public void onResult(boolean succ) {
                boolean error = !succ;
                // Records the user message as the newest of the bout, whether or not the send
                // succeeded.
                if (questionState != null) {
                    questionState.setBoutNewestMessageId(message.getMsgId());
                }
                if (error) {
                    if (listener != null) {
                        listener.onNetworkError();
                    }
                    return;
                }

                sendMatchedKeywords(keywords, new ActionCallback() {
                    @Override
                    public void onResult(boolean succ) {
                        boolean error = !succ;
                        if (listener == null) {
                            return;
                        }
                        if (error) {
                            listener.onNetworkError();
                        } else {
                            listener.onMessageAdded(message);
                        }
                    }
                });
            }
        }, false);
        return true;
    }

    /**
     * 添加一个AppQuestion问题并进行提交
     */
    public void askQuestion(AppQuestion question, ActionCallback callback) {
        // Sets state 0. sendText is called with keyword matching off, so it returns false, and the
        // resolve timestamp depends only on inviteFlag.
        if (question == null) {
            return;
        }

        if (questionState == null) {
            questionState = new QuestionState();
        }

        questionState.setLastQuestion(question);
        questionState.setState(0);

        boolean match = sendText(question.getContent(), false, callback);

        questionState.setAskResolveTime(match || question.inviteFlag? System.currentTimeMillis() : -1);//触发记录
        // Saving is posted to the handler thread. applyQuestionAutoReply may then move
        // lastReplyIndex to 1 when a matching type reply exists.
        saveReplyIndex();
        applyQuestionAutoReply(question);
    }

    /**
     * 发送下一条自动回复
     */
    public void sendNextAutoReply() {
        // Reports failure when no auto replies are loaded. Queued keyword replies take priority:
        // they are shown directly, without a server send and without moving the index.
        if (autoReplyResponse == null ||
                autoReplyResponse.autoReplaysIsNull() ||
                (autoReplyResponse.autoReplys == null) ||
                (autoReplyResponse.autoReplys.size() == 0)) {
            if (listener != null) {
                listener.onAutoRepliesFailed();
            }
            return;
        }

        List autoReplyMsgs = drainKeywordMessages();
        if (autoReplyMsgs != null) {
            notifyMessages(autoReplyMsgs);
            return;
        }

        // The index is clamped to [0, size - 1], so once the list is used up the last reply
        // repeats. For example, with size 3 and index 5, item 2 is sent, the index becomes 3, and
        // the next call clamps it back to 2.
        lastReplyIndex = Math.max(0, lastReplyIndex);
        lastReplyIndex = Math.min(autoReplyResponse.autoReplys.size() - 1, lastReplyIndex);
        AppAutoReply autoReply = (AppAutoReply) autoReplyResponse.autoReplys.get(lastReplyIndex++);
        //REPLY_QUES:回复描述
        Message.ReplyType replyType = autoReply.isQuestionAutoReply ? Message.ReplyType.REPLY_QUES : Message.ReplyType.REPLY_DEF;
        Message message = Message.createAutoReplyTextMessage(autoReply.getReplyContent(), replyType, autoReply.extendObj.supportRefund == 1);
        List messages = new LinkedList();
        messages.add(message);

        // When the reply just sent was item 0, it is shown at once along with the option message.
        // Later replies go through the delayed server dispatch and are shown after the send
        // succeeds.
        if (lastReplyIndex == 1) {
            //第一条消息立即发送，后续消息延迟发送
            addMessages(messages, false);
            showOptionMessage();
        } else {
            addMessages(messages, true);
        }
    }

    /**
     * 发送选项消息（用于选择问题类型）
     */
    public void showOptionMessage() {
        // Builds the option message from the questions of the loaded response and reports it
        // through onMessagesAdded.
        if (autoReplyResponse != null) {
            notifyMessage(Message.createOptionMessage(autoReplyResponse.questions));
        } else if (listener != null) {
            listener.onAutoRepliesFailed();
        }
    }

    /**
     * 释放资源，保存问题状态并停止线程
     */
    public void release() {
        // The listener is cleared first, so callbacks that arrive later notify nobody. Nulling
        // handler and thread turns saveReplyIndex and loadRefundFlags into no-ops. clearState and
        // quit are posted in that order on the old handler, so state is saved after queued work
        // and before the thread stops.
        clearListener();

        //清除待发送消息
        pendingMessages.clear();
        keywords = null;

        final Handler tmpHandler = handler;
        final HandlerThread tmpThread = thread;

        handler = null;
        thread = null;

        if (tmpHandler == null) {
            return;
        }

        tmpHandler.post(new Runnable() {
            @Override
            public void run() {
                clearState();
            }
        });

        tmpHandler.post(new Runnable() {
            @Override
            public void run() {
                if (tmpThread != null) {
                    tmpThread.quit();
                }
            }
        });
    }

    /**
     * The receiver of all conversation events. onHistoryLoaded is called on the TalkThread handler
     * thread; the other callbacks run on whichever thread calls them from the repository or from
     * this class.
     */
    public interface TalkListener {

        void onAutoRepliesReady();

        void onMessageAdded(Message message);

        void onMessagesAdded(List<Message> messages);

        void onAutoRepliesFailed();

        void onHistoryLoaded(List<Message> messages);

        void onMoreMessagesLoaded(long fromId, List<Message> messages);

        void onConversationReset();

        void onLoadFailed();

        void onNetworkError();
    }
}
