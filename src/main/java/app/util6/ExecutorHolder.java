/*
 * Holds one lazily created ExecutorService behind a singleton; getExecutor builds a cached thread
 * pool on first use unless setExecutor supplied one earlier.
 */
package app.util6;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorHolder {
    private ExecutorService executor;
    private ExecutorHolder(){}
    private static final ExecutorHolder instance=new ExecutorHolder();
    public static ExecutorHolder getInstance(){
        return instance;
    }
    public ExecutorService getExecutor() {
        // Passing null to setExecutor makes the next call here build a fresh cached pool.
        if (executor==null){
            setExecutor(Executors.newCachedThreadPool());
        }
        return executor;
    }

    public void setExecutor(ExecutorService executor) {
        this.executor = executor;
    }
}
