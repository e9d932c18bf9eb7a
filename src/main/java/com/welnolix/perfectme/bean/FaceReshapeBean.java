package com.welnolix.perfectme.bean;

/**
 * The face reshape parameters that FaceReshapeManager holds; a new instance is the default.
 */
public class FaceReshapeBean {
}
