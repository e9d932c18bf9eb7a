/*
 * Shows collage posters in a horizontal strip, with a second horizontal menu of group ids, and
 * keeps the two in step. setPosters copies the poster list and calls refreshMenu. refreshMenu
 * derives the menu ids from runs of equal filter values and puts a history entry first when recent
 * collages exist. A menu tap scrolls the strip to that group's first poster. A poster tap or a
 * user drag moves the menu selection back, but only while the strip shows the posters list itself.
 * Selections go out through Listener, which also supplies the current poster to highlight.
 */
package app.collage;

import analytics.events.EventLogger;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.adapter.CollagePosterAdapter;
import com.welnolix.perfectme.adapter.PosterMenuAdapter;
import com.welnolix.perfectme.adapter.itemdecoration.HorizontalDecoration;
import com.welnolix.perfectme.bean.Localizable;
import com.welnolix.perfectme.data.CollectItem;
import com.welnolix.perfectme.data.RecentCollageManager;
import com.welnolix.perfectme.databinding.PageCollagePosterBinding;
import com.welnolix.video.view.CenterLinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util7.DensityUtil;

/**
 * 拼图页面的海报界面
 */
public class CollagePosterView extends FrameLayout {

	private PageCollagePosterBinding binding;
	private PosterMenuAdapter menuAdapter;
	private CollagePosterAdapter posterAdapter;
	private Listener callback;
	/**
	 * Master poster list. Each item's filter serves as its group id, and the menu sync code treats
	 * positions as indexes into this list.
	 */
	private final List<CollectItem> posters = new ArrayList<>();
	/**
	 * Menu ids in display order. The same list object is handed to the menu adapter at
	 * construction, and again through setGroupIds after each in-place change.
	 */
	private final List<String> groupIds = new ArrayList<>();
	private final Map<String, Localizable> groupNameMap = new HashMap<>();

	public CollagePosterView(@NonNull Context context) {
		super(context);
		initViews();
	}

