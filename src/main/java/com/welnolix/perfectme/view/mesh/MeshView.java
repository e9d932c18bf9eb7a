/*
 * Draws a bitmap through Canvas.drawBitmapMesh over a grid of (WIDTH+1) by (HEIGHT+1) vertices,
 * held as x,y pairs in verts. init must run before any transform, because flip, scale, move,
 * rotate and the centre getters all read verts. These transforms edit verts in place around the
 * vertex at index COUNT/2 and then invalidate. move, scale and rotate take absolute totals and
 * apply only the change from the stored offset, scaleRate or rotation. pushStep, popStep and
 * recoverStep keep undo and redo stacks of whole vertex arrays and toggle the activity's buttons
 * through editActivity, which only the two-argument constructor sets.
 */
package com.welnolix.perfectme.view.mesh;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.welnolix.perfectme.activity.edit.BasicsEditActivity;
import com.welnolix.perfectme.util.ConfigUtils;

import java.util.ArrayList;

public class MeshView extends View {

    public int WIDTH = 60;
    public int HEIGHT = 60;
    /**
     * COUNT matches the grid only because init recomputes it whenever it changes WIDTH or HEIGHT.
     */
    public  int COUNT = (WIDTH + 1) * (HEIGHT + 1);
    public float[] verts;
    public float[] origs;

    public float[] tempVerts;
    public int[] originPix;
    public int[] tempPix;

    public  Bitmap bitmap = null;
    private Paint paint;
    protected ArrayList< float[]> history = new ArrayList<>();
    protected ArrayList<float[]> reHistory = new ArrayList<>();

    //旋转角度
    public float rotation=0;
    // 总缩放比例
    public float scaleRate = 1f;
    // 总偏移
    public float offsetX = 0f;
    public float offsetY = 0f;

    // 临时保存的缩放和偏移
    public float tempScaleRate = 1f;
    public float tempOffsetX = 0f;
    public float tempOffsetY = 0f;

    // 额外偏移
    public float extraOffsetX = 0f;
    public float extraOffsetY = 0f;

    public BasicsEditActivity editActivity;

    public MeshView(Context context) {
        super(context);
    }

