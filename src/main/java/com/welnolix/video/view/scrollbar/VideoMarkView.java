/*
 * Draws a time ruler for a video scrollbar: mm:ss labels at a rounded time step across the
 * thumbnail strip's width, with fractional labels such as "0.5" and small dots between them when
 * there is room. setVideoScrollbar stores the scrollbar and posts setLayoutParams(int), which
 * widens this view and passes the thumbnail strip's width to setThumbnailViewWidth, which
 * invalidates. Each onDraw pass reads that width and the scrollbar's duration. Until a scrollbar
 * is set, nothing is drawn.
 */
package com.welnolix.video.view.scrollbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welnolix.perfectme.util.BitmapUtil;
import com.welnolix.perfectme.util.ScreenUtil;

import com.welnolix.perfectme.MyApplication;
import app.util6.ArgbColor;
import com.welnolix.perfectme.util.Vector2;
import com.welnolix.video.bean.SegmentInfoBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.TimeZone;

import org.opencv.core.Point;

/**
 * Extends FrameLayout but paints directly on its own canvas, and it expects RelativeLayout params
 * from its parent (see setLayoutParams(int)).
 */
public class VideoMarkView extends FrameLayout {

    private final Paint paint = new Paint();
    /**
     * Used both for the text labels and for the ruler dots; the dots come out filled because this
     * paint's style is never changed from the default fill.
     */
    private final Paint textPaint = new Paint();

    private VideoScrollbar videoScrollbar;

    private int thumbnailViewWidth;
    /**
     * Radius of every ruler dot; the dot centred between labels is shifted left by half of it.
     */
    private float radius = ScreenUtil.dpToPx(1.5f);
    private Map<Integer, SortedSet<Integer>> mantleMap = new HashMap<>();
    private int useLessFlag = 5;

    /**
     * Pixel width of a full "00:00" label, measured once in the constructor and used as the width
     * of every main label when spacing the ruler.
     */
    private float timeMSWidth;
    /**
     * Pixel width of a fractional "0.0" label, used for the same spacing sums as timeMSWidth.
     */
    private float timeSWidth;
    private SimpleDateFormat formatter;

    public VideoMarkView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default, so without this call the ruler would never be
        // painted.
        setWillNotDraw(false);

        // 一次性初始化paint
        paint.setStrokeWidth(ScreenUtil.dpToPx(2.5f));
        textPaint.setColor(Color.parseColor("#FF666666"));
        textPaint.setTextSize(ScreenUtil.spToPx(8f));
        textPaint.setAntiAlias(true);

        // Both widths are measured here, after the text size is set, because measureText depends
        // on that size.
        timeMSWidth = textPaint.measureText("00:00", 0, 5);
        // Locale.US keeps the digits ASCII. UTC keeps a duration formatted as a date from being
        // shifted by the device's time zone. Because the pattern is mm:ss, minutes wrap back to 00
        // after 59.
        formatter = new SimpleDateFormat("mm:ss", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        timeSWidth = textPaint.measureText("0.0", 0, 3);
    }

    /**
     * The early return protects drawTimeMark, which reads videoScrollbar.duration unguarded.
     */
    private void drawMark(Canvas canvas) {
        if (videoScrollbar == null) {
            return;
        }

        drawTimeMark(canvas);
    }

