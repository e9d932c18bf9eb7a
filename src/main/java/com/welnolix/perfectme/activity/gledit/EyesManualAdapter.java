/*
 * Holds a reference to the eyes-manual activity so that an instance can be registered as the
 * texture view's magnifier callback.
 */
package com.welnolix.perfectme.activity.gledit;

import com.welnolix.perfectme.view.texture.EyesManualTextureView;

public final class EyesManualAdapter implements EyesManualTextureView.MagnifierCallback {
   private final GLEyesManualActivity activity;

   public EyesManualAdapter(GLEyesManualActivity activity) {
      this.activity = activity;
   }
}
