/*
 * A Runnable that carries one rewarded-ad load: the context, the ad unit id, the LoadRequest that
 * supplies request data, and the RewardedAdLoader callback. run builds a bn from the context and
 * unit id and calls its d with the request data and the callback. An IllegalStateException there
 * goes to Gl.c(context).a under the label "RewardedAd.load" instead of leaving run, while other
 * exceptions still propagate.
 */
package app.reward;

import app.ads.LoadRequest;

import android.content.Context;

import com.google.android.gms.internal.ads.Gl;
import com.google.android.gms.internal.ads.bn;

public final class AdLoadTask implements Runnable {
    public final Context context;
    public final String adUnitId;
    public final LoadRequest signalsProvider;
    public final RewardedAdLoader loadCallback;

    public AdLoadTask(Context context, String adUnitId, LoadRequest signalsProvider, RewardedAdLoader loadCallback) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.signalsProvider = signalsProvider;
        this.loadCallback = loadCallback;
    }

    @Override
    public final void run() {
        final Context context = this.context;
        String adUnitId = this.adUnitId;
        LoadRequest signalsProvider2 = this.signalsProvider;
        RewardedAdLoader callback = this.loadCallback;
        try {
            new bn(context, adUnitId).d(signalsProvider2.getRequestData(), callback);
        } catch (IllegalStateException e) {
            Gl.c(context).a(e, "RewardedAd.load");
        }
    }
}
