/*
 * Names one LUT image file under the auto-skin materials directory, along with its is512 flag.
 */
package com.welnolix.perfectme.bean.autoskin;

public class LutResData {
    public boolean is512;
    public String lutName;
}
