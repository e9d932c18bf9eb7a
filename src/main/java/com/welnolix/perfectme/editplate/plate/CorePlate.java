/*
 * Shows a horizontal strip of first-level function items above a retouch plate, and shares one
 * callback and one refresh between the two. Each constructor runs init, which inflates the
 * subclass layout, binds l1Rec and retouchPlate, attaches a FuncL1Adapter, and only then fills it
 * from getData. getAll joins the strip's items with the retouch plate's face and body items.
 */
package com.welnolix.perfectme.editplate.plate;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.editplate.adapter.FuncL1Adapter;
import com.welnolix.perfectme.editplate.adapter.FuncCallback;
import com.welnolix.perfectme.edit.func.FuncItem;

import java.util.ArrayList;
import java.util.List;

public abstract class CorePlate extends RelativeLayout {

    private FuncL1Adapter adapter;

    @BindView(R.id.l1_rec)
    RecyclerView l1Rec;
    @BindView(R.id.retouch_plate)
    CoreRetouchPlate retouchPlate;

    public CorePlate(Context context) {
        super(context);
        init();
    }

    public CorePlate(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CorePlate(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs inside this class's constructor, so a subclass's inflateLayout and getData execute
     * before that subclass's fields are initialized and must not rely on them.
     */
    private void init() {
        initViews();
        loadData();
    }

    private void loadData() {
        adapter.setData(getData());
    }

    protected abstract void inflateLayout();

    private void initViews() {
        // inflateLayout must first add views with ids l1_rec and retouch_plate to this view,
        // because the binder fails on a missing one. retouch_plate must be a concrete
        // CoreRetouchPlate subclass.
        inflateLayout();
        ButterKnife.bind(this);
        l1Rec.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        adapter = new FuncL1Adapter(getContext());
        l1Rec.setAdapter(adapter);
    }

    public void showBody() {
        retouchPlate.showBody();
    }

    public void showFace() {
        retouchPlate.showFace();
    }

    public void hideTitles() {
        retouchPlate.hideTitles();
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
        retouchPlate.refresh();
    }

    /**
     * getData is called again here, so the list reflects what it returns now: the L1 items first,
     * then the plate's face items and then its body items.
     */
    public List<FuncItem> getAll() {
        List<FuncItem> list = new ArrayList<>();
        list.addAll(getData());
        list.addAll(retouchPlate.getAll());
        return list;
    }

    public void setCallback(FuncCallback callback) {
        adapter.setCallback(callback);
        retouchPlate.setCallback(callback);
    }

    protected abstract List<FuncItem> getData();
}
