/*
 * Pairs an id with an intensity; copy returns a separate instance carrying both values.
 */
package com.welnolix.perfectme.camera.data;

public class Param {
    public int id;
    public float intensity;

    public Param() {}

    public Param copy() {
        Param param = new Param(id);
        param.intensity = intensity;
        return param;
    }

    public Param(int id) {
        this.id = id;
    }
}
