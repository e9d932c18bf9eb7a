/*
 * Shows one list row per college from CollegeDataManager, and each row holds a ViewPager of
 * CollegeFragment pages, one for each of that college's tutorials. When a college has more than
 * one tutorial, its pages are repeated 25 times so the pager seems to loop, and a raw page index
 * is mapped back to a tutorial with modulo the tutorial count. Two maps are shared by binding,
 * refreshCurrentPage, startCurrentTutorial and scrollToCollege: pagerMap holds each row's pager
 * and pageIndexMap holds each row's last page. currentPosition marks the row whose shown fragment
 * may play video. startCurrentTutorial plays an animation, then after 2000 ms scrollToCollege
 * moves to the first unfinished tutorial.
 */
package com.welnolix.perfectme.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.welnolix.perfectme.activity.tutorial.CollegeActivity;
import com.welnolix.perfectme.bean.CollegeBean;
import com.welnolix.perfectme.data.CollegeDataManager;
import com.welnolix.perfectme.fragment.college.CollegeFragment;
import com.welnolix.perfectme.util.CountdownManager;
import app.util7.DensityUtil;
import com.welnolix.perfectme.util.ScreenUtil;
import com.weltetec.moledetect.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollegeAdapter extends RecyclerView.Adapter {
    /**
     * Page index that refreshCurrentPage moves the active pager to. It is reloaded from
     * pageIndexMap only when currentPosition has changed since the previous call.
     */
    public int selectedPage = 0;
    /**
     * Pager of each row, keyed by adapter position. It is filled in onCreateViewHolder, which gets
     * the position as its view type.
     */
    public Map<Integer, ViewPager> pagerMap;
    /**
     * Last selected page of each row. The value is the raw index into the repeated fragment list,
     * not the tutorial index.
     */
    public Map<Integer, Integer> pageIndexMap;
    /**
     * Value of currentPosition at the previous refreshCurrentPage call, used to tell when the
     * active row changed.
     */
    public int lastPosition;
    private CollegeActivity activity;

    private CollegeItemClickListener clickListener;

    /**
     * Incremented on every bind to give each pager a new view id. FragmentPagerAdapter names its
     * fragments by the container id, so pagers sharing an id would look up each other's fragments.
     */
    private int viewIdCounter = 0;

    /**
     * Row treated as active. Only the shown fragment of this row is set up to play video.
     */
    public int currentPosition = 0;

    //count the number of passes when none of the
    //tutorials in the whole list are able to perform
    private int skipCount = 0;

    public List<CollegeBean> colleges;

    public CollegeAdapter(CollegeActivity activity, CollegeItemClickListener clickListener) {
        pagerMap = new HashMap<>();
        pageIndexMap = new HashMap<>();
        lastPosition = 0;

        this.activity = activity;
        this.clickListener = clickListener;

        // The list is fetched once here; getItemCount and every position lookup read this same
        // list.
        colleges = CollegeDataManager.getInstance().getColleges();
    }

    @Override
    public int getItemCount() {
        return colleges.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type. That way onCreateViewHolder learns the row index,
        // builds the right number of indicator dots and registers the pager under that index, and
        // holders are never reused for another row.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Holder viewHolder = (Holder) holder;
        CollegeBean college = colleges.get(position);

        // Builds a new fragment list and pager adapter on every bind, so fragments from an earlier
        // bind are not reused.
        viewHolder.pager.setAdapter(new MyAdapter(activity.getSupportFragmentManager(), createFragments(colleges.get(position).getItemBeanList())));
        // A fresh id is required before the new FragmentPagerAdapter attaches its fragments.
        viewHolder.pager.setId(++viewIdCounter);
        //重置indicator
        updateIndicators(viewHolder.indicatorLayout, 0);

        //首次绑定时设置初始页码
        if (!pageIndexMap.containsKey(position)) {
            // The first page is set from the middle of the repeated list so the user can swipe
            // both ways. For example, 3 tutorials give 75 pages, and start page 30 shows tutorial
            // 30 % 3 = 0, with 30 pages to the left and 44 to the right. A single tutorial starts
            // at 0.
            int tutorialCount = colleges.get(position).getItemBeanList().size();
            pageIndexMap.put(position, tutorialCount > 1 ? tutorialCount * 10 : 0);
        }
        //滑动到记录的页码
        viewHolder.pager.setCurrentItem(pageIndexMap.get(position));

        viewHolder.descView.setText(activity.getString(college.getDes()));
        viewHolder.titleView.setText(activity.getString(college.getTitle()));
        viewHolder.progressBar.setProgress(CollegeDataManager.getInstance().getCompletionPercent(position));
        viewHolder.countView.setText(CollegeDataManager.getInstance().getProgressText(position));

        // Registered on each bind. It reads this row's pager through pagerMap by the bound
        // position rather than through the holder.
        viewHolder.pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position1, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position1) {
                List<CollegeFragment> fragments = ((MyAdapter) pagerMap.get(position).getAdapter()).fragments;

                //所有fragemnt恢复初始状态
                int idx = 0;
                for (CollegeFragment fragment : fragments) {
                    fragment.stopVideo(); //将gif停止播放 或者将视频暂停播放
                    fragment.refreshTutorialState(); //暂停演示动画
                    // position1 is a raw page index, so this compares against the index in the
                    // repeated list, not the tutorial index. Only the active row resumes playback.
                    if (position == currentPosition && position1 == idx) { //当前选中的fragment,将会继续播放视频
                        fragment.setupVideoPlayer();
                        fragment.onVisibilityChanged(true); //用于重新播放视频
                    }
                    idx++;
                }
                // Maps the raw page to its dot. For example, page 31 with 3 tutorials lights dot
                // 1.
                updateIndicators(viewHolder.indicatorLayout, position1 % CollegeDataManager.getInstance().getColleges().get(position).getItemBeanList().size());

                // Recording the raw page lets a rebind and startCurrentTutorial return to the same
                // page.
                pageIndexMap.put(position, position1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        ((LinearLayout) viewHolder.actionArea).setOnClickListener(v -> {
            // Reports the tutorial under the current page. For example, page 32 with 3 tutorials
            // gives item 2.
            clickListener.onItemClick(colleges.get(position).getItemBeanList().get(viewHolder.pager.getCurrentItem() % colleges.get(position).getItemBeanList().size()));
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the root's XML layout params are not applied. Sizes are
        // set in code below.
        View itemLayout = LayoutInflater.from(activity).inflate(R.layout.item_college, null);

        // The pager spans the screen width less 40 dp, its media area keeps a 544:432 ratio, and
        // 150 dp is added below it. For example, a 1080 px screen at density 3 gives width 960,
        // media height 960 * 432 / 544 = 762 and height 762 + 450 = 1212.
        int width = ScreenUtil.getScreenWidth() - DensityUtil.dp2px(20.0F * 2);//宽度固定，高度占比
        int mediaHeight = (int) (width * 432 / 544.0f);
        int height = mediaHeight + DensityUtil.dp2px(150.0f);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);

        ViewPager pager = itemLayout.findViewById(R.id.viewPager);
        pager.setLayoutParams(layoutParams);
        pager.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Places the dots 16 dp above the bottom edge of the media area.
        layoutParams1.topMargin = mediaHeight - DensityUtil.dp2px(16.0f);
        LinearLayout indicatorLayout = itemLayout.findViewById(R.id.indicatorLayout);

        //每个教程对应一个指示点
        for (int i = 0; i < CollegeDataManager.getInstance().getColleges().get(viewType).getItemBeanList().size(); i++) {
            // One dot per tutorial, not per repeated page. updateIndicators selects among these
            // dots by tutorial index.
            final ImageView indicator = new ImageView(parent.getContext());
            indicator.setImageResource(R.drawable.bg_college_select);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams pagerItempParams = new LinearLayout.LayoutParams(lp);
            pagerItempParams.rightMargin = pagerItempParams.leftMargin = DensityUtil.dp2px(13.0f / 2.0f);
            indicatorLayout.addView(indicator, pagerItempParams);
        }
        indicatorLayout.setLayoutParams(layoutParams1);

        Holder holder = new Holder(itemLayout);
        //记录该位置的ViewPager
        pagerMap.put(viewType, pager);
        return holder;
    }

    /**
     * Moves the active row's pager to selectedPage, wrapped into range, and sets up its video.
     * Then it tells every fragment in every pager whether it is the visible one. Any exception
     * ends the pass without a report.
     */
    public void refreshCurrentPage() {
        if (!pageIndexMap.containsKey(currentPosition)) {
            pageIndexMap.put(currentPosition, 0);
        }

        if (lastPosition != currentPosition) {
            // When the active row is unchanged, selectedPage keeps whatever value it already
            // holds, including one set from outside through the public field.
            selectedPage = pageIndexMap.get(currentPosition);
        }
        lastPosition = currentPosition;

        try {
            for (Integer pos : pagerMap.keySet()) {
                //滑动到目标页
                if (pos == currentPosition) {
                    int count = pagerMap.get(pos).getAdapter().getCount();
                    int indexTemp = selectedPage;
                    // An index past the page count wraps around, including with a single page.
                    if (selectedPage >= count && count > 0) {
                        // For example, selectedPage 80 on a 75-page pager becomes 5. With 1 page,
                        // any index becomes 0.
                        indexTemp = selectedPage % count;
                    }
                    pageIndexMap.put(currentPosition, indexTemp);
                    CollegeFragment fragment = ((MyAdapter) pagerMap.get(pos).getAdapter()).fragments.get(indexTemp);
                    pagerMap.get(pos).setCurrentItem(indexTemp);
                    fragment.setupVideoPlayer();
                }

                //其余fragemnt恢复初始状态
                List<CollegeFragment> fragments = ((MyAdapter) pagerMap.get(pos).getAdapter()).fragments;
                for (int i = 0; i < fragments.size(); i++) {
                    // Only the current page of the active row gets true; every other fragment in
                    // all pagers gets false.
                    fragments.get(i).onVisibilityChanged(pos == currentPosition && pagerMap.get(pos).getCurrentItem() == i);
                }
            }
        } catch (Exception e) {

        }
    }

    private void updateIndicators(LinearLayout indicatorLayout, int index) {
        // An index outside the dot range leaves all dots as they were.
        if (index >= indicatorLayout.getChildCount()) return;
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            indicatorLayout.getChildAt(i).setSelected(i == index);
        }
    }

    /**
     * 创建fragment，添加tutorial
     */
    private List<CollegeFragment> createFragments(List<CollegeBean.ItemBean> itemList) {
        // With more than one item, the items are added 25 times in order. For example, 3 items
        // give 75 fragments ordered 0,1,2,0,1,2…, so page p shows item p % 3. A single item gives
        // one fragment, and an empty list gives none.
        List<CollegeFragment> fragments = new ArrayList<>();
        for (int j = 0; j < (itemList.size() > 1 ? 25 : 1); j++) {
            for (CollegeBean.ItemBean item : itemList) {
                CollegeFragment fragment = new CollegeFragment();
                fragment.setItem(item);
                fragments.add(fragment);
            }
        }

        return fragments;
    }

    /**
     * If the tutorial under the active row's page is unfinished, this only rebinds row 0 and
     * returns. Otherwise it plays the fragment's animation, starts a 2000 ms countdown that
     * scrolls to the next unfinished tutorial, and stops the video on each row's recorded page.
     * Exceptions are swallowed.
     */
    public void startCurrentTutorial() {
        try {
            List<CollegeBean.ItemBean> itemBeanList = CollegeDataManager.getInstance().getColleges().get(currentPosition).getItemBeanList();
            int pos = pageIndexMap.get(currentPosition) % itemBeanList.size();
            //如果未完成 直接刷新到第一个教程
            if (!CollegeDataManager.getInstance().isTutorialDone(itemBeanList.get(pos).getTutorialType())) {
                notifyItemChanged(0);
                return;
            }

            //添加开始效果
            int curPosition = currentPosition;
            ((MyAdapter) pagerMap.get(currentPosition).getAdapter()).fragments.get(pageIndexMap.get(currentPosition)).playTutorialAnimation();

            CountdownManager.getInstance().startCountdown(2000, 2000, new CountdownManager.TickListener() {
                @Override
                public void onFinish() {
                    if (curPosition == currentPosition) {
                        skipCount = 0; //重置 skipcount
                        scrollToCollege(currentPosition);
                    }
                }

                @Override
                public void onTick(long millisUntilFinished) {
                }
            });
            //停止effect效果
            for (Integer pos1 : pagerMap.keySet()) {
                List<CollegeFragment> fragments = ((MyAdapter) pagerMap.get(pos1).getAdapter()).fragments;
                // The recorded page may lie beyond a row's fragment list, so it is checked before
                // indexing.
                if (fragments != null && fragments.size() > pageIndexMap.get(pos1)) {
                    fragments.get(pageIndexMap.get(pos1)).stopVideo(); //停止播放gif
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Finds the first unfinished tutorial in the row. If there is none, it tries the next row,
     * wrapping around, with skipCount limiting the attempts to the number of colleges. For
     * example, with 4 rows all finished, starting at row 2 it tries rows 3, 0, 1 and 2, then goes
     * on with pos -1 at row 2.
     */
    private void scrollToCollege(int position) {
        int pos = -1;
        for (int i = 0; i < CollegeDataManager.getInstance().getColleges().get(position).getItemBeanList().size(); i++) {
            String tutorialType = CollegeDataManager.getInstance().getColleges().get(position).getItemBeanList().get(i).getTutorialType();
            if (!CollegeDataManager.getInstance().isTutorialDone(tutorialType)) {
                pos = i;
                break;
            }
        }

        if (pos < 0 && skipCount < CollegeDataManager.getInstance().getColleges().size()) {
            skipCount++;
            scrollToCollege((position+1) % CollegeDataManager.getInstance().getColleges().size());
            return;
        }

        if (position != currentPosition) {
            // The scroll offset is 85 dp plus the row index times (item height + 9 dp). For
            // example, row 2 is scrolled to 85 dp + 2 × (itemHeight + 9 dp).
            activity.mScrollView.scrollTo(0, DensityUtil.dp2px(85.0f) + (activity.itemHeight+DensityUtil.dp2px(9.0f)) * position);
            currentPosition = position;
        }

        // Picks the matching page in the second copy of the tutorials. For example, pos 1 with 3
        // tutorials gives page 1 + 6 = 7, and 7 % 3 = 1.
        int index = pos + CollegeDataManager.getInstance().getColleges().get(position).getItemBeanList().size() * 2;


        // Takes the RecyclerView child at index position as this row's view.
        View holderView = activity.mRvCollege.getChildAt(position);
        Holder viewHolder = (Holder) activity.mRvCollege.getChildViewHolder(holderView);
        // 滚动到当前列表中第一个没有完成的教程，从上往下开始判断
        viewHolder.pager.setCurrentItem(index);
    }

    /**
     * Receives the tutorial item shown on the tapped row's current page.
     */
    public interface CollegeItemClickListener {
        void onItemClick(CollegeBean.ItemBean itemBean);
    }

    /**
     * Holds the views of one college row. The pager and countdown views are public so other code
     * can reach them.
     */
    public class Holder extends RecyclerView.ViewHolder {
        private final TextView descView;
        private TextView titleView;
        public final ProgressBar progressBar;
        public final TextView countView;
        public LinearLayout actionArea;
        private LinearLayout indicatorLayout;
        public ViewPager pager;

        public Holder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            countView = itemView.findViewById(R.id.tv_count);
            descView = itemView.findViewById(R.id.tv_desc);
            indicatorLayout = itemView.findViewById(R.id.indicatorLayout);
            pager = itemView.findViewById(R.id.viewPager);
            actionArea = itemView.findViewById(R.id.action_area);
            progressBar = itemView.findViewById(R.id.pb_progress);
        }
    }

    /**
     * Serves fragments from the given list by index. The list is public, and the adapter reads it
     * directly to stop, refresh or start fragments.
     */
    public class MyAdapter extends FragmentPagerAdapter {

        public List<CollegeFragment> fragments;

        public MyAdapter(@NonNull FragmentManager fm, List<CollegeFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
