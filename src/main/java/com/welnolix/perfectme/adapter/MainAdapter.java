/*
 * Shows the main screen list as one header row followed by one row per display group. The header
 * takes its height from topIndex when it binds, and each group row binds its group. A tap on any
 * item inside a group is first logged with FeatureTracker and then passed to the MainListener as a
 * choice that did not come from history. The view type doubles as the layout resource id that gets
 * inflated.
 */
package com.welnolix.perfectme.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.R;
import app.tracking.FeatureTracker;
import com.welnolix.perfectme.bean.FunctionBean;
import com.welnolix.perfectme.bean.MainDisplayGroup;
import com.welnolix.perfectme.bean.MainDisplayItem;
import com.welnolix.perfectme.view.main.MainDisplayGroupView;
import com.welnolix.perfectme.view.main.MainTopViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the adapter's own copy of the groups, refilled by setGroups, so later edits to the
     * caller's list do not show here.
     */
    private final List<MainDisplayGroup> groups = new ArrayList<>();
    private final Context context;
    private int topIndex;

    public MainAdapter(Context context) {
        this.context = context;
    }

    public void setGroups(List<MainDisplayGroup> groups) {
        this.groups.clear();
        // A null list leaves only the header row.
        if (groups != null) {
            this.groups.addAll(groups);
        }
        notifyDataSetChanged();
    }

    /**
     * Nothing is notified here, so the new value takes effect only when the header row is next
     * bound.
     */
    public void setTopIndex(int topIndex) {
        this.topIndex = topIndex;
    }

    @Override
    public int getItemCount() {
        // The extra row is the header, so an empty group list still shows one row.
        return groups.size() + 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Group rows sit one below their list index: position 3 binds groups.get(2).
        if (holder instanceof MainDisplayGroupView) {
            ((MainDisplayGroupView) holder).bindGroup(groups.get(position - 1));
        } else if (holder instanceof MainTopViewHolder) {
            ((MainTopViewHolder) holder).setItemHeight(topIndex);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is a layout resource id from getItemViewType, so it can be inflated directly.
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        if (viewType == R.layout.item_main_top) {
            return createTopViewHolder(view);
        }
        MainDisplayGroupView groupView = new MainDisplayGroupView(view);
        groupView.setItemClickListener(displayItem -> {
            // An item with no param is logged as entering the function, and an item with one as a
            // sub-option click. The listener gets fromHistory false in both cases.
            if (TextUtils.isEmpty(displayItem.param)) {
                FeatureTracker.getInstance().trackEnter(displayItem.func);
            } else {
                FeatureTracker.getInstance().trackSubClick(displayItem.func, displayItem.param);
            }
            if (listener != null) {
                listener.onItemChosen(displayItem, false);
            }
        });

        return groupView;
    }

    private MainListener listener;

    public void setListener(MainListener listener) {
        this.listener = listener;
    }

    @NonNull
    private MainTopViewHolder createTopViewHolder(View view) {
        return new MainTopViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // the first row is the top header, every other row is a group
        return position == 0 ? R.layout.item_main_top : R.layout.item_main_group;
    }

    public interface MainListener {
        void onHeaderClick();

        void onFunctionSelected(FunctionBean function);

        void onItemChosen(MainDisplayItem displayItem, boolean fromHistory);

        void onDismiss();
    }
}
