/*
 * Tracks one owner's requests through pause, resume and restart. Every request goes into a weakly
 * held set. pendingRequests holds strong references to requests stopped or held back while paused.
 * pauseRequests and pauseAllRequests set isPaused and resumeRequests clears it; runRequest and
 * restartRequests follow that flag. clearRequests removes and clears everything.
 */
package app.lifecycle;

import android.util.Log;

import app.collection.CollectionUtil;

import com.bumptech.glide.request.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public class RequestTracker {
    private boolean isPaused;
    private final Set requests = Collections.newSetFromMap(new WeakHashMap());
    private final List pendingRequests = new ArrayList();

    public boolean removeRequest(Request request) {
        boolean removed;
        // A null request counts as removed.
        if (request == null) {
            return true;
        }
        boolean remove = this.requests.remove(request);
        boolean remove2 = this.pendingRequests.remove(request);
        if (remove2 || remove) {
            removed = true;
        } else {
            removed = false;
        }
        // clear runs only for a request held in either collection, so removing an unknown request
        // has no effect.
        if (removed) {
            request.clear();
        }
        return removed;
    }

    public void clearRequests() {
        // Each removal also clears that request; iterating the snapshot lets removeRequest change
        // the set during the loop.
        for (Request request : (List<Request>) CollectionUtil.getSnapshot(this.requests)) {
            removeRequest(request);
        }
        this.pendingRequests.clear();
    }

    public void pauseAllRequests() {
        this.isPaused = true;
        for (Request request : (List<Request>) CollectionUtil.getSnapshot(this.requests)) {
            // Unlike pauseRequests, this also clears complete requests and uses clear instead of
            // pause.
            if (request.isRunning() || request.isComplete()) {
                request.clear();
                this.pendingRequests.add(request);
            }
        }
    }

    public void pauseRequests() {
        this.isPaused = true;
        for (Request request : (List<Request>) CollectionUtil.getSnapshot(this.requests)) {
            // Only running requests are paused and kept pending; the others are left as they are.
            if (request.isRunning()) {
                request.pause();
                this.pendingRequests.add(request);
            }
        }
    }

    public void restartRequests() {
        for (Request request : (List<Request>) CollectionUtil.getSnapshot(this.requests)) {
            // Requests that are complete, or whose e() is true, are skipped. The rest are cleared
            // and then either get h() now or wait in pendingRequests while paused.
            if (!request.isComplete() && !request.e()) {
                request.clear();
                if (!this.isPaused) {
                    request.h();
                } else {
                    this.pendingRequests.add(request);
                }
            }
        }
    }

    public void resumeRequests() {
        this.isPaused = false;
        for (Request request : (List<Request>) CollectionUtil.getSnapshot(this.requests)) {
            // Every request that is neither complete nor running gets h(), including ones this
            // tracker never paused.
            if (!(request.isComplete() || request.isRunning())) {
                request.h();
            }
        }
        // Only the strong pending references go; the requests remain in the weak set.
        this.pendingRequests.clear();
    }

    public void runRequest(Request request) {
        this.requests.add(request);
        if (!this.isPaused) {
            request.h();
            return;
        }
        // While paused, the request is cleared and parked in pendingRequests until resumeRequests
        // runs.
        request.clear();
        // 2 is Log.VERBOSE.
        if (Log.isLoggable("RequestTracker", 2)) {
            Log.v("RequestTracker", "Paused, delaying request");
        }
        this.pendingRequests.add(request);
    }

    @Override
    public String toString() {
        return super.toString() + "{numRequests=" + this.requests.size() + ", isPaused=" + this.isPaused + "}";
    }
}
