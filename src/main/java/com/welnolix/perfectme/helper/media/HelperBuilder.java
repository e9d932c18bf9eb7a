/*
 * Serializable factory that builds an ImportStrategy bound to a given Activity.
 */
package com.welnolix.perfectme.helper.media;

import android.app.Activity;

import java.io.Serializable;

public interface HelperBuilder extends Serializable {
    ImportStrategy build(Activity activity);
}
