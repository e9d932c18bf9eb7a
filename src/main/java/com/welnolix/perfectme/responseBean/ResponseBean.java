/*
 * Mutable pair of an integer result code and a string data value; ResponseBase builds its shared
 * constants from it.
 */
package com.welnolix.perfectme.responseBean;

public class ResponseBean {

    /** 响应码 */
    private int resultCode;

    /** 结果数据 */
    private String data;

    public ResponseBean() {
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getData() {
        return data;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Prints the data in single quotes, e.g. ResponseBean{resultCode=0, data='SUCCESS'}.
        return "ResponseBean{" + "resultCode=" + resultCode + ", data='" + data + '\'' + '}';
    }

    public ResponseBean(int resultCode, String data) {
        this.resultCode = resultCode;
        this.data = data;
    }
}
