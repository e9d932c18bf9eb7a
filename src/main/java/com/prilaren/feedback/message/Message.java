/*
 * Models one chat message in a feedback conversation, stored through LitePal's DataSupport and
 * serialized with Jackson, where fields marked with a ignored Column are not stored and JsonIgnore
 * members are left out of JSON. The static factories build the four kinds the UI creates: an empty
 * ASK prompt, auto-reply text, an OPTION list of questions, and the user's own text. The kind is
 * kept as an int code translated by MessageType. isAutoReply and isUserMessage derive their
 * answers from autoFlag, the extendMap entries, the sender and owner ids and the local
 * msgTypeFlag.
 */
package com.prilaren.feedback.message;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.feedback.http.response.AppQuestion;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

public class Message extends DataSupport {

    /**
     * Local reason a reply was produced; isAutoReply counts only REPLY_DEF as an automatic reply,
     * and the constant names REPLY_QUES and REPLY_KW are also looked up as extendMap keys.
     */
    public enum ReplyType {
        REPLY_QUES, REPLY_KW, REPLY_DEF
    }

    /**
     * Key that addKeywordFlag writes with value 1; isAutoReply reads it and then reports a
     * non-auto reply.
     */
    @Column(ignore = true)
    public static final String KEY_KEYWORD_FLAG = "kwReplyFlag";

    /**
     * Compared with autoFlag in isAutoReply, where it decides the result on its own only while
     * extendMap is null.
     */
    @Column(ignore = true)
    public static final int AUTO_MESSAGE_FLAG = 1;
    /**
     * Value an extendMap entry must hold to count as set; entries with any other value are treated
     * as absent.
     */
    @Column(ignore = true)
    public static final int EXTEND_MAP_YES_VALUE = 1;
    @Column(ignore = true)
    public static final int NORMAL_MESSAGE = 0;

    /**
     * 本地消息类型
     */
    @JsonIgnore
    @Column(ignore = true)
    public ReplyType msgTypeFlag = ReplyType.REPLY_DEF;

    private long msgId;
    /**
     * 发送者uid
     */
    private long senderId;
    /**
     * Owner id; isAutoReply and isUserMessage compare it with senderId, and equal positive values
     * mark the user's own message.
     */
    private long uid;
    private int hasMail;
    /**
     * Null until addKeywordFlag or setExtendMap runs; isAutoReply reads its values as Integer.
     */
    private Map<String, Integer> extendMap;
    /**
     * 完成标志，1 表示对话结束
     */
    private int boutEnd;
    @Deprecated
    private int autoFlag;

    /**
     * typeValue holds the stored int code while type holds the enum; setType keeps both in step,
     * getType reads only typeValue and isAskType reads only type, so set the kind through setType.
     */
    private int typeValue;
    private MessageType type;
    /**
     * 消息内容
     */
    private String msgContent;

    /**
     * 消息发送时间
     */
    private long sendTime;
    /**
     * Choices carried by OPTION messages, as built by createOptionMessage.
     */
    private List<AppQuestion> questions;
    /**
     * 提交的questionId，构造request使用
     */
    private long qid = -1;


    /**
     * 是否已展示过
     */
    private boolean showed;

    /**
     * Explicit flag; isUserMessage also returns true when uid and senderId match.
     */
    private boolean userMessage;

    /**
     * Whether this reply offers a refund.
     */
    private boolean withRefund;

    /**
     * 构建询问反馈消息
     *
     * @return askMessage
     */
    @JsonIgnore
    public static Message createAskMessage() {
        // No send time is stamped here, so sendTime stays 0 and getFormatTime renders the epoch.
        Message message = new Message();
        message.setType(MessageType.ASK);
        message.setContent("");
        return message;
    }

    /**
     * 构建自动回复消息
     *
     * @param content content
     * @return message
     */
    @JsonIgnore
    public static Message createAutoReplyTextMessage(String content) {
        return createAutoReplyTextMessage(content, ReplyType.REPLY_DEF);
    }

    /**
     * 构建自动回复答案消息
     *
     * @param content  内容
     * @param replyType 回复的原因
     * @return message
     */
    @JsonIgnore
    public static Message createAutoReplyTextMessage(String content, ReplyType replyType) {
        Message message = new Message();
        message.setType(MessageType.TEXT);
        // Assigned directly because there is no setter; the field is neither stored nor
        // serialized, so the reason lasts only as long as this object.
        message.msgTypeFlag = replyType;
        message.setContent(content);
        message.setSendTimeCurMs();
        return message;
    }

    /**
     * An auto-reply answer that may offer a refund.
     */
    @JsonIgnore
    public static Message createAutoReplyTextMessage(String content, ReplyType replyType, boolean withRefund) {
        // Reuses the two-argument factory so type, content and send time are set the same way,
        // then adds the refund flag.
        Message message = createAutoReplyTextMessage(content, replyType);
        message.setWithRefund(withRefund);
        return message;
    }

