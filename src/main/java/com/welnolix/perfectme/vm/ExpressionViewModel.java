package com.welnolix.perfectme.vm;

import android.util.SparseIntArray;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.util6.FileUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.welnolix.perfectme.bean.expression.ExpressionItemBean;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * State of the expression tool: the styles from expression.json (synced config, or the copy in
 * assets), the style chosen for each face, and undo/redo over those choices. Index 0 of a face
 * means no style was chosen.
 */
public class ExpressionViewModel extends ViewModel {
    public final MutableLiveData<List<ExpressionItemBean>> expressionItems = new MutableLiveData<>(new ArrayList<>());
    public final MutableLiveData<Integer> selectedIndex = new MutableLiveData<>(0);
    public final MutableLiveData<Boolean> undoEnabled = new MutableLiveData<>(false);
    public final MutableLiveData<Boolean> redoEnabled = new MutableLiveData<>(false);

    /** Style index chosen per face index. */
    private final SparseIntArray selections = new SparseIntArray();
    /** Each step is {face, index before, index after}. */
    private final LinkedList<int[]> undoStack = new LinkedList<>();
    private final LinkedList<int[]> redoStack = new LinkedList<>();
    private int faceCount;
    private int faceIndex;
    /**
     * -1 means no style is pending.
     */
    private int pendingIndex = -1;

    public void load() {
        List<ExpressionItemBean> items = FileUtils.readJsonOrFallback("expression.json",
                "expression/expression.json", new TypeReference<List<ExpressionItemBean>>() {
                });
        expressionItems.setValue(items != null ? items : new ArrayList<>());
    }

    public ExpressionItemBean getItem(int index) {
        // The index must be within the loaded list. Index 0 is looked up too, for faces left with
        // no style.
        return expressionItems.getValue().get(index);
    }

    public void select(int index) {
        // A face never chosen on reads as 0.
        int before = selections.get(faceIndex, 0);
        // Choosing the style already in use records no step, while a new choice clears redo.
        if (before != index) {
            undoStack.push(new int[]{faceIndex, before, index});
            redoStack.clear();
        }
        apply(faceIndex, index);
    }

    public void undo() {
        if (undoStack.isEmpty()) {
            return;
        }
        int[] step = undoStack.pop();
        redoStack.push(step);
        // The step's face may not be the current one; selectedIndex changes only when it is.
        apply(step[0], step[1]);
    }

    public void redo() {
        if (redoStack.isEmpty()) {
            return;
        }
        int[] step = redoStack.pop();
        undoStack.push(step);
        apply(step[0], step[2]);
    }

    private void apply(int face, int index) {
        selections.put(face, index);
        if (face == faceIndex) {
            selectedIndex.setValue(index);
        }
        undoEnabled.setValue(!undoStack.isEmpty());
        redoEnabled.setValue(!redoStack.isEmpty());
    }

    public boolean hasProOnlyItems() {
        for (int i = 0; i < selections.size(); i++) {
            // Faces left at 0 are checked too, so item 0 must exist and counts if it is marked
            // pro.
            if (getItem(selections.valueAt(i)).pro) {
                return true;
            }
        }
        return false;
    }

    /** Names of the styles in use on the faces, without the "None" entry. */
    public List<String> getSelectedNames() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < selections.size(); i++) {
            ExpressionItemBean item = getItem(selections.valueAt(i));
            if (!"None".equals(item.innerName)) {
                names.add(item.innerName);
            }
        }
        return names;
    }

    public void setFaceCount(int faceCount) {
        this.faceCount = faceCount;
    }

    public void setFaceIndex(int faceIndex) {
        // A faceCount of 0 leaves the index unbounded above.
        if (faceIndex < 0 || (faceCount > 0 && faceIndex >= faceCount)) {
            return;
        }
        this.faceIndex = faceIndex;
        selectedIndex.setValue(selections.get(faceIndex, 0));
    }

    /** The task of the style with this taskId failed: it is no longer pending, nor chosen on the current face. */
    public void markFailed(int taskId) {
        if (pendingIndex >= 0 && getItem(pendingIndex).taskId == taskId) {
            pendingIndex = -1;
        }
        // Only the current face is reset, so other faces keep the failed style, and the reset adds
        // no undo step.
        if (getItem(selectedIndex.getValue()).taskId == taskId) {
            apply(faceIndex, 0);
        }
    }

    public int getPendingIndex() {
        return pendingIndex;
    }

    public void setPendingIndex(int pendingIndex) {
        this.pendingIndex = pendingIndex;
    }
}
