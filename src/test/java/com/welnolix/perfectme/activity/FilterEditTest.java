package com.welnolix.perfectme.activity;

import static com.welnolix.perfectme.TestRoute.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.DupOs;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.gledit.GLFilterActivity;
import com.welnolix.perfectme.data.PageCache;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** J6: the hub opens the filter screen, a filter is picked from its list and done returns to the hub. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DupOs.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterEditTest {

    @Test
    public void aFilterPickedFromTheHubsFilterScreenIsDoneBackToTheHub() throws Exception {
        CoreActivity hub = hub(photo("filter.jpg", 0xFFCC8866));
        // the first filter's LUT, as a previous visit downloaded it into the app's files
        Bitmap lut = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getFilesDir(), "warm.png"))) { lut.compress(Bitmap.CompressFormat.PNG, 100, out); }
        Bitmap photo = picture();
        // the filter item (function 11) in the hub's first-level list
        GLFilterActivity filters = open(hub, 11, GLFilterActivity.class);
        RecyclerView list = filters.findViewById(R.id.mRvFilter);
        assertTrue(list.getAdapter().getItemCount() > 1);   // "none" plus the filters of filter.json
        row(list, 1).performClick();   // the first filter
        await(() -> filters.findViewById(R.id.seekbar).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, filters.findViewById(R.id.seekbar).getVisibility());   // applied: its strength bar shows
        filters.findViewById(R.id.iv_done).performClick();
        assertTrue(await(filters::isFinishing));
        assertEquals(1, PageCache.getInstance().stepCounts[11]);
        assertEquals(64, PageCache.getInstance().getBitmap().getWidth());   // the filtered photo, at the photo's size
        assertEquals(0, diff(photo, picture()), 1);   // GL filters it: the photo comes back (GL draws nothing here), not a blank frame
        assertEquals(1, PageCache.getInstance().getUndoList().size());   // one hub undo step for the filter
    }

    @Test
    public void aSwipeToTheRightTakesTheFilterThatAPullToTheRightTakes() throws Exception {
        CoreActivity hub = hub(photo("filter.jpg", 0xFFCC8866));
        Bitmap lut = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getFilesDir(), "warm.png"))) { lut.compress(Bitmap.CompressFormat.PNG, 100, out); }
        GLFilterActivity filters = open(hub, 11, GLFilterActivity.class);
        // on "none", a quick swipe to the right at the default zoom: the next item, as pulling the zoomed photo right past its edge gives (while not on the last)
        drag(filters.findViewById(R.id.touchView), 40, 200, 240, 200, 2);
        assertTrue(await(() -> filters.findViewById(R.id.seekbar).getVisibility() == View.VISIBLE));   // the first filter is applied
    }
}
