package com.welnolix.perfectme.activity.edit;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.adapter.ResourceCollageAdapter;
import com.welnolix.perfectme.data.CollectItem;
import com.welnolix.perfectme.data.ResourceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多拼图海报: all posters for the photo count in "intent_data"; a tap returns the poster path
 * with result code 1000 under "intent_data".
 */
public class CollageResourceActivity extends com.welnolix.video.activity.BasicsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage_resource);
        // A missing extra gives 0, which keeps only posters whose picNum is 0.
        int photoCount = getIntent().getIntExtra("intent_data", 0);
        // Only posters with one shape per photo can be applied, as in CollageActivity.
        List<CollectItem> posters = new ArrayList<>();
        // getPosters is cast to a list of CollectItem.
        for (CollectItem poster : (List<CollectItem>) ResourceManager.getInstance().getPosters()) {
            if (poster.picNum == photoCount) {
                posters.add(poster);
            }
        }
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(new ResourceCollageAdapter(this, posters, poster -> {
            // The result code is 1000, not RESULT_OK, so callers must check for 1000.
            setResult(1000, new Intent().putExtra("intent_data", poster.path));
            finish();
        }));
        // Back closes without setting a result.
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
    }
}
