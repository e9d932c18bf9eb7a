/*
 * Holds three observable filter states, each starting from a non-null default: effect disabled,
 * parameters from their default constructor, and crop hidden.
 */
package event;

import com.welnolix.perfectme.mvvm.data.NonNullLiveData;

public final class FilterViewModel {
    /**
     * None of these fields is reassigned after initialization. Callers observe or update state
     * through the holders the getters return.
     */
    private NonNullLiveData<FilterState.EnabledState> effectState = new NonNullLiveData<FilterState.EnabledState>(new FilterState.EnabledState(false));
    // Kotlin default-arguments constructor: the two trailing values are the defaults mask and marker
    private NonNullLiveData<FilterState.FilterParams> paramsState = new NonNullLiveData<FilterState.FilterParams>(new FilterState.FilterParams(false, null, 2, null));
    private NonNullLiveData<FilterState.VisibilityState> cropState = new NonNullLiveData<FilterState.VisibilityState>(new FilterState.VisibilityState(false));

    public FilterViewModel() {
    }

    public final NonNullLiveData<FilterState.FilterParams> getParamsState() {
        return this.paramsState;
    }

    public final NonNullLiveData<FilterState.EnabledState> getEffectState() {
        return this.effectState;
    }

    public final NonNullLiveData<FilterState.VisibilityState> getCropState() {
        return this.cropState;
    }
}
