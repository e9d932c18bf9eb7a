/*
 * Holds an OkHttp call and a cancel flag; volatile fields make each write visible to reads on
 * other threads.
 */
package app.download.task;

import okhttp3.Call;

public class CallHolder {

    private volatile Call call;

    private volatile boolean canceled;

    public boolean isCanceled() {
        return canceled;
    }

    public void setCall(Call call) {
        this.call = call;
    }

}
