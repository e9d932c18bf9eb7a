/*
 * Assigns each message kind a fixed int code, which Message stores as typeValue, and converts in
 * both directions by scanning values(), with UNKNOWN and 0 as fallbacks.
 */
package com.prilaren.feedback.message;

public enum MessageType {
    /**
     * 未知
     */
    UNKNOWN(0),
    /**
     * 文字
     */
    TEXT(10001),
    /**
     * 图片
     */
    IMAGE(10002),
    /**
     * 提示
     */
    TIP(10003),
    /**
     * 问题列表
     */
    OPTION(10004),
    /**
     * 询问
     */
    ASK(10005);

    public int typeValue;

    MessageType(int typeValue) {
        this.typeValue = typeValue;
    }

    /**
     * For example, 10004 gives OPTION, while 42 matches nothing and gives UNKNOWN.
     */
    public static MessageType typeForInt(int value) {
        final MessageType[] values = values();
        for (MessageType type : values) {
            if (type.typeValue == value) {
                return type;
            }
        }

        return UNKNOWN;
    }

    /**
     * A null argument matches no constant and yields 0, the same code as UNKNOWN.
     */
    public static int typeValueByType(MessageType type) {
        final MessageType[] values = values();
        for (MessageType type2 : values) {
            if (type2 == type) {
                return type2.typeValue;
            }
        }

        return 0;
    }
}
