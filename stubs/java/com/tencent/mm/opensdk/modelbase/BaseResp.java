/*
 * Stand-in for the WeChat Open SDK's response base (com.tencent.mm.opensdk is not served here; WeChat
 * is an outside service): the result code the project's handlers read.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    /** 0 ok, -2 cancelled by the user, -4 denied. */
    public int errCode;

    /**
     * Only two of the SDK's codes are here; the SDK's ErrCode also names -4 as ERR_AUTH_DENIED.
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }
}
