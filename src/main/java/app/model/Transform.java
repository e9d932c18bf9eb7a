/*
 * One keyframe of a layer: position, horizontal scale, alpha and a three-level weight grid. Each
 * instance owns its grid, so edits to one transform's weights do not reach others or the shared
 * template.
 */
package app.model;

import app.beauty4.FaceWarpGrid;

public class Transform {
   public float x;
   public float y;
   public float scaleX;
   public float alpha;
   public float[][][] weights;

   public Transform() {
      // Every new transform starts from its own copy of FaceWarpGrid.sharedGrid, not a reference
      // to it.
      this.weights = FaceWarpGrid.copyGrid(FaceWarpGrid.sharedGrid);
   }

   public Transform copy() {
      // This constructor call makes a copy of the shared grid that the line setting weights below
      // immediately replaces.
      Transform transform = new Transform();
      transform.alpha = this.alpha;
      transform.x = this.x;
      transform.y = this.y;
      transform.scaleX = this.scaleX;
      // The weight grid is copied from the source, so changing its contents
      // affects only the new transform.
      transform.weights = FaceWarpGrid.copyGrid(this.weights);
      return transform;
   }

   public float getAlpha() {
      return this.alpha;
   }

   public void setAlpha(float alpha) {
      this.alpha = alpha;
   }

   public void setScaleX(float scaleX) {
      this.scaleX = scaleX;
   }

   public void setX(float x) {
      this.x = x;
   }

   public void setY(float y) {
      this.y = y;
   }
}
