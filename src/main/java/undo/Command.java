/*
 * HistoryManager calls undo to reverse a step and execute to redo it.
 */
package undo;

/**
 * 撤回/恢复操作指令抽象接口
 */
public interface Command {

    void execute();

    void undo();
}
