package touch;

/**
 * Touch mode of the sticker touch view, as a set of flags: 1 transform (outline, frame and
 * handles), 16 also shows the edit handle, 2 adjusts the grid corners, 4 erases and 8 restores.
 */
public class TouchState {
    private static final int TRANSFORM = 1;
    private static final int ADJUST = 2;
    private static final int ERASE = 4;
    private static final int RESTORE = 8;
    private static final int EDIT_HANDLE = 16;

    private int flags = TRANSFORM | EDIT_HANDLE;

    public boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    /** Back to the state outside the editor: transform with the edit handle. */
    public void reset() {
        flags = TRANSFORM | EDIT_HANDLE;
    }

    public void setTransformMode() {
        flags = TRANSFORM;
    }

    public void setEraseMode() {
        flags = ERASE;
    }

    public void setRestoreMode() {
        flags = RESTORE;
    }

    public void setAdjustMode() {
        flags = ADJUST;
    }

    public void exitEraseMode() {
        flags &= ~(ERASE | RESTORE);
    }
}
