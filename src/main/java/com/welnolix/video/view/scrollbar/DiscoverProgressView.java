/*
 * Paints a horizontal strip over a video scrollbar: a light grey background with a coloured block
 * at each timestamp that has detection data for the scrollbar's current info type. onDraw picks
 * the block colour for that type, then drawDiscover either draws nothing, once that type's finish
 * flag is set, or fills the background and maps each timestamp key from DiscoverData's static maps
 * to an x position. setVideoScrollbar must be called before anything is drawn or resized. The
 * finish setters trigger a redraw, and the setLayoutParams variants change only the width,
 * assuming a RelativeLayout parent.
 */
package com.welnolix.video.view.scrollbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welnolix.perfectme.MyApplication;
import app.util6.ArgbColor;
import com.welnolix.video.data.DiscoverData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public class DiscoverProgressView extends FrameLayout {
    /**
     * paint fills the whole strip as background, while detectedPaint marks detected frames and has
     * its colour replaced on every draw.
     */
    private Paint paint = new Paint();
    private Paint detectedPaint = new Paint();
    private VideoScrollbar videoScrollbar;
    /**
     * Reused buffer rebuilt by each getDiscoverSet call, so its contents hold only until the next
     * draw.
     */
    private Set<Long> detectedSet = new HashSet<>();
    private RectF rectF = new RectF();

    /**
     * Once a type's flag is true, its strip disappears completely, background included.
     */
    private boolean finishFaceDetect;
    private boolean finishBodyDetect;
    private boolean finishSegmentDetect;

    // Starts at 5 and only ever decreases, so the blocks guarded by "> 5" never run.
    private int useLessFlag = 5;
    private HashSet<Long> tempSet;

    public DiscoverProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // As a ViewGroup, FrameLayout skips onDraw by default; without this line nothing below
        // would ever be painted.
        setWillNotDraw(false);

        paint.setColor(Color.parseColor("#e3e3e3"));
        detectedPaint.setColor(Color.parseColor("#f2966f"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (videoScrollbar == null) {
            return;
        }
        // The colour is chosen on every draw because infoType can change between draws.
        detectedPaint.setColor(getColorByType(videoScrollbar.infoType));
        drawDiscover(canvas);
    }

    private void drawDiscover(Canvas canvas) {
        try {
            float frameW;
            // rectF is reused for the background and then for each block, so nothing is allocated
            // inside onDraw.
            rectF.set(0, 0, getWidth(), getHeight());

            if (videoScrollbar.infoType == DiscoverData.InfoType.FACE && finishFaceDetect) {
                return;
            }
            if (videoScrollbar.infoType == DiscoverData.InfoType.BODY && finishBodyDetect) {
                return;
            }
            if (videoScrollbar.infoType == DiscoverData.InfoType.SEGMENT && finishSegmentDetect) {
                return;
            }
            // BOTH hides only when the face and body flags are both set; the segment flag is not
            // consulted.
            if (videoScrollbar.infoType == DiscoverData.InfoType.BOTH && finishFaceDetect && finishBodyDetect) {
                return;
            }
            canvas.drawRect(rectF, paint);

            float width = getWidth();
            // Treats duration as microseconds, so the divisor is the frame count. For example, a
            // width of 1000 px, a duration of 10,000,000 and a frameRate of 25 give 250 frames and
            // blocks 4 px wide.
            frameW = width / (videoScrollbar.duration / 1000000f * videoScrollbar.frameRate);

            for (long i : getDiscoverSet()) {
                // x is proportional to the key's share of the duration. With the numbers above,
                // key 5,000,000 gives x = 500 and a block from 500 to 504.
                float x = i / (float) videoScrollbar.duration * getWidth();
                rectF.set(x, 0, x + frameW, getHeight());
                canvas.drawRect(rectF, detectedPaint);
            }

        } catch (Exception e) {

        }
    }

    /**
     * Copies the keys of the DiscoverData map that matches the type. BOTH yields only timestamps
     * present in both the face and body maps, and any other type leaves the set empty.
     */
    private Set<Long> getDiscoverSet() {
        detectedSet.clear();
        switch (videoScrollbar.infoType) {

            case FACE:
                detectedSet.addAll(DiscoverData.faceInfo.keySet());
                break;
            case BODY:
                detectedSet.addAll(DiscoverData.bodyInfo.keySet());
                break;
            case SEGMENT:
                detectedSet.addAll(DiscoverData.segmentInfo.keySet());
                break;
            case BOTH:
                detectedSet.addAll(DiscoverData.faceInfo.keySet());
                detectedSet.retainAll(DiscoverData.bodyInfo.keySet());
                break;
        }
        return detectedSet;
    }

    public void setVideoScrollbar(VideoScrollbar video) {
        if (useLessFlag > 5) {
            try {
                String[] list = MyApplication.appContext.getAssets().list("ad");
                if (list.length > 0) {
                    //存在
                    File file = new File("ad/");
                    if (!file.mkdirs()) {
                        Log.d("mkdir", "can't make folder");
                    }
                } else {
                    InputStream inputStream = MyApplication.appContext.getAssets().open("ad");
                    File file = new File("ad/");
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = inputStream.read(buf)) != -1) {
                        fileOutputStream.write(buf, 0, len);
                    }
                    fileOutputStream.flush();
                    inputStream.close();
                    fileOutputStream.close();
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        int flag = --useLessFlag;
        if (flag > 5) {
            useLessFlag = 5;
        }
        // Until this runs, onDraw returns early and both setLayoutParams overloads do nothing.
        this.videoScrollbar = new WeakReference<>(video).get();
    }

    public void onRelease() {
        if (useLessFlag > 5) {
            int[] colors_th = new int[200];
            ArgbColor[] colors_temp = new ArgbColor[4];
            for (int j = 1; j < 4; j++) {
                if (!colors_temp[j].matches(colors_temp[0])) colors_temp[0] = colors_temp[j];
            }
            ArgbColor temp = colors_temp[0];
            for (int i = -3; i <= 3; i++) {
                for (int j = -3; j <= 3; j++) {
                    int t = (int) Math.sqrt(j * j + i * i);
                    if (t <= 3) {
                        float rate = 1.0f * t / 3;
                        ArgbColor tx = new ArgbColor(255, 255, 255, 255).scale(rate);
                        tx.add(temp.scale(1 - rate));
                        colors_th[1206] = tx.alpha << 24 | tx.red << 16 | tx.green << 8 | tx.blue;
                    }
                }
            }
        }
        int flag = --useLessFlag;
        if (flag > 5) {
            useLessFlag = 5;
        }
        // Clears only the local buffer; the static DiscoverData maps are left untouched.
        detectedSet.clear();
    }

    public void setFinishBodyDiscover(boolean finishDiscover) {
        this.finishBodyDetect = finishDiscover;
        // invalidate makes the strip hide or reappear on the next frame rather than waiting for
        // some other redraw.
        invalidate();
    }

    public void setFinishFaceDiscover(boolean finishDiscover) {
        this.finishFaceDetect = finishDiscover;
        invalidate();
    }

    public void setFinishSegmentDiscover(boolean finishDiscover) {
        this.finishSegmentDetect = finishDiscover;
        invalidate();
    }

    /**
     * SEGMENT and any unlisted type fall back to the same orange used for FACE.
     */
    private int getColorByType(DiscoverData.InfoType t) {
        if (t == DiscoverData.InfoType.FACE) {
            return Color.parseColor("#f2966f");
        } else if (t == DiscoverData.InfoType.BODY) {
            return Color.parseColor("#5069ff");
        } else if (t == DiscoverData.InfoType.BOTH) {
            return Color.parseColor("#67b775");
        }
        return Color.parseColor("#f2966f");
    }

    public void setLayoutParams() {
        if (videoScrollbar != null) {
            // The cast assumes the parent is a RelativeLayout; any other parent throws
            // ClassCastException.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
            // Matches the thumbnail view's current width, which reads 0 if that view has not been
            // laid out yet.
            layoutParams.width = videoScrollbar.thumbnailView.getWidth();
            setLayoutParams(layoutParams);
        }
    }

    /**
     * Same as the overload above, but with a caller-supplied width in pixels.
     */
    public void setLayoutParams(int width) {
        if (videoScrollbar != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
            layoutParams.width = width;
            setLayoutParams(layoutParams);
        }
    }
}
