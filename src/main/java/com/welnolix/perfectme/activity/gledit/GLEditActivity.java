/*
 * Runs the photo adjust screen: each list row picks an AdjustType, whose value lives on the enum
 * constant itself and is therefore shared state, and two seek bars edit that value. One-way types
 * use seekBar with progress 0 to 100; two-way types use mySeekBar, treated as running from -100 to
 * 100 and mapped back onto 0 to 100 before setStrength stores it as a fraction and forwards it to
 * the texture view. A drag records a history entry on touch start and fills in its end value on
 * touch end; undo and redo write a stored value back into AdjustType and reselect the row the
 * history names.
 */
package com.welnolix.perfectme.activity.gledit;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import analytics.events.EventLogger;

import com.welnolix.perfectme.adapter.EditAdapter;
import com.welnolix.perfectme.bean.CommonBean;
import com.welnolix.perfectme.bean.FaceHistoryBean;
import com.welnolix.perfectme.edit.AdjustType;
import com.welnolix.perfectme.edit.SaveEvent;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.gltouch.GLBaseTouchView;
import com.welnolix.perfectme.view.texture.EditTextureView;
import com.welnolix.perfectme.view.texture.BaseTextureView;
import com.welnolix.video.view.CenterLinearLayoutManager;
import com.applovin.sdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GLEditActivity extends GLBasicsEditActivity {
    @BindView(R.id.texture_view)
    EditTextureView textureView;
    @BindView(R.id.touch_view)
    GLBaseTouchView touchView;
    @BindView(2131363159)
    BidirectionalSeekBar seekBar;
    @BindView(R.id.my_seek_bar)
    BidirectionalSeekBar mySeekBar;
    @BindView(R.id.rv_edit)
    RecyclerView mRvEdit;

    /**
     * Ordinal of the AdjustType the bars currently edit, which is also its list position, since
     * positions index AdjustType.values().
     */
    private int selectedIndex;
    /**
     * Row index set by commitHistory or returned by the last undo or redo, and passed into the
     * next undo or redo bean.
     */
    private int historyIndex;
    /**
     * True only while the one-way seekBar is dragged; mySeekBar reports the same through
     * isTouching instead.
     */
    private boolean isSeeking;
    private EditAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(2131558461);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        // Enum constants keep their values between screens, so they are reset before the bars read
        // them.
        AdjustType.reset();
        touchView.setBaseSurface(textureView);

        EventLogger.logEvent("edit_clicktimes");
        logEvent("album_model_edit");
        logEvent("album_model_" + AdjustType.values()[0].getName());

        setupSeekBars();
        setupEditList();
        // Bars are set for row 0 here; selectEditItem(0) then also marks it selected in the
        // adapter and renders.
        updateSeekBars();

        selectEditItem(0);
    }

    private void setupSeekBars() {
        seekBar.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            // Progress maps straight to strength: 30 gives 30, which is stored as 0.3.
            @Override public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) setStrength(progress);
            }

            @Override public void onTouchStart(BidirectionalSeekBar seekBar) {
                isSeeking = true;
                recordHistory();
            }

            @Override public void onTouchEnd(BidirectionalSeekBar seekBar) {
                commitHistory();
                isSeeking = false;
            }
        });
        mySeekBar.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
                // Two-way progress is shifted into 0..1 and then spread over 0..100: progress -100
                // gives 0, 0 gives 50, 50 gives 75.
                if (fromUser) setStrength(lerp((progress + 100) / 200f, 0, 100));
            }

            @Override public void onTouchStart(BidirectionalSeekBar seekBar) {
                recordHistory();
            }

            @Override public void onTouchEnd(BidirectionalSeekBar seekBar) {
                commitHistory();
            }
        });
    }

    private void setupEditList() {
        CenterLinearLayoutManager layoutManager = new CenterLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRvEdit.setLayoutManager(layoutManager);
        adapter = new EditAdapter(this, getEditItems(), 0, position -> {
            // Switching rows mid-drag is refused, because commitHistory writes the end value using
            // selectedIndex and would attach it to the wrong type's entry.
            if (mySeekBar.isTouching() || isSeeking) return;

            // The list position doubles as the AdjustType ordinal, so the row order from
            // getEditItems must follow the enum order.
            AdjustType curr = AdjustType.values()[position];

            EventLogger.logEvent("edit_" + curr.getName());
            logEvent("album_model_" + curr.getName());

            selectedIndex = curr.ordinal();
            updateSeekBars();
            mRvEdit.smoothScrollToPosition(position);
        });
        mRvEdit.setAdapter(adapter);
    }

    private void updateSeekBars() {
        // A value of 0.75 gives seekBar 75 and mySeekBar (75 - 50) * 2 = 50; the cast comes before
        // the doubling, so the two-way progress is always even.
        seekBar.setProgress((int) (AdjustType.values()[selectedIndex].getValue() * 100));
        mySeekBar.setProgress((int) (AdjustType.values()[selectedIndex].getValue() * 100 - 50) * 2);
        // Exactly one bar is visible, chosen by whether the type is two-way.
        seekBar.setVisibility(AdjustType.values()[selectedIndex].isTwoWay() ? View.GONE : View.VISIBLE);
        mySeekBar.setVisibility(AdjustType.values()[selectedIndex].isTwoWay() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void prepareUpgrade() {

    }

    @Override
    public void clickBack() {

    }

    @Override
    public void onGlViewMissing() {
        setGlView(textureView);
    }

    @Override
    public void refreshUnlockState() {
        refreshUndoRedo(textureView);
    }

    @Override
    public void onTouchStart() {
        textureView.showEdited = false;
        textureView.postRender();
    }

    @Override
    public void onTouchEnd() {
        textureView.showEdited = true;
        textureView.postRender();
    }

    public void setStrength(float value) {
        // isUsed is sampled before and after the change, so the row is refreshed only when the
        // type flips between used and unused.
        boolean isUsed = AdjustType.isUsed(selectedIndex);
        // Stored as a fraction: 75 becomes 0.75, the same value the texture view receives.
        AdjustType.values()[selectedIndex].setValue(value / 100);
        if (isUsed != AdjustType.isUsed(selectedIndex)) {
            adapter.notifyItemChanged(selectedIndex);
        }
        textureView.setStrength(value / 100);
    }

    @Override
    public void onEditSaved() {
    }

    /**
     * Asks the texture view to redo from the given bean, refreshes the undo/redo buttons, then
     * writes the returned entry's from value into its AdjustType; returns that entry's current
     * index, or 0 when redo returns null.
     */
    public int redoHistory(BaseTextureView glFaceView, FaceHistoryBean bean) {
        FaceHistoryBean redoHistoryBean = glFaceView.redo(bean);
        refreshUndoRedo(glFaceView);
        if (redoHistoryBean != null) {
            AdjustType.values()[redoHistoryBean.getIndex()].setValue(redoHistoryBean.getFromValue());
            return redoHistoryBean.getCurrentIndex();
        }
        return 0;
    }

    /**
     * Same flow as redoHistory using undo, but returns the entry's per index, or 0 when undo
     * returns null.
     */
    public int undoHistory(BaseTextureView glFaceView, FaceHistoryBean bean) {
        FaceHistoryBean preHistoryBean = glFaceView.undo(bean);
        refreshUndoRedo(glFaceView);
        if (preHistoryBean != null) {
            AdjustType.values()[preHistoryBean.getIndex()].setValue(preHistoryBean.getFromValue());
            return preHistoryBean.getPerIndex();
        }
        return 0;
    }

    @Override
    protected void clickRedo() {
        // The bean captures the current state: the selected type's value and index, with
        // historyIndex in both index slots.
        int index = redoHistory(textureView, new FaceHistoryBean(AdjustType.values()[selectedIndex].getValue(),
                selectedIndex, historyIndex, historyIndex, Collections.singletonList(0)));
        // A null redo result yields 0, so row 0 gets selected; only -1 skips the reselect.
        historyIndex = index;
        if (index != -1) selectEditItem(index);
    }

    @Override
    protected void clickUndo() {
        int index = undoHistory(textureView, new FaceHistoryBean(AdjustType.values()[selectedIndex].getValue(),
                selectedIndex, historyIndex, historyIndex, Collections.singletonList(0)));
        historyIndex = index;
        if (index != -1) selectEditItem(index);
    }

    @Override
    protected void onFirstFocus() {
    }

    /**
     * Thirteen rows of title and icon resources; row i is read as AdjustType.values()[i] by the
     * click handler and selectEditItem.
     */
    public List<CommonBean> getEditItems() {
        List<CommonBean> items = new ArrayList<>();
        items.add(new CommonBean(getString(2131886739), 2131232191));
        items.add(new CommonBean(getString(2131886390), 2131231978));
        items.add(new CommonBean(getString(2131886391), 2131231979));
        items.add(new CommonBean(getString(2131886398), 2131231983));
        items.add(new CommonBean(getString(2131886408), 2131231988));
        items.add(new CommonBean(getString(2131886400), 2131231985));
        items.add(new CommonBean(getString(2131886388), 2131231977));
        items.add(new CommonBean(getString(2131886395), 2131231982));
        items.add(new CommonBean(getString(2131886399), 2131231984));
        items.add(new CommonBean(getString(2131886401), 2131231986));
        items.add(new CommonBean(getString(2131886387), 2131231987));
        items.add(new CommonBean(getString(2131886394), 2131231981));
        items.add(new CommonBean(getString(2131886392), 2131231980));
        return items;
    }

    public void recordHistory() {
        int index = selectedIndex;
        // The entry holds the value from before the drag, with the selected index in all three
        // index slots; commitHistory later supplies the end value.
        textureView.addHistory(new FaceHistoryBean(AdjustType.values()[selectedIndex].getValue(), index, index, index, Collections.singletonList(0)));
        refreshUndoRedo(textureView);
    }

    public void commitHistory() {
        historyIndex = selectedIndex;
        // Only the newest entry is completed, which relies on recordHistory having added it at
        // touch start; an empty list is skipped.
        if (textureView.historyList.size() > 0) {
            ((FaceHistoryBean) textureView.historyList.get(textureView.historyList.size() - 1)).setToValue(AdjustType.values()[selectedIndex].getValue());
        }
        // Lets the base class re-evaluate the unlock state after each finished drag.
        onUnlockChanged();
    }

    public void selectEditItem(int index) {
        // The adapter's selection is set before notifyDataSetChanged so rows redraw with it; any
        // exception in these steps is caught and the remaining ones are skipped silently.
        try {
            adapter.selectedPosition = index;
            selectedIndex = index;
            adapter.notifyDataSetChanged();
            updateSeekBars();
            EventLogger.logEvent("edit_" + AdjustType.values()[selectedIndex].getName());
            logEvent("album_model_" + AdjustType.values()[selectedIndex].getName());
            textureView.postRender();
        } catch (Exception ignored) { }
    }

    @Override
    public void clickDone() {
        EventLogger.logEvent("done_edit");
        logEvent("album_model_edit_done");
        // Passes no unlock key, an empty item list and -1 to the pro check.
        checkProAccess(textureView, null, new ArrayList<>(),
                -1, null);
        // Done events are logged for every type isUsed reports, after the pro check call.
        for (int i = 0; i < AdjustType.values().length; i++) {
            if (AdjustType.isUsed(i)) {
                EventLogger.logEvent("edit_" + AdjustType.values()[i].getName() + "_done");
                EventLogger.logEvent("done_" + AdjustType.values()[i].getName());
                logEvent("album_model_" + AdjustType.values()[i].getName() + "_done");
            }
        }
        // Skin color counts as a saved edit only when its value differs from exactly 0.5f, the
        // center of the two-way bar mapping.
        if (AdjustType.SKIN_COLOR.getValue() != 0.5f) {
            SaveEvent.EDIT_SKIN.setSave(true);
        }
    }

    /**
     * Linear interpolation with no clamping: a = 0.75 between 0 and 100 gives 75.
     */
    private float lerp(float a, float min, float max) {
        return min + a * (max - min);
    }
}