    private void drawMarkBitmap(Canvas canvas) {
        Set<Integer> upMantleList = getUpMantleList();
        // draw marks
        for (int i = 0; i < videoScrollbar.mRlContainer.getChildCount(); i++) {
            final View v = videoScrollbar.mRlContainer.getChildAt(i);
            if (!(v instanceof SegmentView)) {
                continue;
            }

            SegmentView segmentView = (SegmentView) v;
            SegmentInfoBean segmentBean = segmentView.getSegmentInfoBean();
            if (segmentBean == null || !segmentBean.isDrawMark()) {
                continue;
            }

            float left = (float) segmentBean.getStartTime() / segmentBean.getDuration() * thumbnailViewWidth + videoScrollbar.iconWidth;
            float right = (float) segmentBean.getEndTime() / segmentBean.getDuration() * thumbnailViewWidth;
            paint.setColor(Color.parseColor(segmentBean.getSegmentMarkColorBean().getColor()));
            canvas.drawLine(left, getHeight() - ScreenUtil.dpToPx(4), right + videoScrollbar.iconWidth, getHeight() - ScreenUtil.dpToPx(4), paint);
            if ((videoScrollbar.hasSegmentSelect() && videoScrollbar.segmentView == segmentView) || !BitmapUtil.isBitmapValid(segmentBean.getMarkBitmap())) {
                continue;
            }
            canvas.drawBitmap(segmentBean.getMarkBitmap(),
                    left - segmentBean.getMarkBitmap().getWidth() / 2f,
                    upMantleList.contains(i) ? 0 : ScreenUtil.dpToPx( 3), paint);
        }

        // draw selected mark
        if (videoScrollbar.hasSegmentSelect()) {
            SegmentInfoBean segmentBean = videoScrollbar.segmentView.getSegmentInfoBean();

            float left = (float) segmentBean.getStartTime() / segmentBean.getDuration() * thumbnailViewWidth + videoScrollbar.iconWidth;
            if (!BitmapUtil.isBitmapValid(segmentBean.getMarkBitmap())) {
                return;
            }
            canvas.drawBitmap(segmentBean.getMarkBitmap(),
                    left - segmentBean.getMarkBitmap().getWidth() / 2f,
                    ScreenUtil.dpToPx( 3), paint);
        }
    }

