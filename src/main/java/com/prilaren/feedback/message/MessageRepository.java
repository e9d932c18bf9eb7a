package com.prilaren.feedback.message;

import com.fasterxml.jackson.databind.JsonNode;
import com.prilaren.feedback.http.response.AutoReplyResponse;
import com.prilaren.feedback.http.response.KeywordReply;
import com.prilaren.feedback.message.callback.ActionCallback;
import com.prilaren.feedback.message.callback.AutoReplyCallback;
import com.prilaren.feedback.message.callback.BooleanCallback;
import com.prilaren.feedback.message.callback.CountCallback;
import com.prilaren.feedback.message.callback.KeywordReplyCallback;
import com.prilaren.feedback.message.callback.MessagesCallback;
import com.prilaren.feedback.message.callback.StringListCallback;

import org.litepal.crud.DataSupport;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util7.JsonUtils;
import app.util7.SystemInfo;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Holds the feedback app key and the listener for the unread reply count, and talks to the
 * feedback server. Requests are JSON POSTs; answers are {"resultCode":100,"hasMore":..,"data":..},
 * 100 meaning success. Callbacks run on OkHttp's threads. Sent messages are also kept locally.
 */
public class MessageRepository {

    /**
     * Created once, on the first getInstance call. Class initialization keeps two threads from
     * making two instances.
     */
    private static class SingletonHolder {
        private static final MessageRepository INSTANCE = new MessageRepository();
    }

    public static MessageRepository getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private String appKey;
    private CountCallback countCallback;

    private MessageRepository() {
    }

    /**
     * Must run before any request; until then every body carries a null appKey.
     */
    public void init(String appKey) {
        this.appKey = appKey;
    }

    public void setCountCallback(CountCallback callback) {
        this.countCallback = callback;
    }

    /**
     * The feedback server's address: a setting that points at this machine (the stand-in server).
     */
    public static String feedbackHost = "http://127.0.0.1:8765/";

    /**
     * The app's key on the feedback server, handed to FeedbackSdk.init at start.
     */
    public static String feedbackAppKey = "perfectme";

    /**
     * One client for every request, so connections and threads are shared.
     */
    private final OkHttpClient httpClient = new OkHttpClient();

    /**
     * The answer of every feedback request.
     */
    public static class Result {
        public int resultCode;
        public boolean hasMore;
        public JsonNode data;
    }

    private interface ResultHandler {
        /**
         * result is null when the request failed or its answer was not a success.
         */
        void onResult(Result result);
    }

    private void post(String path, Map<String, Object> body, ResultHandler handler) {
        // Writes into the caller's map. appKey and lc replace any entries under those keys.
        body.put("appKey", appKey);
        body.put("lc", SystemInfo.getLanguageCode());
        // The charset is named in the type so non-ASCII text is sent as UTF-8.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), JsonUtils.toJson(body));
        Request request = new Request.Builder().url(feedbackHost + path).post(requestBody).build();
        // enqueue returns at once. The handler runs later on an OkHttp thread, so UI work must be
        // posted to the main thread.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.onResult(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads and closes the body, so it can be read only once. HTTP error
                // answers are parsed here too.
                Result result = response.body() == null ? null : JsonUtils.fromJson(response.body().string(), Result.class);
                // Any resultCode other than 100 reaches the handler as null, the same as a network
                // failure.
                handler.onResult(result != null && result.resultCode == 100 ? result : null);
            }
        });
    }

    /**
     * Missing data gives null, which callers treat as failure; an empty array gives an empty list.
     */
    private static <T> List<T> listOf(JsonNode data, Class<T> cls) {
        return data == null ? null : JsonUtils.fromJsonGeneric(data.toString(), List.class, cls);
    }

    /**
     * Sends the messages; the server answers with their ids in the same order, which are set on
     * them before they are kept locally.
     */
    public void sendMessages(List<Message> messages, ActionCallback callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("messages", messages);
        post("feedback/message/send", body, result -> {
            List<Long> ids = result == null ? null : listOf(result.data, Long.class);
            if (ids != null) {
                // Pairs messages and ids by position and stops at the shorter list. For example, 3
                // messages and 2 ids update and save only the first two.
                for (int i = 0; i < messages.size() && i < ids.size(); i++) {
                    messages.get(i).setMsgId(ids.get(i));
                    // Saved only after the id is set, so the local copy carries the server id.
                    messages.get(i).save();
                }
            }
            // callback may be null here only; the other requests call theirs without a check.
            if (callback != null) {
                // Counts as success whenever ids came back, even if there are fewer ids than
                // messages.
                callback.onResult(ids != null);
            }
        });
    }

    public void sendMessage(Message message, ActionCallback callback) {
        sendMessages(Collections.singletonList(message), callback);
    }

    public void requestKeywordReplies(List<String> keywords, KeywordReplyCallback callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("keywords", keywords);
        post("feedback/keyword/replies", body, result -> {
            List<KeywordReply> replies = result == null ? null : listOf(result.data, KeywordReply.class);
            // replies is null exactly when the first argument is false.
            callback.onResult(replies != null, replies);
        });
    }

    /**
     * The messages sent from this device, oldest first.
     */
    public List<Message> loadLocalMessages() {
        // Reads the local store only; no request is made.
        return DataSupport.findAll(Message.class);
    }

    public void loadAutoReplies(AutoReplyCallback callback) {
        post("feedback/autoreply", new HashMap<>(), result -> {
            // A failed request and a success without data both give null and report failure.
            AutoReplyResponse response = result == null || result.data == null ? null
                    : JsonUtils.fromJson(result.data.toString(), AutoReplyResponse.class);
            callback.onResult(response != null, response);
        });
    }

    public void loadKeywords(StringListCallback callback) {
        post("feedback/keywords", new HashMap<>(), result -> {
            List<String> keywords = result == null ? null : listOf(result.data, String.class);
            callback.onResult(keywords != null, keywords);
        });
    }

    /**
     * One page of the conversation before message fromId; 0 asks for the newest page.
     */
    public void loadMessages(long fromId, MessagesCallback callback) {
        Map<String, Object> body = new HashMap<>();
        // MessageAdapter.getEarliestMsgId gives 0 when no message has an id, which asks for the
        // newest page.
        body.put("fromId", fromId);
        post("feedback/message/list", body, result -> {
            List<Message> messages = result == null ? null : listOf(result.data, Message.class);
            // hasMore is false whenever the request failed.
            callback.onResult(messages != null, result != null && result.hasMore, messages);
        });
    }

    /**
     * Tells the server that the conversation starts again after message firstMsgId.
     */
    public void resetQuestion(long firstMsgId, BooleanCallback callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("msgId", firstMsgId);
        // Only the outcome is reported; any data in the answer is ignored.
        post("feedback/question/reset", body, result -> callback.onResult(result != null));
    }
}
