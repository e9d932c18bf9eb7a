package com.welnolix.perfectme.bean;

/**
 * A face kept aside by the older face screens while another face is edited (FaceBaseActivity's
 * tempFaces / tempFaceMap, keyed by face id). No screen reads a member of it yet.
 */
public class FaceTempBean {
}
