package com.welnolix.perfectme.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.util6.FileUtils;
import app.util6.ThreadUtil;
import com.fasterxml.jackson.core.type.TypeReference;
import com.welnolix.perfectme.adapter.SummerAdapter;
import com.welnolix.perfectme.bean.SummerConfig;
import com.welnolix.perfectme.bean.SummerItem;
import com.welnolix.perfectme.databinding.ActivitySummerBinding;
import com.welnolix.perfectme.manager.EnterEditManager;
import com.welnolix.perfectme.util.ScreenUtil;
import com.welnolix.video.activity.BasicsActivity;

/**
 * Summer event page opened by the home "Summer" item: its config (summer.json, downloaded into the
 * files dir like the festival pages' configs, else the shipped theme/summer.json) fills a two-column
 * list of a header (banner, title, description) and its items; an item opens its tool.
 */
public class SummerActivity extends BasicsActivity {

    private ActivitySummerBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySummerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Ties EnterEditManager's observer to this page's lifecycle, so tool entry follows this
        // page's start and stop.
        getLifecycle().addObserver(EnterEditManager.getInstance().lifecycleObserver);
        SummerAdapter adapter = new SummerAdapter(this);
        // Two columns share the screen width minus 30dp of gaps. For example, a 1080px screen at
        // 3x density gives (1080 - 90) / 2 = 495px per item.
        adapter.setItemWidth((ScreenUtil.getScreenWidth() - ScreenUtil.dp(30)) / 2);
        adapter.setClickListener(new SummerAdapter.ClickListener() {
            @Override
            public void onHeaderClick() {
                // The header's click closes the page.
                finish();
            }

            @Override
            public void onItemClick(SummerItem item) {
                EnterEditManager.getInstance().enterEditByName(item.func, item.param);
            }
        });
        binding.recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        binding.recyclerView.setAdapter(adapter);
        // The config is read off the main thread. The adapter is only changed back on the main
        // thread, where RecyclerView must be touched.
        ThreadUtil.runOnWorker(() -> {
            SummerConfig config = FileUtils.readJsonOrFallback("summer.json", "theme/summer.json",
                    new TypeReference<SummerConfig>() {});
            ThreadUtil.runOnMain(() -> {
                adapter.setConfig(config);
                adapter.notifyDataSetChanged();
            });
        });
    }
}
