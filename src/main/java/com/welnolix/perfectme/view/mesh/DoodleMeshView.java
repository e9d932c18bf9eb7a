/*
 * Keeps three separate drawing layers for the AI doodle screen, a mask, a sketch and a color
 * layer, picked by type 1, 2 or 3. Callers build a stroke with createAction and commit it with
 * addAction. addAction files it in one time-ordered history and in the current layer's list. undo
 * and redo move the newest entry between that history and a redo stack while keeping the layer
 * lists in step. onDraw paints each layer in its own saved layer, and each get*Bitmap method
 * renders one layer into a new bitmap. The view's context must be an AIDoodleActivity, which it
 * tells about undo, redo and first edits.
 */
package com.welnolix.perfectme.view.mesh;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.welnolix.perfectme.activity.edit.AIDoodleActivity;
import com.welnolix.perfectme.doodle.DoodleAction;
import com.welnolix.perfectme.doodle.EraserAction;
import com.welnolix.perfectme.doodle.PathAction;
import com.welnolix.perfectme.doodle.PointAction;

import java.util.ArrayList;

public class DoodleMeshView extends View {


    /**
     * Used only as the layer paint for the saveLayer calls in onDraw.
     */
    private Paint paint;
    /**
     * The stroke in progress, not yet committed; onDraw draws it on top of the layer that matches
     * the current type.
     */
    public DoodleAction currentAction = null;
    /**
     * Selects the active layer. For any value other than 1, 2 or 3, createAction builds nothing
     * and addAction files the action in no layer list.
     */
    private int type;//1 mask 2 sketch 3 color

    private int color = Color.RED;
    private int maskSize = 16;
    private int maskEraserSize = 30;
    private int sketchSize = 1;
    private int sketchEraserSize = 30;
    private int colorSize = 1;
    private int colorEraserSize = 30;

    /**
     * Every committed action in commit order; the three lists below hold the same objects, split
     * by layer.
     */
    private ArrayList<DoodleAction> allActions = new ArrayList<>();
    private ArrayList<DoodleAction> maskActions = new ArrayList<>();
    private ArrayList<DoodleAction> sketchActions = new ArrayList<>();
    private ArrayList<DoodleAction> colorActions = new ArrayList<>();

    /**
     * Redo stack whose last element is the next action redo restores; addAction clears it whenever
     * an action is committed.
     */
    private ArrayList<DoodleAction> undoneActions = new ArrayList<>();

    public enum ActionType {
        Point, Path, Line, Rect, Circle, FillEcRect, FilledCircle, Earser
    }

    private ActionType actionType = ActionType.Path;

    public DoodleMeshView(Context context) {
        this(context, null);
    }

