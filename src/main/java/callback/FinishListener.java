/*
 * Callback interface whose single method, onFinish, takes no arguments and returns nothing.
 */
package callback;

public interface FinishListener{
    public void onFinish();
}
