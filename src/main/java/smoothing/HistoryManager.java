package smoothing;

import app.drawing2.Stroke;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Undo/redo history of the body-smooth screen: the strength of each of the four types (0..3) and
 * the brush strokes of each type's mask. A step is a stroke, or a strength drag (kept as the value
 * to swap back to).
 */
public class HistoryManager {

    private final float[] strengths = new float[4];
    private final List<Step> undoList = new ArrayList<>();
    private final List<Step> redoList = new ArrayList<>();
    private final List<Listener> listeners = new ArrayList<>();

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public float getStrength(int type) {
        return strengths[type];
    }

    /** notify: tell the listeners that the panel changed this strength. */
    public void setStrength(int type, float value, boolean notify) {
        strengths[type] = value;
        if (notify) {
            for (Listener l : listeners) {
                l.onStrengthChanged(type, true);
            }
        }
    }

    /** Records the strength before a drag, as one step. */
    public void commitStrength(int type) {
        push(new Step(type, null, strengths[type]));
    }

    /** Records a stroke already painted on the type's mask, as one step. */
    public void recordStroke(int type, Stroke stroke) {
        push(new Step(type, stroke, 0f));
    }

    private void push(Step step) {
        undoList.add(step);
        redoList.clear();
    }

    public boolean canUndo() {
        return !undoList.isEmpty();
    }

    public boolean canRedo() {
        return !redoList.isEmpty();
    }

    public void undo() {
        Step step = undoList.remove(undoList.size() - 1);
        redoList.add(step);
        apply(step, true);
    }

    public void redo() {
        Step step = redoList.remove(redoList.size() - 1);
        undoList.add(step);
        apply(step, false);
    }

    /** Undoing or redoing a stroke takes it off or puts it back on its mask; a strength step swaps values. */
    private void apply(Step step, boolean undo) {
        if (step.stroke != null) {
            for (Listener l : listeners) {
                if (undo) {
                    l.onStrokeRemoved(step.type, step.stroke);
                } else {
                    l.onStrokeAdded(step.type, step.stroke);
                }
            }
            return;
        }
        float current = strengths[step.type];
        strengths[step.type] = step.value;
        step.value = current;
        for (Listener l : listeners) {
            l.onStrengthChanged(step.type, false);
        }
    }

    /** The four strengths by type. */
    public void fillColorValues(float[] values) {
        System.arraycopy(strengths, 0, values, 0, Math.min(values.length, strengths.length));
    }

    /** The types with a step in the history, in the order first used. */
    public Set<String> getToolIds() {
        Set<String> ids = new LinkedHashSet<>();
        for (Step step : undoList) {
            ids.add(String.valueOf(step.type));
        }
        return ids;
    }

    private static class Step {
        final int type;
        final Stroke stroke;
        float value;

        Step(int type, Stroke stroke, float value) {
            this.type = type;
            this.stroke = stroke;
            this.value = value;
        }
    }

    public interface Listener {
        void onStrengthChanged(int type, boolean changed);

        void onStrokeAdded(int type, Stroke stroke);

        void onStrokeRemoved(int type, Stroke stroke);
    }
}