    public MeshView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        editActivity = (BasicsEditActivity) context;
    }

    // 人脸模式 3 下用 tempPix 重新生成位图再绘制网格
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap!=null && verts!=null && !bitmap.isRecycled()) {
            if (ConfigUtils.getInstance().getFaceMode() != 3) {
                canvas.drawBitmapMesh(bitmap, WIDTH, HEIGHT, verts, 0, null, 0, null);
            } else if (tempPix != null && tempPix.length > 0) {
                // In face mode 3 the bitmap is rebuilt from tempPix on every draw, using the width
                // as the row stride, so tempPix needs at least width*height pixels.
                bitmap = Bitmap.createBitmap(tempPix, 0, bitmap.getWidth(),bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
                canvas.drawBitmapMesh(bitmap, WIDTH, HEIGHT, verts, 0, null, 0, null);
            }

        }
    }

    public void init(Bitmap bitmap){
        init(bitmap, WIDTH, HEIGHT);
    }

    // 按位图尺寸初始化网格顶点
    public void init(Bitmap bitmap, int width, int height) {
        if (bitmap==null) return;
        paint = new Paint();
        WIDTH = width;
        HEIGHT = height;
        COUNT = (WIDTH+1) * (HEIGHT+1);
        origs = new float[COUNT * 2];
        verts = new float[COUNT * 2];
        this.bitmap = bitmap;
        int index = 0;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        for (int y = 0; y < HEIGHT + 1; y++) {
            // The step is computed in float, so the grid spans the whole image;
            // HEIGHT must be non-zero.
            float fy = (float) h / HEIGHT * y;
            for (int x = 0; x < WIDTH + 1; x++) {
                float fx = (float) w / WIDTH * x;
                // Grid coordinates are halved, so with w=600 and WIDTH=60 the step is 10 and the
                // last column lands at 300, not 600.
                origs[index * 2] = fx / 2;
                origs[index * 2 + 1] = fy / 2;
                index += 1;
            }
        }
        // verts and tempVerts are separate copies, so transforms never alter origs.
        verts =  origs.clone();
        tempVerts = origs.clone();
    }

    // 中心对称的水平翻转
    public void flip(){
        for(int i=0; i<COUNT; i++) {
            // With WIDTH=HEIGHT=60, COUNT/2 = 1860 = 30*61+30, which is the middle vertex;
            // skipping it keeps the centre it supplies fixed.
            if(i != COUNT/ 2){
                float ox = verts[i * 2];
                float cx = verts[COUNT /2 * 2];
                // Mirrors about the centre x: with cx=100, a vertex at 40 moves to 160.
                verts[i * 2] = cx - ox + cx;
            }
        }
        invalidate();
    }

    public void filpBitmap(){
        Matrix m = new Matrix();
        m.postScale(-1,1);   //镜像水平翻转
        // The mirror is drawn into a new bitmap, so the old one can be recycled right after.
        Bitmap face = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        bitmap.recycle();
        bitmap = face;
        invalidate();
    }

    public void scale(float sc){
        // sc is a total scale, so going from scaleRate 2 to sc 3 stretches the vertices by f=1.5
        // about the centre.
        float f = sc / scaleRate;
        scaleRate =  sc;
        float cx = verts[COUNT/2*2];
        float cy = verts[COUNT/2*2+1];
        for(int i=0; i<COUNT; i++){
            if(i != COUNT/ 2){
                float ox = verts[i * 2];
                float oy = verts[i * 2 +1];
                verts[i * 2] = (ox - cx) * f + cx;
                verts[i * 2 + 1] = (oy - cy) * f + cy;
            }
        }
        invalidate();
    }

    public void scale(float sc, float px, float py){
        float f = sc / scaleRate;
        float cx = verts[COUNT/2*2];
        float cy = verts[COUNT/2*2+1];
        // Shifting by (c-p)(f-1) before scaling about the centre keeps the point (px, py) in
        // place: with c=100, p=50 and f=2 the shift is 50, p moves to 100, the centre to 150, and
        // scaling returns p to 50.
        tempOffsetX += (cx - px) * (f - 1);
        tempOffsetY += (cy - py) * (f - 1);
        move(offsetX + (cx - px) * (f - 1), offsetY + (cy - py) * (f - 1));
        scale(sc);
        invalidate();
    }

    // 移动
    public void move(float ox, float oy){
        // Only the difference from the last offset moves the vertices, so repeated calls with the
        // same ox, oy change nothing.
        float dx = ox - offsetX;
        float dy = oy - offsetY;
        offsetX = ox;
        offsetY = oy;

        // The centre vertex moves as well, unlike in scale and rotate.
        for (int i = 0; i < COUNT; i++) {
            float cx = verts[i * 2];
            float cy = verts[i * 2 + 1];
            verts[i * 2] =  cx + dx;
            verts[i * 2 + 1] = cy + dy;
        }
        invalidate();
    }

    // 旋转
    public void rotate (float w){
        // Math.cos and Math.sin take radians, so a change of π/2 sends (cx+10, cy) to (cx, cy+10).
        float dw = w-rotation;
        rotation = w;
        for(int i=0;i< COUNT;i++) {
            if(i != COUNT/ 2) {
                float x = verts[i * 2];
                float y = verts[i * 2 + 1];
                float centerX = verts[COUNT / 2 * 2];
                float centerY = verts[COUNT / 2 * 2 + 1];
                verts[i * 2] = (float) ((x - centerX) * Math.cos(dw) - (y - centerY) * Math.sin(dw) +centerX);
                verts[i * 2 + 1] = (float) ((x - centerX) * Math.sin(dw) + (y - centerY) * Math.cos(dw)+centerY);
            }
        }
        invalidate();
    }

    public void saveTempStatus() {
        tempOffsetX = offsetX;
        tempOffsetY = offsetY;
        tempScaleRate = scaleRate;
    }

    public void pushStep() {
        // Undo is switched on when the first step is pushed.
        if (history.size()==0) {
            editActivity.setUndoEnabled(true);
        }
        if (verts!=null) {
            // A clone is stored, so later in-place transforms do not alter the saved step.
            history.add(verts.clone());
            tempVerts = verts.clone();
            // A new step discards any redo entries.
            reHistory.clear();
            editActivity.setRedoEnabled(false);
        }
    }

    public boolean canPop() {
        return history.size()>0;
    }

    public void popStep() {
        if (canPop()) {
            if (reHistory.size()==0) {
                editActivity.setRedoEnabled(true);
            }
            // The live array moves to the redo stack and the popped array becomes live without
            // copying; each array is removed from one stack as it enters the other.
            reHistory.add(verts);
            verts = history.get(history.size() - 1);
            tempVerts = verts.clone();
            history.remove(history.size() - 1);
            invalidate();
            if (history.size()==0) {
                editActivity.setUndoEnabled(false);
            }
        }
    }

    public boolean canRecover() {
        return !reHistory.isEmpty();
    }

    public void recoverStep() {
        if (canRecover()) {
            if (history.size()==0) {
                editActivity.setUndoEnabled(true);
            }
            // Mirrors popStep, except that the live array is cloned onto the undo stack.
            history.add(verts.clone());
            verts = reHistory.get(reHistory.size() - 1);
            tempVerts = verts.clone();
            reHistory.remove(reHistory.size() - 1);
            invalidate();
            if (reHistory.size()==0) {
                editActivity.setRedoEnabled(false);
            }
        }
    }

    public float getCenterX(){
        return verts[COUNT/2*2];
    }

    public float getCenterY(){
        return verts[COUNT/2*2 + 1];
    }

    public void release(){
        if (bitmap!=null && !bitmap.isRecycled()){
            bitmap.recycle();
            // Nulling bitmap makes onDraw skip drawing afterwards.
            bitmap = null;
            System.gc();
        }
    }
}
