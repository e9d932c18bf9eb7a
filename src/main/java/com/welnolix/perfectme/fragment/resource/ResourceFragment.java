/*
 * Shows a five-column grid of sticker resources and broadcasts the chosen one over EventBus. The
 * list must be set through setResources before the view is created, because onCreateView calls
 * setupStickers only once, right after ButterKnife binds the RecyclerView. A tapped item is posted
 * as a SelectResourceEvent on the default bus, and subscribers elsewhere handle it.
 */
package com.welnolix.perfectme.fragment.resource;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnolix.perfectme.adapter.ResourceStickerAdapter;
import com.welnolix.perfectme.bean.StickerBean;
import com.welnolix.perfectme.event.SelectResourceEvent;
import com.weltetec.moledetect.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ResourceFragment extends Fragment {

    @BindView(R.id.rv_sticker)
    RecyclerView mRvSticker;

    private List<StickerBean.ResourceBean> resources;

    /**
     * Returns early while the activity or the list is missing. Otherwise it builds a new layout
     * manager and adapter on each call, so mRvSticker must already be bound, which is only true
     * once onCreateView has run.
     */
    public void setupStickers() {
        if (getActivity() == null || resources == null) {
            return;
        }
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 5);
        mRvSticker.setLayoutManager(gridLayoutManager);
        ResourceStickerAdapter adapter = new ResourceStickerAdapter(getActivity(), resources
                , bean -> {
            EventBus.getDefault().post(new SelectResourceEvent(bean));
        });
        mRvSticker.setAdapter(adapter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // ButterKnife.bind has to run first because setupStickers dereferences mRvSticker.
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_resource, null);
        ButterKnife.bind(this, contentView);

        setupStickers();

        return contentView;
    }

    /**
     * Only stores the list. If the view already exists, call setupStickers afterwards for the grid
     * to show it.
     */
    public void setResources(List<StickerBean.ResourceBean> resources) {
        this.resources = resources;
    }
}
