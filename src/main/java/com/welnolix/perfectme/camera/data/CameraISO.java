/*
 * Source-only annotation naming the two ISO modes, automatic (0) and custom (1).
 */
package com.welnolix.perfectme.camera.data;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface CameraISO {
    int AUTO = 0;
    int CUSTOM = 1;
}
