/*
 * Builds the collage template page with three panels: a template strip, a ratio strip and a seek
 * bar. Tapping a panel's tab shows that panel, and selections and seek progress go out through a
 * Listener. Tab taps go through selectPanelAndTab, which hides the previous panel and moves an
 * underline under the chosen tab; setup selects the template panel. Template selection is resolved
 * against the templates list kept here, which setTemplates fills alongside the adapter.
 */
package app.collage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.adapter.CollageRatioAdapter;
import com.welnolix.perfectme.adapter.CollageTemplateAdapter;
import com.welnolix.perfectme.data.CollageTemplate;
import com.welnolix.perfectme.databinding.PageCollageTemplateBinding;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.video.view.CenterLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import app.ui2.SeekBarPolicy;

/**
 * 拼图页面的模板界面
 */
public class CollageTemplateView extends FrameLayout {


	public CollageTemplateView(@NonNull Context context) {
		super(context);
		initViews();
	}

	private PageCollageTemplateBinding binding;
	private CollageTemplateAdapter templateAdapter;
	private CollageRatioAdapter ratioAdapter;
	private final List<CollageTemplate> templates = new ArrayList<>();
	private Listener callback;

	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		binding = PageCollageTemplateBinding.inflate(inflater, this, true);

		templateAdapter = new CollageTemplateAdapter(getContext());
		// position indexes templates, which mirrors the list given to the adapter in setTemplates.
		templateAdapter.setCallback(position -> {
			if (callback != null) {
				callback.onTemplateSelected(templates.get(position));
			}
			binding.secondList.smoothScrollToPosition(position);
		});
		binding.secondList.setLayoutManager(new CenterLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
		binding.secondList.setAdapter(templateAdapter);

		ratioAdapter = new CollageRatioAdapter(getContext());
		ratioAdapter.setCallback((position, info) -> {
			if (callback != null) {
				callback.onRatioChanged(info.ratio);
			}
			binding.firstList.smoothScrollToPosition(position);
		});
		binding.firstList.setLayoutManager(new CenterLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
		binding.firstList.setAdapter(ratioAdapter);

		binding.seekBar.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
			@Override
			public boolean allowSeek() { return SeekBarPolicy.allowSeek(this); }

			@Override
			public boolean blockSeek(){return SeekBarPolicy.blockSeek(this);}

			@Override
			public void onTouchEnd(BidirectionalSeekBar bar) {
				//结束调整
				if (callback != null) {
					callback.onAdjustStop();
				}
			}

			@Override
			public void onTouchStart(BidirectionalSeekBar bar) {
				//开始调整
				if (callback != null) {
					callback.onAdjustStart();
				}
			}

			@Override
			public void onProgressChanged(BidirectionalSeekBar bar, int percentage, boolean fromUser) {
				//调整中
				float percent = bar.getProgress() / 100f;
				if (callback != null) {
					callback.onAdjustProgress(percent);
				}
			}
		});
		binding.valueText.setOnClickListener(v -> {
			selectPanelAndTab(binding.secondList, binding.valueText);
		});
		binding.labelText.setOnClickListener(v -> {
			selectPanelAndTab(binding.firstList, binding.labelText);
		});
		binding.titleView.setOnClickListener(v -> {
			selectPanelAndTab(binding.seekBar, binding.titleView);
		});

		// Selects the template tab and panel at start. Since no panel was shown before, only this
		// one is made visible; the others keep their layout visibility.
		binding.valueText.callOnClick();
		binding.seekBar.setUseSuperScroll(true);
	}

	/**
	 * Moves the selected state from the old tab to v and re-anchors the underline's start and end
	 * to v's id, so it spans that tab. A repeat tap returns early, and null clears the selection
	 * without moving the underline.
	 */
	private void selectTab(View v) {
		if (selectedTabView == v) {
			return;
		}
		if (selectedTabView != null) {
			selectedTabView.setSelected(false);
		}
		selectedTabView = v;
		if (v == null) {
			return;
		}
		v.setSelected(true);
		int id = v.getId();
		ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) binding.underlineView.getLayoutParams();
		layoutParams.startToStart = id;
		layoutParams.endToEnd = id;
		binding.underlineView.setLayoutParams(layoutParams);
	}

	/**
	 * Panels swap by visibility, and INVISIBLE rather than GONE keeps each hidden panel's layout
	 * space.
	 */
	private void showPanel(View v) {
		if (v == selectedPanelView) {
			return;
		}
		if (selectedPanelView != null) {
			selectedPanelView.setVisibility(INVISIBLE);
		}
		selectedPanelView = v;
		v.setVisibility(VISIBLE);
	}

	/**
	 * A negative adapter selection falls back to the first template.
	 */
	public CollageTemplate getSelectCollageTemplate() {
		int index = templateAdapter.selectedIndex;
		if (index >= 0) {
			return templates.get(index);
		} else {
			return templates.get(0);
		}
	}

	public interface Listener {
		/**
		 * 比例改变
		 *
		 * @param ratio 当前比例
		 */
		void onRatioChanged(float ratio);

		/**
		 * 开始调整进度
		 */
		void onAdjustStart();

		/**
		 * 正在调整进度
		 *
		 * @param progress 当前进度
		 */
		void onAdjustProgress(float progress);

		/**
		 * 调整进度结束
		 */
		void onAdjustStop();

		/**
		 * 模板选中
		 *
		 * @param current 当前选择模板
		 */
		void onTemplateSelected(CollageTemplate current);
	}

	public void setCallback(Listener callback) {
		this.callback = callback;
	}

	/**
	 * null only clears the local list and leaves the adapter unchanged.
	 */
	public void setTemplates(List<CollageTemplate> templates) {
		this.templates.clear();
		if (templates == null) {
			return;
		}
		this.templates.addAll(templates);
		templateAdapter.setTemplates(templates);
	}

	/**
	 * Current tab and panel, null until the first selection in initViews.
	 */
	private View selectedTabView, selectedPanelView;

	private void selectPanelAndTab(View panel, View tab) {
		showPanel(panel);
		selectTab(tab);
	}
}
