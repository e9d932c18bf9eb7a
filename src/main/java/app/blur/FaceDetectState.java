/*
 * Keeps process-wide face-detection flags and the last face results in one singleton reached
 * through getInstance. Callers read and write these fields through getters and setters;
 * FaceDetector2 posts setChecked(true) to the main thread after a hit around a point and clears
 * paused when that lookup fails. reset drops the stored results and pauses again. Alias methods
 * expose the same fields under other names, so both sets of names see one value.
 */
package app.blur;

import com.welnolix.perfectme.bean.FaceInfoBean;

import java.util.List;

public class FaceDetectState
{
    /**
     * Created eagerly at class load, so getInstance never returns null and every caller shares
     * these fields.
     */
    private static final FaceDetectState instance = new FaceDetectState();
    private boolean loaded;
    private boolean enabled;
    private boolean running;
    private boolean pending;
    private boolean dirty;
    private long lastTime;
    private boolean ready;
    private boolean inProgress;
    private boolean detected;
    private FaceInfoBean lastBean;
    private List faceList;
    private boolean checked;
    /**
     * Set by reset and cleared by detectFaceAroundPoint's failure path.
     */
    private boolean paused;

    private FaceDetectState() {}

    public static FaceDetectState getInstance()
    {
        return instance;
    }

    /**
     * Clears the face results and the checked flag and leaves the state paused until a failed
     * lookup around a point clears it.
     */
    public void reset()
    {
        setChecked(false);
        setLastBean(null);
        setFaceList(null);
        setPaused(true);
    }

    public List getFaceList()
    {
        return faceList;
    }

    public boolean isDetected()
    {
        return detected;
    }

    public boolean isReady()
    {
        return ready;
    }

    public boolean isPaused()
    {
        return paused;
    }

    public boolean isLoaded()
    {
        return loaded;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public boolean isRunning()
    {
        return running;
    }

    public boolean isPending()
    {
        return pending;
    }

    public void setDetected(boolean paramBoolean)
    {
        detected = paramBoolean;
    }

    /**
     * Only a true value stamps lastTime with the current wall-clock millis; setting false keeps
     * the previous stamp.
     */
    public void setReady(boolean paramBoolean)
    {
        if (paramBoolean)
        {
            setLastTime(System.currentTimeMillis());
        }
        ready = paramBoolean;
    }

    public void setLastTime(long paramLong)
    {
        lastTime = paramLong;
    }

    public void setLastBean(FaceInfoBean paramFaceInfoBean)
    {
        lastBean = paramFaceInfoBean;
    }

    public void setFaceList(List paramList)
    {
        faceList = paramList;
    }

    public void setPaused(boolean paramBoolean)
    {
        paused = paramBoolean;
    }

    public void setChecked(boolean paramBoolean)
    {
        checked = paramBoolean;
    }

    public void setInProgress(boolean paramBoolean)
    {
        inProgress = paramBoolean;
    }

    public void setEnabled(boolean paramBoolean)
    {
        enabled = paramBoolean;
    }

    public void setRunning(boolean paramBoolean)
    {
        running = paramBoolean;
    }

    public void setPending(boolean paramBoolean)
    {
        pending = paramBoolean;
    }

    public void setDirty(boolean paramBoolean)
    {
        dirty = paramBoolean;
    }

    // The names the editor screens use for the same state.
    public List getFaces()
    {
        return getFaceList();
    }

    /**
     * setFaces, setCurrentFace and setDetectEnabled write to the same fields as setFaceList,
     * setLastBean and setEnabled.
     */
    public void setFaces(List faces)
    {
        setFaceList(faces);
    }

    public void setCurrentFace(FaceInfoBean face)
    {
        setLastBean(face);
    }

    public void setDetectEnabled(boolean enabled)
    {
        setEnabled(enabled);
    }

    // set while the face screens wait for the user to pick a face
    private boolean flagged;
    private boolean caching;

    public boolean isFlagged()
    {
        return flagged;
    }

    public void setFlagged(boolean flagged)
    {
        this.flagged = flagged;
    }

    public boolean isCaching()
    {
        return caching;
    }

    public void setCaching(boolean caching)
    {
        this.caching = caching;
    }
}