    public DoodleMeshView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initPaint();
    }

    /**
     * Starts on the mask layer with a white paint whose stroke width is the mask size, 16.
     */
    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(maskSize);
        type = 1;
    }


    /**
     * Moves the newest action to the redo stack and removes the last entry of the layer list
     * matching its type. This works because each layer list keeps its actions in the same order as
     * allActions. Returns whether anything is left to undo; with an empty history it changes
     * nothing and returns false.
     */
    public boolean undo() {
        if (allActions != null && allActions.size() > 0) {
            undoneActions.add(allActions.get(allActions.size() - 1));
            ((AIDoodleActivity) getContext()).setRedoEnabled(true);
            // Example: for a history of mask, sketch, mask, undo removes the second mask action
            // from both allActions and maskActions, leaving mask, sketch.
            if (allActions.get(allActions.size() - 1).type == 1) {
                maskActions.remove(maskActions.size() - 1);
            } else if (allActions.get(allActions.size() - 1).type == 2) {
                sketchActions.remove(sketchActions.size() - 1);
            } else if (allActions.get(allActions.size() - 1).type == 3) {
                colorActions.remove(colorActions.size() - 1);
            }
            allActions.remove(allActions.size() - 1);
            invalidate();
        }
        return allActions.size() > 0;
    }

    /**
     * Does the reverse of undo: the top of the redo stack goes back onto the history and onto its
     * layer list. Returns whether more redo steps remain.
     */
    public boolean redo() {
        if (undoneActions != null && undoneActions.size() > 0) {
            allActions.add(undoneActions.get(undoneActions.size() - 1));
            ((AIDoodleActivity) getContext()).setUndoEnabled(true);
            if (undoneActions.get(undoneActions.size() - 1).type == 1) {
                maskActions.add(undoneActions.get(undoneActions.size() - 1));
            } else if (undoneActions.get(undoneActions.size() - 1).type == 2) {
                sketchActions.add(undoneActions.get(undoneActions.size() - 1));
            } else if (undoneActions.get(undoneActions.size() - 1).type == 3) {
                colorActions.add(undoneActions.get(undoneActions.size() - 1));
            }
            undoneActions.remove(undoneActions.size() - 1);
            invalidate();
        }

        return undoneActions.size() > 0;
    }

    /**
     * Builds the in-progress action at (x, y) for the current tool and layer: the mask draws in
     * white, the sketch in black and the color layer in the chosen color. For action types other
     * than Point, Path and Earser nothing new is built, and currentAction keeps its previous
     * value.
     */
    public void createAction(float x, float y) {
        switch (actionType) {
            case Point:
                if (type == 1) {//mask
                    currentAction = new PointAction(x, y, Color.WHITE, type);
                } else if (type == 2) {
                    currentAction = new PointAction(x, y, Color.BLACK, type);
                } else if (type == 3) {
                    currentAction = new PointAction(x, y, color, type);
                }
                break;
            case Path:
                if (type == 1) {//mask
                    currentAction = new PathAction(x, y, maskSize, Color.WHITE, type);
                } else if (type == 2) {
                    currentAction = new PathAction(x, y, sketchSize, Color.BLACK, type);
                } else if (type == 3) {
                    currentAction = new PathAction(x, y, colorSize, color, type);
                }
                break;
            case Earser:
                if (type == 1) {//mask
                    currentAction = new EraserAction(x, y, maskEraserSize, type);
                } else if (type == 2) {
                    currentAction = new EraserAction(x, y, sketchEraserSize, type);
                } else if (type == 3) {
                    currentAction = new EraserAction(x, y, colorEraserSize, type);
                }
                break;
        }

        if (currentAction != null) {
            // Stores the view size on the action when it is created; before layout both values are
            // 0.
            currentAction.viewWidth = getWidth();
            currentAction.viewHeight = getHeight();
        }
    }

    /**
     * Files the action under the view's current type, so callers must pass an action built for
     * that type, as createAction does; undo and redo later go by the action's own type. Clearing
     * the redo stack means a new stroke after an undo drops the undone actions. The first commit
     * on each layer marks it edited on the activity and shows the next tip.
     */
    public void addAction(DoodleAction action) {
        allActions.add(action);
        undoneActions.clear();
        ((AIDoodleActivity) getContext()).setRedoEnabled(false);
        ((AIDoodleActivity) getContext()).setUndoEnabled(true);
        if (type == 1) {
            maskActions.add(action);
            if (!((AIDoodleActivity) getContext()).maskEdited) {
                ((AIDoodleActivity) getContext()).maskEdited = true;
                ((AIDoodleActivity) getContext()).showTipForStep();
            }
        } else if (type == 2) {
            sketchActions.add(action);
            if (!((AIDoodleActivity) getContext()).sketchEdited) {
                ((AIDoodleActivity) getContext()).sketchEdited = true;
                ((AIDoodleActivity) getContext()).showTipForStep();
            }
        } else if (type == 3) {
            colorActions.add(action);
            if (!((AIDoodleActivity) getContext()).colorEdited) {
                ((AIDoodleActivity) getContext()).colorEdited = true;
                ((AIDoodleActivity) getContext()).showTipForStep();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false, so the view never consumes touches; strokes reach it only through
        // createAction and addAction.
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (maskActions != null) {
            // Gives each layer its own offscreen layer, so an action's blending stays inside that
            // layer until restore merges it onto the canvas.
            canvas.saveLayer(0, 0, getWidth(), getHeight(), paint, Canvas.ALL_SAVE_FLAG);
            for (DoodleAction action : maskActions) {
                action.draw(canvas);
            }
            if (currentAction != null && type == 1) {
                Log.e("DoodleView1", "onDraw: MASK_DOODLE");
                currentAction.draw(canvas);
            }
            canvas.restore();
        }
        if (sketchActions != null) {
            canvas.saveLayer(0, 0, getWidth(), getHeight(), paint, Canvas.ALL_SAVE_FLAG);
            for (DoodleAction action : sketchActions) {
                // Sketch actions are set to black for display, and getSketchBitmap sets the same
                // shared objects to white. Each path therefore sets the color right before
                // drawing.
                action.color = Color.BLACK;
                action.draw(canvas);
            }
            if (currentAction != null && type == 2) {
                currentAction.draw(canvas);
                Log.e("DoodleView1", "onDraw: Sketch_DOODLE");
            }
            canvas.restore();
        }
        if (colorActions != null) {
            canvas.saveLayer(0, 0, getWidth(), getHeight(), paint, Canvas.ALL_SAVE_FLAG);
            for (DoodleAction action : colorActions) {
                action.draw(canvas);
            }
            if (currentAction != null && type == 3) {
                currentAction.draw(canvas);
                Log.e("DoodleView1", "onDraw: COLOR_DOODLE");
            }
            canvas.restore();
        }
        Log.e("DoodleView1", "onDraw: mMaskActions" + maskActions.size());
        Log.e("DoodleView1", "onDraw: mSketchActions" + sketchActions.size());
        Log.e("DoodleView1", "onDraw: mColorActions" + colorActions.size());
    }

    public Bitmap getMaskBitmap() {
        // createBitmap throws if the view has not been laid out yet, because its width or height
        // is then 0. RGB_565 has no alpha channel.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
        if (maskActions != null && maskActions.size() > 0) {
            for (DoodleAction action : maskActions) {
                action.draw(canvas);
            }
        }

        return bitmap;
    }

    public Bitmap getSketchBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
        if (sketchActions != null && sketchActions.size() > 0) {
            for (DoodleAction action : sketchActions) {
                // Exported sketch strokes are white, unlike the black shown on screen.
                action.color = Color.WHITE;
                action.draw(canvas);
            }
        }

        return bitmap;
    }

    public Bitmap getColorBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // The color layer is exported over a solid black fill.
        canvas.drawColor(Color.BLACK);

        if (colorActions != null && colorActions.size() > 0) {
            for (DoodleAction action : colorActions) {
                action.draw(canvas);
            }
        }

        return bitmap;
    }


    public void setActionType(ActionType type) {
        this.actionType = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Sets a size for the current layer. With Path it sets the brush size; any other action type
     * sets that layer's eraser size. Example: type 2 with Earser sets sketchEraserSize.
     */
    public void setSize(int size) {
        if (type == 1) {
            if (actionType == ActionType.Path) {
                maskSize = size;
            } else {
                maskEraserSize = size;
            }
        } else if (type == 2) {
            if (actionType == ActionType.Path) {
                sketchSize = size;
            } else {
                sketchEraserSize = size;
            }
        } else if (type == 3) {
            if (actionType == ActionType.Path) {
                colorSize = size;
            } else {
                colorEraserSize = size;
            }
        }
    }

    public ActionType getActionType() {
        return actionType;
    }

    public int getColor() {
        return color;
    }

    public int getMaskSize() {
        return maskSize;
    }

    public int getMaskEraserSize() {
        return maskEraserSize;
    }

    public int getSketchSize() {
        return sketchSize;
    }

    public int getSketchEraserSize() {
        return sketchEraserSize;
    }

    public int getColorSize() {
        return colorSize;
    }

    public int getColorEraserSize() {
        return colorEraserSize;
    }

    public void setMaskEraserSize(int maskEraserSize) {
        this.maskEraserSize = maskEraserSize;
    }

    public void setSketchSize(int sketchSize) {
        this.sketchSize = sketchSize;
    }

    public void setSketchEraserSize(int sketchEraserSize) {
        this.sketchEraserSize = sketchEraserSize;
    }

    public void setColorSize(int colorSize) {
        this.colorSize = colorSize;
    }

    public void setColorEraserSize(int colorEraserSize) {
        this.colorEraserSize = colorEraserSize;
    }

    // ---- members AIDoodleActivity calls ----
    public void setMaskSize(int maskSize) {
        this.maskSize = maskSize;
    }

    public boolean canUndo() {
        // Uses the same condition as undo's return value, without changing anything.
        return !allActions.isEmpty();
    }

    public boolean canRedo() {
        return !undoneActions.isEmpty();
    }
}
