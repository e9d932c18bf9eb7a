/*
 * Holds two float arrays indexed by ReshapeType ordinal, the current values and their targets,
 * both starting at ReshapeUtil's defaults. The getters hand out the live arrays, and the
 * whole-array setters store the given reference, so callers share state with the store. Per-index
 * access checks bounds: out-of-range reads give 0 and out-of-range writes are ignored.
 */
package app.reshape4;

public class ReshapeValueStore {
    private float[] values;
    private float[] targets;

    public ReshapeValueStore() {
        values = ReshapeUtil.createDefaultValues();
        targets = ReshapeUtil.createDefaultValues();
    }

    public float[] getValues() {
        return values;
    }

    public float getValue(int type) {
        if (type < 0 || type >= getValues().length) {
            return 0.f;
        }

        return getValues()[type];
    }

    public float getTarget(int type) {
        if (type < 0 || type >= getTargets().length) {
            return 0.f;
        }

        return getTargets()[type];
    }

    public float[] getTargets() {
        return targets;
    }

    /**
     * Refills both arrays in place, so arrays obtained earlier from getValues or getTargets also
     * see the reset.
     */
    public void reset() {
        ReshapeUtil.resetDefaults(values, targets);
    }

    public void setValues(float[] values) {
        this.values = values;
    }

    public void setValue(int type, float val) {
        if (type < 0 || type >= getValues().length) {
            return;
        }

        getValues()[type] = val;
    }

    public void setTarget(int type, float val) {
        if (type < 0 || type >= getTargets().length) {
            return;
        }

        getTargets()[type] = val;
    }

    public void setTargets(float[] targets) {
        this.targets = targets;
    }
}
