/*
 * Keeps undo and redo stacks of reshape states. Each entry records the freeze flag and the name of
 * a JSON file that holds the full serialized ReshapeHistoryBean. push saves the caller's state and
 * clears redo. undo and redo each save the caller's current state onto the opposite stack, then
 * restore and drop the top entry of their own stack. For example, after push(A), undo(B) returns A
 * and leaves redo holding B; redo(A2) then returns B's vertex data and leaves undo holding A2.
 */
package com.welnolix.perfectme.manager;

import app.util6.FileUtils;
import com.welnolix.perfectme.bean.ReshapeHistoryBean;
import com.welnolix.perfectme.bean.ReshapeHistoryInfoBean;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

public class ReshapeHistory {

    private List undoStack;
    private List redoStack;

    /**
     * Static, so names are unique across all instances in the process, starting from 0.
     */
    private static int sequence;

    private String nextFileName() {
        // The first call gives the reshape history dir plus "0.json", the next gives "1.json", and
        // so on.
        return CacheDirManager.getInstance().getReshapeHistoryDir() + nextSequenceNumber() + ".json";
    }

    private static synchronized int nextSequenceNumber() {
        return sequence++;
    }

    public ReshapeHistory() {
        undoStack = new ArrayList<ReshapeHistoryInfoBean>();
        redoStack = new ArrayList<ReshapeHistoryInfoBean>();
    }

    public int getUndoCount() {
        return undoStack.size();
    }

    public int getRedoCount() {
        return redoStack.size();
    }

    public synchronized ReshapeHistoryBean undo(ReshapeHistoryBean currentBean) {
        // An empty stack returns null without writing a file or touching redo.
        if (undoStack.isEmpty()) {
            return null;
        }

        // the current state goes to the redo stack before the latest undo entry is restored
        String filename = nextFileName();
        String json = JSON.toJSONString(currentBean);
        FileUtils.writeTextFile(json, filename);
        ReshapeHistoryInfoBean currentInfo = new ReshapeHistoryInfoBean();
        currentInfo.hasFreeze = currentBean.isHasFreeze();
        currentInfo.filename = filename;
        redoStack.add(currentInfo);

        // The top entry is the last one added; it is removed only after its file has been read and
        // parsed.
        json = FileUtils.readFileText(((ReshapeHistoryInfoBean)undoStack.get(undoStack.size() - 1)).filename);
        ReshapeHistoryBean result = JSON.parseObject(json, ReshapeHistoryBean.class);
        undoStack.remove(undoStack.size() - 1);

        return result;
    }

    public synchronized void push(ReshapeHistoryBean currentBean) {
        String filename = nextFileName();
        String json = JSON.toJSONString(currentBean);
        FileUtils.writeTextFile(json, filename);
        ReshapeHistoryInfoBean currentInfo = new ReshapeHistoryInfoBean();
        currentInfo.hasFreeze = currentBean.isHasFreeze();
        currentInfo.filename = filename;
        undoStack.add(currentInfo);
        // A new edit discards every redo entry, because those states no longer follow from the
        // current one.
        redoStack.clear();
    }

    /**
     * Returns only the vertex data of the restored state, not the whole bean. It returns null when
     * redo is empty or the stored JSON parses to null.
     */
    public synchronized byte[] redo(ReshapeHistoryBean currentBean) {
        if (redoStack.isEmpty()) {
            return null;
        }

        String json = FileUtils.readFileText(((ReshapeHistoryInfoBean)redoStack.get(redoStack.size() - 1)).filename);
        ReshapeHistoryBean bean = JSON.parseObject(json, ReshapeHistoryBean.class);
        byte[] result = null;
        if (bean != null) {
            result = bean.getVerticesData();
        }

        // The entry is dropped and the current state is pushed to undo even when the parse gave
        // null.
        redoStack.remove(redoStack.size() - 1);

        String filename = nextFileName();
        json = JSON.toJSONString(currentBean);
        FileUtils.writeTextFile(json, filename);
        ReshapeHistoryInfoBean currentInfo = new ReshapeHistoryInfoBean();
        currentInfo.hasFreeze = currentBean.isHasFreeze();
        currentInfo.filename = filename;
        undoStack.add(currentInfo);

        return result;
    }
}
