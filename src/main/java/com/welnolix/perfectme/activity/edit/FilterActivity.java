/*
 * Shows the current bitmap with a chosen filter applied and lets the user browse filters by
 * category tab. It gathers stickers from every category whose shop category is "filter" into one
 * list. It then reorders the front of that list so pro and non-pro entries mix before the adapter
 * shows it. Tabs filter that list by type, with -1 for all, and a hold button shows the original
 * image. On Done the adapter's filtered bitmap becomes the current bitmap and is saved.
 */
package com.welnolix.perfectme.activity.edit;

import android.graphics.Color;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.adapter.FilterAdapter;
import com.welnolix.perfectme.data.Category;
import com.welnolix.perfectme.data.DataManager;
import com.welnolix.perfectme.data.EditManager;
import com.welnolix.perfectme.data.Sticker;
import com.welnolix.perfectme.dialog.UnlockDialogHelper;
import com.welnolix.perfectme.util.BitmapUtil;
import com.welnolix.perfectme.view.touch.StickerTagTouchView;
import com.prilaren.googleanalysis.GaManager;

import java.util.ArrayList;

public class FilterActivity extends BaseEditActivity {

    private LinearLayout tabList;
    private ImageView picture;
    private ImageView mIvOriginPicture;
    private StickerTagTouchView touchView;
    private RecyclerView filterList;
    private FilterAdapter adapter;

    private ArrayList<TextView> tabTextViewList = new ArrayList<>();
    private ArrayList<View> tabBgViewList = new ArrayList<>();

    private ArrayList<Sticker> filters = new ArrayList<>();

    /**
     * Category id of the tab to open; -1 means the "All" tab. It must be set before initView,
     * because addTab reads it to highlight its tab.
     */
    private int selectedType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);

        // Both extras default to -1, which means the "All" tab and no filter preselected.
        selectedType = getIntent().getIntExtra("selectedType", -1);
        int selectedId = getIntent().getIntExtra("selectedId", -1);

        initView();
        initEvent();

        // Runs after initView because the adapter is created there.
        if (selectedId != -1)
            adapter.selectFilterById(selectedType, selectedId);

        GaManager.sendEvent("FilterEdit","Filter");
    }

    @Override
    public void onResume() {
        super.onResume();

        UnlockDialogHelper.waitForTenSecond(this);


        // Rebinds the filter list each time the screen returns to the foreground.
        adapter.notifyDataSetChanged();
    }

    private void initView() {
        picture = findViewById(R.id.picture);
        mIvOriginPicture = findViewById(R.id.picture_origin);
        picture.setImageBitmap(EditManager.getInstance().getCurBitmap());

        tabList = findViewById(R.id.tab_list);
        // The "All" tab uses type -1, matching selectTab's rule for showing the full list.
        addTab(-1, "All");

        for (Category category : DataManager.getInstance().categoryList) {
            if (category.shopCategory.equals("filter")) {
                int type = category.id;

                for (Sticker filter : DataManager.getInstance().stickers) {
                    if (filter.type == type) {
                        filters.add(filter);
                    }
                }

                addTab(category.id, category.name);
            }
        }

        // For each pro entry near the front, the next non-pro entry is pulled in ahead of it, up
        // to two moves. For example, [P1,P2,F1,F2,F3] becomes [F1,P1,P2,F2,F3], and then
        // [F1,F2,P1,P2,F3].
        int count = 0;
        for (int i = 0; i < filters.size(); i++) {
            if (DataManager.getStickerPack(filters.get(i)).pro) {
                for (int j = i + 1; j < filters.size(); j++) {
                    if (!DataManager.getStickerPack(filters.get(j)).pro) {
                        Sticker filter = filters.get(j);
                        filters.remove(j);
                        filters.add(i, filter);

                        count++;
                        break;
                    }
                }
            }

            if (count == 2) {
                break;
            }
        }

        // Starting at the number of moves made so far, each non-pro entry has the next pro entry
        // pulled in ahead of it. count keeps growing from the first pass, so the two passes
        // together stop at six moves.
        for (int i = count; i < filters.size(); i++) {
            if (!DataManager.getStickerPack(filters.get(i)).pro) {
                for (int j = i + 1; j < filters.size(); j++) {
                    if (DataManager.getStickerPack(filters.get(j)).pro) {
                        Sticker filter = filters.get(j);
                        filters.remove(j);
                        filters.add(i, filter);

                        count++;
                        break;
                    }
                }
            }

            if (count == 6) {
                break;
            }
        }

        filterList = findViewById(R.id.sticker_list);
        filterList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // The adapter draws previews from the current bitmap, shows its result in picture and
        // holds the filtered result in newBitmap.
        adapter = new FilterAdapter(this, picture, EditManager.getInstance().getCurBitmap());
        filterList.setAdapter(adapter);

        selectTab(selectedType);

        findViewById(R.id.btn_origin).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Pressing shows the original image over the preview and releasing hides it.
                // Returning true consumes the press so the release event also arrives here.
                if (motionEvent.getAction()==MotionEvent.ACTION_DOWN){
                    mIvOriginPicture.setVisibility(View.VISIBLE);
                }if (motionEvent.getAction()==MotionEvent.ACTION_UP){
                    mIvOriginPicture.setVisibility(View.GONE);
                }
                return true;
            }
        });

    }

    /**
     * Type -1 shows every gathered filter; any other value shows only filters of that category, in
     * their reordered order.
     */
    public void selectTab(int type) {
        if (type == -1) {
            adapter.setData(filters);
        } else {
            ArrayList<Sticker> stickers = new ArrayList<>();
            for (Sticker sticker : filters) {
                if (sticker.type == type) {
                    stickers.add(sticker);
                }
            }
            adapter.setData(stickers);
        }
    }

    public void addTab(final int type, final String name) {
        final View view = LayoutInflater.from(this).inflate(R.layout.item_tab, null);
        final TextView title = view.findViewById(R.id.tab_title);
        final View bg = view.findViewById(R.id.tab_bg);
        title.setText(name);

        // Clicking a tab greys out every tab and hides every underline, then marks only this tab
        // as selected.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(type);

                for (TextView tv : tabTextViewList) {
                    tv.setTextColor(Color.parseColor("#999999"));
                }

                for (View v1 : tabBgViewList) {
                    v1.setVisibility(View.GONE);
                }

                bg.setVisibility(View.VISIBLE);
                title.setTextColor(Color.parseColor("#000000"));
            }
        });

        // Highlights the tab that matches the type given in the intent.
        if (type == selectedType) {
            bg.setVisibility(View.VISIBLE);
            title.setTextColor(Color.parseColor("#000000"));
        }

        tabTextViewList.add(title);
        tabBgViewList.add(bg);

        tabList.addView(view);
    }

    @Override
    public void clickCancel() {
        super.clickCancel();

        GaManager.sendEvent("FilterEdit","Filter_close");
    }

    @Override
    public void clickDone() {
        GaManager.sendEvent("FilterEdit","Filter_done");
        // Slot 11 of the shared edited-function array marks the filter edit as applied.
        EditManager.getInstance().editedFunc[11] = 1;
        EditManager.getInstance().setCurBitmap(adapter.newBitmap);
        BitmapUtil.saveBitmap(this,adapter.newBitmap, null);
        finish();
    }

    /**
     * Filters keep no edit history, so undo and redo do nothing here.
     */
    @Override
    protected void clickUndo() {

    }

    @Override
    protected void clickRedo() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
