/*
 * A LoadCallback subtype that AdLoadTask passes to the loader as its callback.
 */
package app.reward;

import app.ads.LoadCallback;

public abstract class RewardedAdLoader extends LoadCallback {
}
