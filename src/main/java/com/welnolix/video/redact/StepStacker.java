/*
 * Keeps an undo and redo history of edit steps as a list with a pointer to the current step, where
 * -1 means no step is current. push drops every step after the pointer, appends the new step and
 * moves the pointer onto it. prev and next move the pointer one place and return the step there,
 * or null when they move off the list. The lookups by edit type scan backward or forward starting
 * from the pointer.
 */
package com.welnolix.video.redact;

import com.welnolix.video.redact.step.BasicsRedactStep;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class StepStacker {
    private List<BasicsRedactStep> stepList = new LinkedList<>();
    /**
     * Ranges from -1 up to size - 1 under push and clear; setListPointer, next and prev can move
     * it outside that range.
     */
    private int listPointer = -1;
    private StackerChangeListener listener;

    public int size() {
        return stepList.size();
    }

    public boolean empty() {
        return size() == 0;
    }

    /**
     * Returns the last step whatever the pointer is, or null when the list is empty.
     */
    public BasicsRedactStep peek() {
        return elementAt(size() - 1);
    }

    /**
     * Get the current element
     */
    public BasicsRedactStep getCurrent() {
        return elementAt(listPointer);
    }

    /**
     * if current element has type return it,
     * otherwise search backwards until found return
     */
    public BasicsRedactStep peekCurrent(int type) {
        // The current step itself is checked first; with the pointer at -1 the loop never runs and
        // null is returned.
        for (int i = listPointer; i >= 0; i--) {
            if (stepList.get(i).editType == type) return stepList.get(i);
        }
        return null;
    }

    /**
     * search forwards from the current element until one has the type
     */
    public BasicsRedactStep peekNext(int type) {
        // Math.max turns a pointer of -1 into 0, so the scan starts at the first step when no step
        // is current; the current step is included.
        for (int i = Math.max(listPointer, 0); i < stepList.size(); i++) {
            if (stepList.get(i).editType == type) return stepList.get(i);
        }
        return null;
    }

    /**
     * Return the item before the current item
     */
    public BasicsRedactStep peekPrev() {
        return elementAt(listPointer - 1);
    }

    public BasicsRedactStep peekPrev(int type) {
        // Starts one before the pointer, so unlike peekCurrent(type) the current step is never
        // returned.
        for (int i = listPointer - 1; i >= 0; i--) {
            if (stepList.get(i).editType == type) return stepList.get(i);
        }

        return null;
    }

    public BasicsRedactStep peekCurrent() {
        return elementAt(listPointer);
    }

    /**
     * [index - size)...
     */
    private void removeSubList(int index) {
        removeSubList(index, stepList.size());
    }

    /**
     * [start, end)
     */
    private void removeSubList(int start, int end) {
        // An empty or reversed range removes nothing.
        if (start >= end) {
            return;
        }
        int i = 0;
        Iterator<BasicsRedactStep> iterator = stepList.iterator();
        // Removes through the iterator and stops once i reaches end; for example, with size 5 and
        // start 2, the elements at 2, 3 and 4 are removed.
        while (iterator.hasNext() && i < end) {
            iterator.next();
            if (i >= start) {
                iterator.remove();
            }
            i++;
        }
    }

    public void push(BasicsRedactStep step) {
        // Example: steps A, B and C with the pointer moved back to 0; push(D) removes B and C,
        // giving A and D with the pointer at 1.
        removeSubList(listPointer + 1);
        stepList.add(step);
        listPointer = stepList.size() - 1;
    }

    public BasicsRedactStep next() {
        // The pointer moves even when there is no next step, so calling this on the last step
        // returns null and leaves the pointer at size; check hasNext first.
        return elementAt(++listPointer);
    }

    public BasicsRedactStep getNext() {
        return elementAt(listPointer + 1);
    }

    public BasicsRedactStep prev() {
        // Calling this at index 0 moves the pointer to -1 and returns null, which is the same as
        // having no current step.
        return elementAt(--listPointer);
    }

    public boolean hasNext() {
        return indexValid(listPointer + 1);
    }

    public boolean hasCurrent() {
        return elementAt(listPointer) != null;
    }

    public boolean hasPrev() {
        return indexValid(listPointer - 1);
    }

    private BasicsRedactStep elementAt(int index) {
        if (index < 0 || index >= stepList.size()) {
            return null;
        }
        return stepList.get(index);
    }

    private boolean indexValid(int index) {
        return index >= 0 && index < size();
    }

    private void notifyChanged() {
        if (listener != null) {
            listener.onChanged();
        }
    }

    public void clear() {
        stepList.clear();
        listPointer = -1;
    }

    // ==== getter or setter ====
    public int getListPointer() {
        return listPointer;
    }

    public void setListPointer(int listPointer) {
        // The value is not checked against the list size; out-of-range pointers make the element
        // lookups return null.
        this.listPointer = listPointer;
    }

    public void setListener(StackerChangeListener listener) {
        this.listener = listener;
    }

    public List<BasicsRedactStep> getStepList() {
        return stepList;
    }

    public void setStepList(List<BasicsRedactStep> stepList) {
        // The pointer is left unchanged, so the caller must set it to match the new list.
        this.stepList = stepList;
    }

    // ==== getter or setter end ====

    public interface StackerChangeListener {
        void onChanged();
    }
}
