/*
 * Plain holder for a function type plus two strings; the empty constructor leaves them zero and
 * null.
 */
package com.welnolix.perfectme.camera.data;

public class FuncParam {
    public int funcType;
    public String image;
    public String param;

    public FuncParam() {

    }

    public FuncParam(int type, String image, String param) {
        this.funcType = type;
        this.image = image;
        this.param = param;
    }

}
