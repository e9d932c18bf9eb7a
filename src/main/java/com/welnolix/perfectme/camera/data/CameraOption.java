/*
 * Holds the white balance and ISO choices, starting in auto modes with zero intensity.
 */
package com.welnolix.perfectme.camera.data;

public class CameraOption {

    public int awbMode = CameraAWB.AUTO;
    public float awbIntensity = 0f;
    public int isoMode = CameraISO.AUTO;

    public float isoIntensity = 0f;
}
