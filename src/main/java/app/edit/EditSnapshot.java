/*
 * Mutable record of one edit step holding an effect, a target, a label, an enabled flag and
 * ordered lists of ParamChannel and SlimState entries. copy and copyFrom make deep copies through
 * each element's own copy method, so the result shares no list element, effect or target with its
 * source.
 */
package app.edit;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑状态快照
 */
public class EditSnapshot {

    public int index;
    public boolean hasParams;
    public boolean hasSlims;

    public EffectRef effect;
    public List params = new ArrayList<>();
    public List slims = new ArrayList<>();

    public boolean enabled = true;

    public NamePair target;
    public String label;

    public void addParam(ParamChannel channel) {
        params.add(channel);
        // The flag stays true even after reset empties the list.
        hasParams = true;
    }

    public void addSlim(SlimState state) {
        slims.add(state);
        hasSlims = true;
    }

    public EditSnapshot copy() {
        final EditSnapshot snapshot = new EditSnapshot();
        snapshot.copyFrom(this);
        return snapshot;
    }

    public ParamChannel findParamById(int id) {
        // Linear scan; the first channel with a matching id wins, and null means none.
        for (ParamChannel channel : (List<ParamChannel>) params) {
            if (channel.getId() == id) {
                return channel;
            }
        }
        return null;
    }

    public SlimState getLastSlim() {
        if (slims.isEmpty()) {
            return null;
        }
        return (SlimState) slims.get(slims.size() - 1);
    }

    /**
     * Index, label, enabled and the has flags keep their values.
     */
    public void reset(NamePair target) {
        this.target = target;

        effect = null;
        params.clear();
        slims.clear();
    }

    public void copyFrom(EditSnapshot other) {
        index = other.index;
        enabled = other.enabled;
        label = other.label;
        hasParams = other.hasParams;
        hasSlims = other.hasSlims;

        // Fills the existing lists, so references to them stay valid; with other == this they end
        // up empty, since each is cleared before being read.
        params.clear();
        for (ParamChannel param : (List<ParamChannel>) other.params) {
            params.add(param.copy());
        }

        slims.clear();
        for (SlimState slim : (List<SlimState>) other.slims) {
            slims.add(slim.copy());
        }

        if (other.effect != null) {
            effect = other.effect.copy();
        } else {
            effect = null;
        }

        if (other.target != null) {
            target = other.target.copy();
        } else {
            target = null;
        }
    }
}