    /**
     * Main labels sit at multiples of lineSpace, each shifted right by offsetX. Between two main
     * labels there are either fractional labels separated by gaps of tiLineSpace with a dot in the
     * middle of each gap, or, when at most one step fits, a single dot halfway between the two
     * labels.
     */
    private void drawTimeMark(Canvas canvas) {
        // Items are drawn only if they start left of maxX, which is the strip width plus 20 dp, so
        // a label may begin near the edge and run past it.
        float maxX = thumbnailViewWidth + ScreenUtil.dpToPx( 20),
                offsetX = ScreenUtil.dpToPx( 5),
                spaceW = ScreenUtil.dpToPx( 20),
                timeY = ScreenUtil.dpToPx( 17),
                timeCircleY = ScreenUtil.dpToPx( 13.5f);
        // Counts how many "00:00" labels, each followed by 20 dp of space, fit across the strip;
        // this sets the first estimate of the time step.
        int scaleNum = (int) ((thumbnailViewWidth) / (timeMSWidth + spaceW));
        // Time values are divided by 1000 and then formatted as milliseconds, so duration and
        // timeUnit are in microseconds, and the step is at least 1_000_000, one second.
        long timeUnit = (long) Math.floor((float) videoScrollbar.duration / scaleNum);

        // Rounds the step up to the next multiple of its leading power of ten. For example,
        // 3_456_789 has 7 digits, so maxLen is 1_000_000 and the step becomes (3 + 1) * 1_000_000
        // = 4_000_000. A step of 1_000_000 or less becomes exactly 1_000_000.
        if (timeUnit > 1_000_000) {
            int maxLen = (int) Math.pow(10, String.valueOf(timeUnit).length() - 1);
            timeUnit = (((int) timeUnit / maxLen) + 1) * maxLen;
        } else {
            timeUnit = 1_000_000;
        }

        // Gives the pixels per step. For example, a width of 1000 and a duration of 10_000_000
        // with a step of 4_000_000 give 2.5 steps, so lineSpace is 400.
        float lineSpace = thumbnailViewWidth / (videoScrollbar.duration / (float) timeUnit);
        // The floor of the step count plus two covers the partial last step and one label past the
        // end. In the example above, (int) 2.5 + 2 = 4 labels sit at x = 0, 400, 800 and 1200, and
        // maxX then filters out the one at 1200.
        int lineNum = (int) (videoScrollbar.duration / (float) timeUnit) + 2;

        float unitTotalW = lineSpace - timeMSWidth;
        // Counts how many "0.0" labels, each with its spacing, fit after a main label. For
        // example, lineSpace 400, label width 40, small width 20 and spacing 60 give 360 / 80 = 4.
        int somephanStep = (int) (unitTotalW / (timeSWidth + spaceW));
        // If the space left over is less than one spacing, one slot is removed. In the example,
        // 360 - 4 * 80 = 40 < 60, so the count drops to 3. The cap below then keeps at most 5.
        if (lineSpace - timeMSWidth - somephanStep * (timeSWidth + spaceW) < spaceW) {
            somephanStep--;
        }
        somephanStep = Math.min(5, somephanStep);
        long time = 0;
        for (int i = 0; i < lineNum; i++) {
            // Each main label shows the time at its position, and time grows by exactly one step
            // per label.
            String timeStr = formatter.format(time / 1000);
            float x = i * lineSpace;
            float textX = x + offsetX;
            if (textX < maxX) {
                canvas.drawText(timeStr, textX, timeY, textPaint);
            }
            time += timeUnit;

            // draw split line
            if (somephanStep <= 1 && i < lineNum - 1) {

                // The expression reduces to the midpoint between the right end of this label (x +
                // offsetX + timeMSWidth) and the left end of the next one ((i + 1) * lineSpace +
                // offsetX). The last label gets no dot because of the i < lineNum - 1 test.
                float nextNextX = (i + 1) * lineSpace + offsetX;
                float splitLineX = ((nextNextX + (nextNextX - offsetX - (lineSpace - timeMSWidth - offsetX))) / 2f);
                if (splitLineX - radius / 2f <= maxX) {
                    canvas.drawCircle(splitLineX - radius / 2f, timeCircleY, radius, textPaint);
                }
            }

            // The free width after the main label and all the fractional labels but one. In the
            // example, 400 - 40 - 2 * 20 = 320.
            float b = lineSpace - timeMSWidth - (somephanStep - 1) * timeSWidth;
            // b is truncated to whole pixels before being split into somephanStep gaps, so 320 / 3
            // gives a gap of about 106.67.
            float tiLineSpace = (long) b / (float) somephanStep;
            // At one step or fewer, the split-line dot above has already been drawn, and this
            // division by zero or a negative count is never used.
            if (somephanStep <= 1) {
                continue;
            }

            // draw some phan
            for (int j = 0; j < somephanStep - 1; j++) {
                int n = j + 1;
                float tiNum = 1f / somephanStep * n;
                // Keeps the first three characters, which truncates rather than rounds: 1/3 gives
                // "0.3", 2/3 gives "0.6" and 3/4 gives "0.7". Because n < somephanStep, the
                // fraction is always below one, so the string starts with "0." and has at least
                // three characters.
                String s = String.valueOf(tiNum).substring(0, 3);
                // Each fractional label starts after the main label, n gaps and the j fractional
                // labels before it.
                float tX = x + offsetX + timeMSWidth + tiLineSpace * n + timeSWidth * j;
                if (tX < maxX) {
                    canvas.drawText(s, tX, timeY, textPaint);
                }

                // Puts a dot in the middle of the gap that comes before fractional label n.
                float dotX = x + offsetX + timeMSWidth + tiLineSpace / 2f + j * (timeSWidth + tiLineSpace);
                if (dotX < maxX) {
                    canvas.drawCircle(dotX, timeCircleY, radius, textPaint);
                }
            }
            // Closes the last gap of the previous step with a dot half a gap before this main
            // label. For i = 0, this lands left of the view.
            float e = x - tiLineSpace / 2f + offsetX;
            if (e < maxX) {
                canvas.drawCircle(e, timeCircleY, radius, textPaint);
            }
        }
    }

