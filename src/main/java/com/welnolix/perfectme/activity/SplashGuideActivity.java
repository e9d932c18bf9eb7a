/*
 * A three-page onboarding pager whose layout is inflated from a ViewStub only when the window
 * first gains focus. inflateAndBind registers with EventBus, inflates the stub and binds views,
 * then sets up the pager, its adapter and the dot indicators, so the bound fields are unusable
 * before that. selectPage keeps the pager position, the enter button label and the selected dot in
 * step. The enter button advances one page, and on the last page it opens MainActivity.
 * SplashEvent messages turn pager swiping on or off.
 */
package com.welnolix.perfectme.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnolix.perfectme.event.SplashEvent;
import com.welnolix.perfectme.fragment.splash.BaseSplashFragment;
import com.welnolix.perfectme.fragment.splash.StepOneFragment;
import com.welnolix.perfectme.fragment.splash.StepThreeFragment;
import com.welnolix.perfectme.fragment.splash.StepTwoFragment;
import com.welnolix.perfectme.view.MyViewPager;
import com.weltetec.moledetect.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SplashGuideActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

    @BindView(R.id.viewPager)
    MyViewPager viewPager;
    @BindView(R.id.ll_point)
    LinearLayout mLlPoint;
    @BindView(R.id.tv_enter)
    TextView mTvEnter;

    /**
     * Static per-page state, one entry for each of the three steps, reset in setupViews.
     */
    public static float[] pageOffsets = {-1.0F, -1.0F, -1.0F};
    public static boolean[] pageVisited = {false, false, false};
    private boolean fromIntent;

    /**
     * Fragment instances created with the activity; the adapter returns them by position.
     */
    private List<BaseSplashFragment> steps = Arrays.asList(
            new StepOneFragment(),
            new StepTwoFragment(),
            new StepThreeFragment()
    );
    private List<ImageView> pointViews;
    /**
     * Guards inflateAndBind so later focus changes do not inflate or register again.
     */
    private boolean inflated;

    private void setupViews() {
        fromIntent = getIntent().getBooleanExtra("intent_data", false);
        // Resets the static arrays so a new guide starts with no stored offsets or visits.
        pageOffsets = new float[]{-1, -1, -1};
        pageVisited = new boolean[]{false, false, false};
        viewPager.setOnPageChangeListener(this);
        viewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
        viewPager.setCurrentItem(0);
        pointViews = new ArrayList<>();
        // The i-th child of the dot layout is the indicator for step i.
        for (int i = 0; i < steps.size(); i++) {
            pointViews.add((ImageView) mLlPoint.getChildAt(i));
        }
        selectPage(0);
    }

    private void inflateAndBind() {
        // Registered before inflation and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        inflated = true;
        ViewStub stub = findViewById(R.id.vs_splash);
        stub.inflate();
        // Binding must follow inflation, since the pager, dots and button live in the inflated
        // layout.
        ButterKnife.bind(this);
        setupViews();
    }

    @OnClick(R.id.iv_back)
    public void clickBack() {
        // When opened with intent_data it only closes; otherwise it opens MainActivity first.
        if (fromIntent) {
            finish();
        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @OnClick(R.id.tv_enter)
    public void clickEnter() {
        int pos = viewPager.getCurrentItem();
        // Index 2 is the last of the three steps.
        if (pos == 2) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        pos++;
        selectPage(pos);
    }

    @Subscribe
    public void moveEvent(SplashEvent event) {
        // Swiping follows the event's moving flag.
        viewPager.swipeEnabled = event.isMoving();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_guide);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Swipes go through selectPage too, so the label and dots match the page.
        selectPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return steps.get(position);
        }

        @Override
        public int getCount() {
            return steps.size();
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (!inflated) {
                inflateAndBind();
            }
        }
    }

    public void selectPage(int pos) {
        // The last page shows the start label and the other pages show the next-step label.
        mTvEnter.setText(getString(pos == 2 ? R.string.start_now : R.string.next_step));
        viewPager.setCurrentItem(pos);
        for (int i = 0; i < pointViews.size(); i++) {
            pointViews.get(i).setSelected(pos == i);
        }
    }
}
