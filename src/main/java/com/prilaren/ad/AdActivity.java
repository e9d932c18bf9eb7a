/*
 * Shows ad images in a swipeable pager with a dot for each page and a close button. Each onResume
 * refills ads without duplicates, then builds a dot and a page for each ad before the first one
 * with no drawable, and attaches the adapter and the page listener. Both read the shared pageViews
 * list. With more than three pages, the adapter reports a huge count and maps positions by modulo,
 * so swiping never ends. Tapping a page opens the market details page named by that ad.
 */
package com.prilaren.ad;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ad.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ViewIds;

import com.prilaren.ad.model.ImageItem;
import com.welnolix.perfectme.view.MyImageView;

import java.util.ArrayList;
import java.util.List;

public class AdActivity extends Activity {

	private ViewGroup indicatorContainer;
	private ViewPager viewPager;
	/**
	 * One inflated page per shown ad; index i matches ads i and indicators i.
	 */
	private List<ViewGroup> pageViews;
	private List<ImageItem> ads;
	private List<ImageView> indicators;
	
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(LayoutIds.ad_activity);
        // Created once here so that onResume can clear and refill it on every resume.
        ads = new ArrayList<ImageItem>();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	indicatorContainer = (ViewGroup) findViewById(ViewIds.image_tips);
    	viewPager = (ViewPager) findViewById(ViewIds.viewPager);
    	List<ImageItem> images = new ArrayList<>();
		
    	// Keep each item only once
    	ads.clear();
    	for (ImageItem image : images) {
    		// Each candidate is compared with equals against the items kept so far; the first
    		// occurrence wins and order is kept.
    		boolean exists = false;
    		for (ImageItem currentImage : ads) {
    			if (currentImage.equals(image)) {
    				exists = true;
    				break;
    			}
    		}
    		
    		if (!exists) {
    			ads.add(image);
    		}
		}
    	
    	setupIndicators();
    	setupPages();
    	
    	// The adapter and the listener both read pageViews, so setupPages must run before this.
    	viewPager.setAdapter(new AdPagerAdapter());
		viewPager.setOnPageChangeListener(new PageChangeListener());
		
		findViewById(ViewIds.close_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The close button behaves like the back key.
				onBackPressed();
			}

		});
    }
    
    /**
     * Returns the index of the first ad without a drawable, or the list size if all have one; for
     * drawables [a, b, null, c] it returns 2, so only a and b get pages and dots.
     */
    private int firstEmptyIndex() {
    	for (int i = 0; i < ads.size(); i++) {
    		ImageItem item = ads.get(i);
    		if (item.getDrawable() == null) {
    			return i;
    		}
    	}
    	
    	return ads.size();
    }

    private void setupPages() {
    	pageViews = new ArrayList<ViewGroup>();
    	
    	LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
    	for (int i = 0; i < firstEmptyIndex(); i++) {
    		ViewGroup wrapper = (ViewGroup) inflater.inflate(LayoutIds.ad_page_view, null);
    		
    		((MyImageView)wrapper.findViewById(ViewIds.ad_backgroud)).setImageDrawable(ads.get(i).getDrawable());
    		pageViews.add(wrapper);
    	}
    	
		if (isLoopEnabled()) {
            // Starts far into the huge range so the user can also swipe backward; with 5 pages the
            // item is 500, and 500 % 5 = 0 shows the first ad.
            viewPager.setCurrentItem(pageViews.size() * 100);
        }
        else {
        	viewPager.setCurrentItem(0);
        }
    }

    private void setupIndicators() {
    	indicatorContainer.removeAllViews();
    	indicators = new ArrayList<ImageView>();
    	
		for (int i = 0; i < firstEmptyIndex(); i++) {
			ImageView dot = new ImageView(this);
			// Dot size in raw pixels.
			dot.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
			indicators.add(dot);
			
			// The first dot starts focused, matching the start page, whose index works out to 0.
			if (i == 0) {
				dot.setBackgroundResource(DrawableIds.page_indicator_focused);
			}
			else {
				dot.setBackgroundResource(DrawableIds.page_indicator_unfocused);
			}
			
			indicatorContainer.addView(dot);
		}
	}

    // More than three pages scroll endlessly
    private boolean isLoopEnabled() {
        return pageViews.size() > 3;
    }
    
    /**
     * Builds a market details URI from the package id; FLAG_ACTIVITY_NEW_TASK is needed because
     * the application context, not this activity, starts it.
     */
    private void openMarketLink(String value) 
    {
		String packageName = "market://details?id=" ;  
		Uri uri = Uri.parse(packageName + value);
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getApplicationContext().startActivity(i);
	}
    
    class PageChangeListener implements ViewPager.OnPageChangeListener {

    	private void updateIndicators(int newCursor) {
        	for (int i = 0; i < indicators.size(); i++) {
        		if (i == newCursor) {
        			indicators.get(i).setBackgroundResource(DrawableIds.page_indicator_focused);
        		}
        		else {
        			indicators.get(i).setBackgroundResource(DrawableIds.page_indicator_unfocused);
        		}
        	}
        }

		@Override
		public void onPageScrollStateChanged(int state) {	
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {	
		}

		@Override
		public void onPageSelected(int position) {
			// Maps the pager position back to a dot; with 5 pages, position 503 focuses dot 3.
			updateIndicators(position % pageViews.size());
		}
    	
    }
    
    class AdPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            if (isLoopEnabled()) {
                // A count this large lets the user keep swiping in either direction.
                return Integer.MAX_VALUE;
            }
            else {
            	return pageViews.size();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            System.out.println("instantiateItem");
            // The modulo reuses one view per ad for every position that maps to it; with 5 pages,
            // positions 2, 7 and 502 all get page 2.
            final int index = position % pageViews.size();
            final View view = pageViews.get(index);
            
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("urlclick","urlclick");
                    // The ad's name is used as the package id; a null or empty name means the tap
                    // does nothing.
                    String marketLink = ads.get(index).getName();

                    if (marketLink != null && !marketLink.equals("")) {
                        openMarketLink(marketLink);
                    }

                }
            });
            
            container.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the shared view for that index and ignores the object passed in.
            container.removeView(pageViews.get(position % pageViews.size()));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are their own keys, because instantiateItem returns the view itself.
            return view == object;
        }
        
    }
}
