/*
 * Models the server's reply envelope, a resultCode plus a data string, and defines shared named
 * instances for known result codes. ApiClient reads each reply into this type, treats resultCode 0
 * as success, and passes the data string on for further parsing. Failures on the client side are
 * reported with ERROR_CALLBACK.
 */
package com.prilaren.galsator.request.http;

import androidx.annotation.NonNull;

import java.io.Serializable;

public final class MTResponseBase implements Serializable {
    /**
     * isSuccess and ApiClient compare only the resultCode of these constants. They are shared
     * instances with public fields and setters, so they must be treated as read-only, or every
     * user would see the change.
     */
    public static final MTResponseBase SUCCESS =
            new MTResponseBase(0, "SUCCESS");
    public static final MTResponseBase SERVER_ERROR =
            new MTResponseBase(-1, "server error");
    public static final MTResponseBase OPERATION_FAIL =
            new MTResponseBase(-2, "operation fail");
    public static final MTResponseBase INVALID_INPUT =
            new MTResponseBase(-3, "invalid input");
    public static final MTResponseBase VERIFY_FAIL =
            new MTResponseBase(-4, "verify fail");
    public static final MTResponseBase FILE_EMPTY =
            new MTResponseBase(-5, "file empty");
    public static final MTResponseBase DUPLICATE_NAME =
            new MTResponseBase(-6, "duplicate name");
    public static final MTResponseBase PARAM_ERROR =
            new MTResponseBase(-7, "param error");
    public static final MTResponseBase MINT_ERROR =
            new MTResponseBase(-8, "mint error");
    public static final MTResponseBase IMAGE_IS_EMPTY =
            new MTResponseBase(-1001, "image is empty");
    public static final MTResponseBase FILE_IS_EMPTY =
            new MTResponseBase(-1002, "file is empty");

    public static final MTResponseBase USER_NOT_LOGIN =
            new MTResponseBase(-10001, "user not login");
    public static final MTResponseBase IPGEO_LOCATE_IP_FAIL =
            new MTResponseBase(-120, "locate ip fail");

    /**
     * Codes from 100001 upward sit apart from the zero and negative codes above. Seven of the
     * eight carry the text "error" and SUCCESS_LOCAL_MINT has empty text, so only the code tells
     * them apart.
     */
    public static final MTResponseBase ERROR =
            new MTResponseBase(100001, "error");
    public static final MTResponseBase ERROR_NOT_INSTALL_METAMASK =
            new MTResponseBase(100002, "error");
    public static final MTResponseBase ERROR_CHAIN_ID_NOT_MATCH =
            new MTResponseBase(100003, "error");
    public static final MTResponseBase ERROR_METAMASK_NOT_APPROVED_CONNECT =
            new MTResponseBase(100004, "error");
    public static final MTResponseBase ERROR_LOCAL_MINT =
            new MTResponseBase(100005, "error");
    public static final MTResponseBase SUCCESS_LOCAL_MINT =
            new MTResponseBase(100006, "");
    public static final MTResponseBase ERROR_CALLBACK =
            new MTResponseBase(100007, "error");
    public static final MTResponseBase ERROR_WALLET_ADDRESS_NOT_MATCH =
            new MTResponseBase(100008, "error");




    public int resultCode;
    /**
     * Holds the payload as raw text, which ApiClient.parseResponse later turns into the caller's
     * type.
     */
    public String data;


    /**
     * An instance from this constructor has resultCode 0 and data null, so isSuccess returns true
     * until resultCode is set.
     */
    public MTResponseBase() {
    }

    public MTResponseBase(int resultCode, String data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public int getResultCode() {
        return resultCode;
    }

    public boolean isSuccess() {
        return this.resultCode == SUCCESS.getResultCode();
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    @NonNull
    @Override
    public String toString() {
        return "ResponseBase{" +
                "resultCode=" + resultCode +
                ", data='" + data + '\'' +
                '}';
    }
}
