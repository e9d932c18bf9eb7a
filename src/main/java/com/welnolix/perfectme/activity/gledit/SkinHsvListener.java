/*
 * Adapts HSV layer callbacks for the skin editor. Value changes go straight to the activity, while
 * start and stop events are handed to a shared helper together with this listener.
 */
package com.welnolix.perfectme.activity.gledit;

import com.welnolix.perfectme.view.panel.color.HSVLayer;
import com.welnolix.perfectme.view.panel.color.HSVLayerListenerUtil;

public final class SkinHsvListener implements HSVLayer.HSVLayerListener  {
   private final GLSkinActivity activity;

   public SkinHsvListener(GLSkinActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onChanged(HSVLayer layer, float x, float y, boolean fromUser) {
      // Forwards the layer and its x and y position unchanged, along with whether the user made
      // the change.
      this.activity.onHsvChanged(layer, x, y, fromUser);
   }

   @Override
   public void onStart(HSVLayer layer, float x, float y, boolean fromUser) {
      // Delegates to the helper and passes itself as the listener.
      HSVLayerListenerUtil.notifyListenerStart(this, layer, x, y, fromUser);
   }

   @Override
   public void onStop(HSVLayer layer, float x, float y, boolean fromUser) {
      // Stop is passed on through the helper.
      HSVLayerListenerUtil.notifyListenerStop(this, layer, x, y, fromUser);
   }
}