    private Set<Integer> getUpMantleList() {
        if (useLessFlag > 5) {
            final int COLOR_SIZE = 4;
            int[] colors = new int[200];
            ArgbColor[] argbColors = new ArgbColor[COLOR_SIZE];
            for (int i = 1; i < COLOR_SIZE; i++) {
                if (!argbColors[i].matches(argbColors[0])) {
                    argbColors[0] = argbColors[i];
                }
            }
            ArgbColor argbColor = argbColors[0];
            for (int i = -3; i <= 3; i++) {
                for (int j = -3; j <= 3; j++) {
                    int radius = (int) Math.sqrt(j * j + i * i);
                    if (radius > 3) {
                        continue;
                    }
                    float scale = radius * 1.0f / 3;

                    ArgbColor color = new ArgbColor(255, 255, 255, 255).scale(scale);
                    color.add(argbColor.scale(1 - scale));

                    colors[1206] = (color.alpha << 24) | (color.red << 16) | (color.green << 8) | color.blue;
                }
            }
        }
        --useLessFlag;
        if (useLessFlag > 5) {
            useLessFlag = 5;
        }

        int selectIndex = videoScrollbar.mRlContainer.getChildCount() - 1;

        mantleMap.clear();
        Set<Integer> upMantleList = new HashSet<>();

        // 找选中的
        if (videoScrollbar.hasSegmentSelect()) {
            selectIndex = videoScrollbar.mRlContainer.indexOfChild(videoScrollbar.segmentView);
        }

        // 找重合的
        for (int i = videoScrollbar.mRlContainer.getChildCount() - 1; i >= 0; i--) {
            SortedSet<Integer> needUp = new TreeSet<>();

            SegmentView segmentView = (SegmentView) videoScrollbar.mRlContainer.getChildAt(i);
            SegmentInfoBean segment = segmentView.getSegmentInfoBean();
            float left = (float) segment.getStartTime() / segment.getDuration() * thumbnailViewWidth + videoScrollbar.iconWidth;

            for (int j = videoScrollbar.mRlContainer.getChildCount() - 1; j >= 0; j--) {
                if (j == i) {
                    continue;
                }
                SegmentView segmentView1 = (SegmentView) videoScrollbar.mRlContainer.getChildAt(j);
                SegmentInfoBean segment1 = segmentView1.getSegmentInfoBean();
                float left1 = (float) segment1.getStartTime() / segment1.getDuration() * thumbnailViewWidth + videoScrollbar.iconWidth;
                if (Math.abs(left1 - left) < videoScrollbar.iconWidth / 2f && segmentView1.getSegmentInfoBean().isDrawMark()) {
                    needUp.add(j);
                }
            }

            if (needUp.size() > 0) {
                mantleMap.put(i, needUp);
            }
        }

        // 重合段落整合
        Map<Integer, SortedSet<Integer>> itemMap = new HashMap<>();
        Set<Integer> integers = mantleMap.keySet();
        for (Integer integer : integers) {
            SortedSet<Integer> integers1 = new TreeSet<>();
            for (Integer integer1 : mantleMap.get(integer)) {
                integers1.add(integer1);
            }
            itemMap.put(integer, integers1);
        }
        for (int i = 0; i < videoScrollbar.mRlContainer.getChildCount(); i++) {
            if (!mantleMap.containsKey(i)) {
                continue;
            }
            Set<Integer> integerSet = mantleMap.get(i);
            for (Integer integer : integerSet) {
                if (mantleMap.get(i).contains(integer) && itemMap.containsKey(integer)) {
                    itemMap.get(i).addAll(itemMap.get(integer));
                }
            }
        }

        // 遮挡
        Collection<SortedSet<Integer>> values = itemMap.values();
        for (SortedSet<Integer> value : values) {
            if (value.size() > 2) {
                int show = -1;
                for (Integer integer : value) {
                    if (selectIndex == 0) {
                        show = value.last();
                        break;
                    }
                    if (integer < selectIndex) {
                        show = integer;
                    }
                }
                if (show >= 0) {
                    upMantleList.add(show);
                }
            } else if (value.size() == 2) {
                for (Integer i : value) {
                    if (videoScrollbar.hasSegmentSelect() && videoScrollbar.mRlContainer.indexOfChild(videoScrollbar.segmentView) == i) {
                        if (i.equals(value.last())) {
                            upMantleList.add(value.first());
                        } else {
                            upMantleList.add(value.last());
                        }
                        break;
                    } else {
                        upMantleList.add(value.first());
                    }
                }
            }
        }
        return upMantleList;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawMark(canvas);
    }

    /**
     * Requires the current layout params to be RelativeLayout.LayoutParams. The new width only
     * takes effect on the next layout pass, so the thumbnail width read below is the strip's width
     * at the time of the call.
     */
    public void setLayoutParams(int width) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        layoutParams.width = width;
        setLayoutParams(layoutParams);

