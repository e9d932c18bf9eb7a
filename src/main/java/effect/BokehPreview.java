/*
 * Draws one image, scaled and centred, into a fixed-size ARGB buffer that callers display through
 * getBitmap. Each change to the centre, scale or image clears the buffer and redraws it. The last
 * destination rectangle is kept for hit tests. The preview takes ownership of the images it is
 * given and recycles them when they are replaced or when recycle() is called.
 */
package effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;

import com.welnolix.perfectme.util.BitmapUtil;

public class BokehPreview {
  private final Bitmap buffer;
  private final Canvas canvas;
  private final Paint paint;
  private final float[] center = new float[2];
  private final Rect srcRect = new Rect();
  private final RectF dstRect = new RectF();

  private Bitmap image;
  private float scale;
  private final int baseSize;

  /**
   * Allocates the full-size buffer once. Its size never changes, and every redraw writes into it.
   */
  public BokehPreview(int width, int height, int baseSize) {
    this.baseSize = baseSize;
    this.buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    this.canvas = new Canvas(buffer);
    this.paint = new Paint();
    this.paint.setColor(Color.RED);
    this.paint.setAntiAlias(true);
  }

  /**
   * Width is baseSize times scale, and height keeps the image's aspect ratio. Example: baseSize
   * 200, scale 1.5, image 400x300 gives 300x225. Centred at (500, 400), that places the rectangle
   * from (350, 287.5) to (650, 512.5).
   */
  private void redraw() {
    if (image == null) {
      return;
    }
    final float width = baseSize * scale;
    final float height = width * image.getHeight() / image.getWidth();
    final float left = center[0] - (width / 2.0f);
    final float top = center[1] - (height / 2.0f);

    srcRect.set(0, 0, image.getWidth(), image.getHeight());
    dstRect.set(left, top, left + width, top + height);

    // Clears the whole buffer to transparent so no earlier frame remains outside the new
    // rectangle.
    canvas.drawColor(Color.RED, PorterDuff.Mode.CLEAR);
    canvas.drawBitmap(image, srcRect, dstRect, paint);
  }

  public Bitmap getBitmap() {
    return buffer;
  }

  /**
   * Uses the rectangle from the last redraw. Before any image is set, that rectangle is empty, so
   * this returns false.
   */
  public boolean containsPoint(float x, float y) {
    return dstRect.contains(x, y);
  }

  public void setCenter(float x, float y) {
    center[0] = x;
    center[1] = y;
    redraw();
  }

  /**
   * Releases the buffer and the current image; after this the preview must not be drawn again.
   */
  public void recycle() {
    buffer.recycle();
    if (image != null) {
      image.recycle();
    }
  }

  /**
   * Redraws twice, once for the new centre and once for the new scale.
   */
  public void setCenterAndScale(float x, float y, float scale) {
    setCenter(x, y);
    setScale(scale);
  }

  /**
   * Setting the same instance again does nothing. Otherwise the old image is recycled, and the new
   * one is centred in the buffer at scale 1.
   */
  public void setImage(Bitmap image) {
    if (image == this.image) {
      return;
    }

    BitmapUtil.recycle(this.image);

    this.image = image;
    resetCenter();
  }

  public void resetCenter() {
    this.center[0] = buffer.getWidth() / 2.0f;
    this.center[1] = buffer.getHeight() / 2.0f;
    this.scale = 1.0f;
    redraw();
  }

  public void setScale(float scale) {
    this.scale = scale;
    redraw();
  }
}