	/**
	 * Scans for the first poster whose filter equals groupId, skipping null entries. When none
	 * matches, such as for the history id, it falls back to 0, the start of the strip.
	 */
	private int indexOfGroup(String groupId) {
		for (int i = 0; i < posters.size(); i++) {
			CollectItem item = posters.get(i);
			if (item == null) {
				continue;
			}
			if (TextUtils.equals(item.filter, groupId)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Collapses consecutive equal filters into one id per run, so filters a,a,b,b,a give a,b,a.
	 * The result has one entry per group only when a group's posters are adjacent.
	 */
	private List<String> extractGroupIds(List<CollectItem> posters) {
		List<String> ids = new ArrayList<>();
		for (CollectItem poster : posters) {
			if (ids.size() == 0) {
				ids.add(poster.filter);
				continue;
			}

			if (!TextUtils.equals(poster.filter, ids.get(ids.size() - 1))) {
				ids.add(poster.filter);
			}
		}
		return ids;
	}
	private LinearLayoutManager menuLayoutManager;
	private LinearLayoutManager posterLayoutManager;
	/**
	 * Runs from the constructor after the field initializers. So menuListener, posterListener and
	 * scrollListener are already non-null when they are handed to the adapters and the list here.
	 */
	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		binding = PageCollagePosterBinding.inflate(inflater, this, true);

		menuAdapter = new PosterMenuAdapter(getContext(), groupIds, menuListener);
		posterAdapter = new CollagePosterAdapter(getContext());
		posterAdapter.setCallback(posterListener);

		menuLayoutManager = new CenterLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
		posterLayoutManager = new CenterLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);

		binding.firstList.setLayoutManager(menuLayoutManager);
		binding.secondList.setLayoutManager(posterLayoutManager);
		binding.secondList.addItemDecoration(new HorizontalDecoration(DensityUtil.dp2px(4), DensityUtil.dp2px(10), DensityUtil.dp2px(10)));

		binding.firstList.setAdapter(menuAdapter);
		binding.secondList.setAdapter(posterAdapter);

		// 取消item变化时的动画
		binding.firstList.setItemAnimator(null);
		binding.secondList.setItemAnimator(null);

		binding.secondList.addOnScrollListener(scrollListener);
	}

	/**
	 * Clicks the image of the bound holder at index, reusing the adapter's own click path. Returns
	 * false when that position has no bound holder yet, for example when it is off-screen or not
	 * laid out.
	 */
	private boolean clickPosterAt(int index) {
		RecyclerView.ViewHolder holder = binding.secondList.findViewHolderForAdapterPosition(index);
		if (holder instanceof CollagePosterAdapter.PosterHolder) {
			CollagePosterAdapter.PosterHolder holder_ = (CollagePosterAdapter.PosterHolder) holder;
			holder_.image.performClick();
			return true;
		}
		return false;
	}

	/**
	 * Highlights and centers the menu group of the poster at index. It moves only when the group's
	 * index is above 0 and differs from the current selection, so this path never selects menu
	 * entry 0.
	 */
	private void syncMenuToPoster(int index) {
		CollectItem item = posters.get(index);
		String filter = item.filter;
		int i = groupIds.indexOf(filter);
		if (i > 0 && i != menuAdapter.selectedIndex) {
			binding.firstList.smoothScrollToPosition(i);
			menuAdapter.setSelectedIndex(i);
		}
	}

	private int pendingScrollPosition = -1;
	/**
	 * Compares by reference. True when the adapter holds a list object other than posters, as
	 * after the recent-collage copy is shown; adapter positions then do not index into posters.
	 */
	private boolean isShowingCustomData() {
		return posterAdapter.dataList != posters;
	}
	public void scrollToPoster(int position) {
		// 下标超出
		if (position >= posters.size()) {
			return;
		}

		// Puts the item's leading edge 30dp left of the view's center. The click is posted 50ms
		// later so the holder can be laid out first; if it is still missing, clickPosterAt returns
		// false.
		posterLayoutManager.scrollToPositionWithOffset(position, (int) (getWidth() / 2f - DensityUtil.dp2px(30)));
		binding.secondList.postDelayed(() -> clickPosterAt(position), 50);
	}

	/**
	 * Adds the history entry at most once, and only when recent collages exist. It goes first
	 * unless the first id is empty or null; in that case it goes second.
	 */
	public void addHistoryGroup() {
		if (groupIds.contains("sticker_icon_history")) {
			return;
		}
		boolean hasCollages = RecentCollageManager.getInstance().hasCollages();
		if (!hasCollages) {
			return;
		}
		if (!TextUtils.isEmpty(groupIds.get(0))) {
			groupIds.add(0, "sticker_icon_history");
		} else {
			groupIds.add(1, "sticker_icon_history");
		}
		menuAdapter.setGroupIds(groupIds);
	}

	/**
	 * Rebuilds the menu from posters, shows posters in the strip and highlights the poster the
	 * callback reports as current. Unlike addHistoryGroup, this always places the history entry at
	 * index 0.
	 */
	public void refreshMenu() {
		groupIds.clear();
		groupIds.addAll(extractGroupIds(posters));
		if (RecentCollageManager.getInstance().hasCollages()) {
			groupIds.add(0, "sticker_icon_history");
		}
		menuAdapter.setGroupIds(groupIds);
		posterAdapter.setData(posters);
		if (callback != null) {
			CollectItem currentPoster = callback.getCurrentPoster();
			posterAdapter.setSelectedPoster(currentPoster);
		}
	}

	private final PosterMenuAdapter.MenuCallback menuListener = new PosterMenuAdapter.MenuCallback() {
		@Override
		public void onCancel() {
			if (callback != null) {
				callback.onClear();
			}
		}

		@Override
		public void onHistorySelected(boolean clear, int pos) {
			if (clear) {
				List<CollectItem> recentList = RecentCollageManager.getInstance().getCollageList();
				if (recentList == null) {
					return;
				}
				EventLogger.logResourceStatus("collage_recent");
				posterAdapter.selectedIndex = 0;
				posterAdapter.setData(new ArrayList<>(recentList));
			} else {
				posterAdapter.setData(posters);
				onGroupClick(pos);
			}
			if (callback != null) {
				posterAdapter.setSelectedPoster(callback.getCurrentPoster());
			}
		}

		@Override
		public void onGroupClick(int position) {
			String groupId = groupIds.get(position);
			int posterIndex = indexOfGroup(groupId);
			// Offset 0 aligns the group's first poster with the strip's start, while the menu is
			// scrolled to the tapped entry.
			posterLayoutManager.scrollToPositionWithOffset(posterIndex, 0);
			binding.firstList.smoothScrollToPosition(position);
		}
	};

	private final CollagePosterAdapter.PosterCallback posterListener = new CollagePosterAdapter.PosterCallback() {
		@Override
		public void onPosterClick(CollectItem item, int index) {
			// Menu sync applies only to the master list, because index is a position in whichever
			// list the adapter shows.
			if (!isShowingCustomData()) {
				syncMenuToPoster(index);
			}
			if (callback != null) {
				callback.onPosterSelected(item);
			}
		}
	};

	private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		// Set when the user starts dragging and cleared on idle, so programmatic scrolls never
		// move the menu.
		boolean isDragging = false;

		@Override
		public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			if (isDragging) {
				if (isShowingCustomData()) {
					return;
				}
				int firstVisibleItemPosition = posterLayoutManager.findFirstCompletelyVisibleItemPosition();
				int lastVisibleItemPosition = posterLayoutManager.findLastCompletelyVisibleItemPosition();
				// Takes the middle fully visible poster, snapping to the first poster near the
				// start and to the last near the end. For example, with 20 posters and 15..19
				// visible, mid is 17, which is at least 17, so poster 19's group is used.
				int mid = (int) ((firstVisibleItemPosition + lastVisibleItemPosition) / 2f);
				int i = (mid <= 2) ? 0 : mid;
				int i1 = (i >= (posters.size() - 3)) ? (posters.size() - 1) : i;
				syncMenuToPoster(i1);
			}
		}

