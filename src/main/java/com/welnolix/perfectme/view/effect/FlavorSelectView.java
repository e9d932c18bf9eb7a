/*
 * Lists an effect's presets in a vertical RecyclerView and remembers the chosen preset id. The
 * adapter reads that id back through its listener to mark a row, and a tap stores the tapped id,
 * rebinds all rows and then forwards the id to the screen's callback. setEffect, or its alias
 * show, fills the list; it stores the id before handing over the items, so rows bind with the
 * right mark.
 */
package com.welnolix.perfectme.view.effect;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.bean.effect.EffectBean;
import com.welnolix.perfectme.bean.effect.EffectPreset;
import com.welnolix.perfectme.camera.adapter.FlavorAdapter;

/**
 * Vertical list of an effect's flavors (presets). Tapping one selects it and reports its id.
 */
public class FlavorSelectView extends RecyclerView {

    public interface Callback {
        void onFlavorSelected(String flavorId);
    }

    private final FlavorAdapter adapter;
    private Callback callback;
    private String selectedId;

    public FlavorSelectView(@NonNull Context context) {
        super(context);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        adapter = new FlavorAdapter(context);
        adapter.setSelectListener(new FlavorAdapter.FlavorSelectListener() {
            @Override
            public String getSelectedFlavorId() {
                return selectedId;
            }

            @Override
            public void onFlavorSelected(EffectPreset preset) {
                // A null preset is ignored: the choice stays and the callback is not called.
                if (preset == null) return;
                selectedId = preset.id;
                // Every row is rebound because both the previously marked row and the new one
                // change.
                adapter.notifyDataSetChanged();
                if (callback != null) callback.onFlavorSelected(preset.id);
            }
        });
        setAdapter(adapter);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Lists the effect's flavors with selectedId marked; a null effect empties the list. */
    public void setEffect(EffectBean effectBean, String selectedId) {
        this.selectedId = selectedId;
        adapter.setItems(effectBean == null ? null : effectBean.flavors);
        // Scrolling is only tried when there are rows, so a null or empty flavor list leaves the
        // position alone.
        if (effectBean != null && effectBean.flavors != null && !effectBean.flavors.isEmpty()) {
            scrollToPosition(adapter.indexOfFlavor(selectedId));
        }
    }

    public void show(EffectBean effectBean, String selectedId) {
        setEffect(effectBean, selectedId);
    }
}
