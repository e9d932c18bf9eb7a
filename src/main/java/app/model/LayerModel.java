/*
 * Holds one layer's state: name, order, enabled flag, skin filters, transform keyframes and an
 * optional parameter spec. copy and copyFrom make deep copies, so edits to a copy's lists, items
 * or spec do not affect the source.
 */
package app.model;

import skin.SkinItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LayerModel {
   public String name;
   public int order;
   public boolean hasFilters;
   public boolean hasKeyframes;
   public List<SkinItem> filters = new ArrayList<>();
   public List<Transform> keyframes = new ArrayList<>();
   public boolean enabled = true;
   public ParamSpec spec;

   public void addFilter(SkinItem item) {
      this.filters.add(item);
      // The flag is set on the first add and never cleared here. reset empties the list but leaves
      // hasFilters and hasKeyframes as they were.
      this.hasFilters = true;
   }

   public void addKeyframe(Transform keyframe) {
      this.keyframes.add(keyframe);
      this.hasKeyframes = true;
   }

   public LayerModel copy() {
      LayerModel model = new LayerModel();
      model.copyFrom(this);
      return model;
   }

   public Transform lastKeyframe() {
      // Returns null for an empty keyframe list instead of throwing.
      return this.keyframes.isEmpty()?null:(Transform)this.keyframes.get(this.keyframes.size() - 1);
   }

   public void reset(ParamSpec spec) {
      this.spec = spec;
      this.filters.clear();
      this.keyframes.clear();
   }

   public void copyFrom(LayerModel other) {
      this.order = other.order;
      this.enabled = other.enabled;
      this.name = other.name;
      // The flags are copied from the source as they stand, not recomputed from the copied lists.
      this.hasFilters = other.hasFilters;
      this.hasKeyframes = other.hasKeyframes;
      this.filters.clear();
      Iterator iterator = other.filters.iterator();

      while(iterator.hasNext()) {
         SkinItem item = (SkinItem)iterator.next();
         // Each filter and keyframe is copied through its own copy method, so the two models share
         // no list entries.
         this.filters.add(item.copy());
      }

      this.keyframes.clear();
      iterator = other.keyframes.iterator();

      while(iterator.hasNext()) {
         Transform keyframe = (Transform)iterator.next();
         this.keyframes.add(keyframe.copy());
      }

      if(other.spec != null) {
         this.spec = other.spec.copy();
      } else {
         this.spec = null;
      }
   }
}