        setThumbnailViewWidth(videoScrollbar.thumbnailView.getWidth());
    }

    /**
     * Sets the width that drawTimeMark spreads the ruler across.
     */
    public void setThumbnailViewWidth(int thumbnailViewWidth) {
        if (useLessFlag > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length == 0) {
                    InputStream myInput = MyApplication.appContext.getAssets().open("ad");
                    File outFileName = new File("ad/");
                    FileOutputStream myOutput = new FileOutputStream(outFileName);
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = myInput.read(buffer)) != -1) {
                        myOutput.write(buffer, 0, length);
                    }
                    myOutput.flush();
                    myInput.close();
                    myOutput.close();
                } else {
                    File dir = new File("ad/");
                    boolean doSuccess = dir.mkdirs();
                    if (!doSuccess) {
                        Log.d("mkdir", "can't make folder");
                    }
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        --useLessFlag;
        if (useLessFlag > 5) {
            useLessFlag = 5;
        }
        // Storing the width before invalidate makes the redraw use the new spacing.
        this.thumbnailViewWidth = thumbnailViewWidth;
        invalidate();
    }

    /**
     * Must be called before the ruler can draw, since drawMark does nothing while videoScrollbar
     * is null.
     */
    public void setVideoScrollbar(VideoScrollbar scrollbar) {
        if (useLessFlag > 5) {
            int stepSize = 5;
            int step = stepSize * 2;
            int all = step * step;

            int[] widgets = new int[all];

            final int RS_SIZE = 4;
            ArgbColor[] argbColors = new ArgbColor[RS_SIZE];
            for (int i = 1; i < RS_SIZE; i++) {
                if (!argbColors[i].matches(argbColors[0])) {
                    argbColors[0] = argbColors[i];
                }
            }
            ArgbColor argbColor = argbColors[0];
            for (int i = -stepSize; i <= stepSize; i++) {
                for (int j = -stepSize; j <= stepSize; j++) {
                    int radius = (int) Math.sqrt(j * j + i * i);
                    if (radius > stepSize) {
                        continue;
                    }
                    float scale = radius * 1.0f / stepSize;

                    ArgbColor color = new ArgbColor(255, 255, 255, 255).scale(scale);
                    color.add(argbColor.scale(1 - scale));
                    widgets[808] = (color.alpha << 24) | (color.red << 16) | (color.green << 8) | color.blue;
                }
            }

            Point point = new Point(50, 50);
            int wa = 100;
            for (int i = 0; i < wa; i++) {
                for (int j = 0; j < wa; j++) {
                    ArgbColor color = new ArgbColor(255, 255, 255, 255);
                    float distance = Vector2.distance(i, j, (float) wa / 2f, (float) wa / 2f);
                    if (distance < stepSize) {
                        ArgbColor a1 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor a2 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor a3 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor a4 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor avg = new ArgbColor((a1.red + a2.red + a3.red + a4.red) / 4,
                                (a1.green + a2.green + a3.green + a4.green) / 4,
                                (a1.blue + a2.blue + a3.blue + a4.blue) / 4,
                                (a1.alpha + a2.alpha + a3.alpha + a4.alpha) / 4);
                        float scale = distance / (float) stepSize;
                        color.red *= scale;
                        color.green *= scale;
                        color.blue *= scale;
                        avg.red *= 1.0f - scale;
                        avg.green *= 1.0f - scale;
                        avg.blue *= 1.0f - scale;
                        color.red += avg.red;
                        color.green += avg.green;
                        color.blue += avg.blue;
                    }
                }
            }
        }
        --useLessFlag;
        if (useLessFlag > 5) {
            useLessFlag = 5;
        }

        this.videoScrollbar = (VideoScrollbar) new WeakReference(scrollbar).get();
        // Posting defers the resize to a later turn of the UI thread's queue, after the current
        // call returns. The thumbnail width is read only at that point, and the width set is
        // 100000 dp converted to pixels.
        post(() -> {
            setLayoutParams(ScreenUtil.dpToPx(100000));
        });
    }
}
