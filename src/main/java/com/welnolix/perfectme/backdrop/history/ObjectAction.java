/*
 * Ties one BackdropStroke to a callback pair. undo() and redo() forward the same stroke to the
 * matching callback method, so the callback alone decides what each direction does to it.
 */
package com.welnolix.perfectme.backdrop.history;

import com.welnolix.perfectme.backdrop.BackdropStroke;

public class ObjectAction implements HistoryAction{
    private BackdropStroke item;

    public ObjectAction(BackdropStroke item, ItemCallback callback){
        this.item = item;
        this.callback = callback;
    }

    public interface ItemCallback{
        void undo(BackdropStroke item);
        void redo(BackdropStroke item);
    }

    private ItemCallback callback;

    @Override
    public void undo() {
        this.callback.undo(this.item);
    }

    @Override
    public void redo() {
        this.callback.redo(this.item);
    }
}