    @JsonIgnore
    public static Message createOptionMessage(List<AppQuestion> questions) {
        // Content and send time are left unset; only the type and question list are filled.
        Message message = new Message();
        message.setType(MessageType.OPTION);
        message.setQuestions(questions);
        return message;
    }

    /**
     * 构建用户消息
     *
     * @param content content
     * @return message
     */
    @JsonIgnore
    public static Message createUserTextMessage(String content) {
        Message message = new Message();
        message.setType(MessageType.TEXT);
        message.setContent(content);
        // The flag is set explicitly because senderId and uid are still 0 here, and the id-based
        // check in isUserMessage needs uid above 0.
        message.setUserMessage(true);
        message.setSendTimeCurMs();
        return message;
    }

    @JsonIgnore
    public void addKeywordFlag() {
        // Created lazily, so a message with no flags keeps a null map, which isAutoReply's legacy
        // autoFlag path depends on.
        if (extendMap == null) {
            extendMap = new HashMap<>(2);
        }
        extendMap.put(KEY_KEYWORD_FLAG, 1);
    }

    public int getAutoFlag() {
        return autoFlag;
    }

    public void setAutoFlag(int autoFlag) {
        this.autoFlag = autoFlag;
    }

    public int getBoutEnd() {
        return boutEnd;
    }

    public void setBoutEnd(int boutEnd) {
        this.boutEnd = boutEnd;
    }

    public String getContent() {
        return msgContent;
    }

    public void setContent(String content) {
        this.msgContent = content;
    }

    public Map getExtendMap() {
        return extendMap;
    }

    public void setExtendMap(Map result) {
        extendMap = result;
    }

    /**
     * Builds a new default-locale date-time formatter on each call and formats sendTime as epoch
     * milliseconds.
     */
    public String getFormatTime() {
        return SimpleDateFormat
                .getDateTimeInstance()
                .format(new Date(sendTime));
    }

    public int getHasMail() {
        return hasMail;
    }

    public void setHasMail(int hasMail) {
        this.hasMail = hasMail;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public long getQid() {
        return qid;
    }

    public void setQid(long qid) {
        this.qid = qid;
    }

    public List<AppQuestion> getQuestions() {
        return questions;
    }

    public void setQuestions(List<AppQuestion> questions) {
        this.questions = questions;
    }

    /**
     * For example, qid 42 gives "qid-42" and the default -1 gives "qid--1".
     */
    public String getRequestQidString() {
        return "qid-" + qid;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public void setSendTimeCurMs() {
        this.sendTime = System.currentTimeMillis();
    }

    public long getSenderId() {
        return senderId;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    public boolean isShowed() {
        return showed;
    }

    public void setShowed(boolean showed) {
        this.showed = showed;
    }

    @JsonIgnore
    public MessageType getType() {
        // Any code not matched by a constant comes back as UNKNOWN.
        return MessageType.typeForInt(typeValue);
    }

    @JsonIgnore
    public void setType(MessageType type) {
        typeValue = MessageType.typeValueByType(type);
        this.type = type;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    @JsonIgnore
    public boolean isAutoReply() {
        // Legacy rule: autoFlag 1 with no extendMap makes an auto reply whatever the sender or
        // msgTypeFlag.
        if (autoFlag == AUTO_MESSAGE_FLAG && extendMap == null) {
            return true;
        }
        // Any of the three keys set to 1 marks a question or keyword reply, which is not counted
        // as automatic.
        if (extendMap != null) {
            Integer integer = extendMap.get(ReplyType.REPLY_QUES.name());
            if (integer != null && integer == EXTEND_MAP_YES_VALUE) {
                return false;
            }
            integer = extendMap.get(ReplyType.REPLY_KW.name());
            if (integer != null && integer == EXTEND_MAP_YES_VALUE) {
                return false;
            }
            integer = extendMap.get(KEY_KEYWORD_FLAG);
            if (integer != null && integer == EXTEND_MAP_YES_VALUE) {
                return false;
            }
        }
        // A positive sender other than the owner rules it out; for example, senderId 7 with uid 3
        // returns false, while senderId 0 falls through.
        if (senderId > 0 && senderId != uid) {
            return false;
        }
        // Replies built with REPLY_QUES or REPLY_KW end up false here; only the default type
        // passes.
        return msgTypeFlag == ReplyType.REPLY_DEF;
    }

    @JsonIgnore
    public boolean isUserMessage() {
        // For example, uid 5 and senderId 5 give true; with uid 0 only the explicit flag counts.
        return userMessage || (uid > 0 && uid == senderId);
    }

    @JsonIgnore
    public void setUserMessage(boolean userMessage) {
        this.userMessage = userMessage;
    }

    public boolean isWithRefund() {
        return withRefund;
    }

    public void setWithRefund(boolean withRefund) {
        this.withRefund = withRefund;
    }

    @JsonIgnore
    public boolean isTalkBoutEnd() {
        // Only the value 1 ends the bout; any other value, including 0, means the conversation
        // continues.
        if (boutEnd == 1) {
            return true;
        }

        return false;
    }

    @JsonIgnore
    public boolean isAskType() {
        return type == MessageType.ASK;
    }
}