		@Override
		public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
				isDragging = true;
				return;
			}

			if (newState == RecyclerView.SCROLL_STATE_IDLE) {
				if (!isDragging && pendingScrollPosition >= 0) {
					clickPosterAt(pendingScrollPosition);
					pendingScrollPosition = -1;
				}
				isDragging = false;
			}
		}
	};

	public void setCallback(Listener callback) {
		this.callback = callback;
	}

	/**
	 * Clears the local copy first. A null or empty map returns before reaching the menu adapter,
	 * which keeps the names it already had.
	 */
	public void setGroupIdNameMap(Map<String, Localizable> map) {
		groupNameMap.clear();
		if (map == null || map.size() == 0) {
			return;
		}
		groupNameMap.putAll(map);
		menuAdapter.setGroupNameMap(map);
	}

	/**
	 * A null or empty list empties posters but returns before refreshMenu, so the menu and strip
	 * keep their previous content.
	 */
	public void setPosters(List<CollectItem> posters) {
		this.posters.clear();
		if (posters == null || posters.size() == 0) {
			return;
		}
		this.posters.addAll(posters);
		refreshMenu();
	}

	/**
	 * 显示海报并选择指定的海报
	 *
	 * @param currentPoster 选择的海报
	 */
	public void selectPoster(CollectItem currentPoster) {
		// 显示海报
		posterAdapter.setData(posters);
		// The menu is synced from the adapter's selectedIndex only after setSelectedPoster has
		// run.
		posterAdapter.setSelectedPoster(currentPoster);
		// 同步目录
		syncMenuToPoster(posterAdapter.selectedIndex);
		int posterIndex = posters.indexOf(currentPoster);
		// Index 0, and a poster missing from the list (-1), both skip the scroll.
		if (posterIndex > 0) {
			binding.secondList.smoothScrollToPosition(posterIndex);
		}
	}

	public interface Listener {
		void onClear();

		/**
		 * 选择某个海报
		 *
		 * @param currentPoster 选择的poster
		 */
		void onPosterSelected(CollectItem currentPoster);

		/**
		 * 当前提供的海报
		 *
		 * @return 海报
		 */
		CollectItem getCurrentPoster();
	}
}
