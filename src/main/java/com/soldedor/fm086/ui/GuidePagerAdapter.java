/*
 * Pages a fixed list of guide views in a ViewPager, adding and removing each view directly in the
 * container. On the final page, clicking the start image records in shared preferences that the
 * first launch is done, then opens the home activity and finishes the current one. The state and
 * update hooks are empty, so nothing is saved or restored when the pager is recreated.
 */
package com.soldedor.fm086.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.soldedor.fm086.HomeActivity;
import com.soldedor.fm086.R;

import java.util.List;

public class GuidePagerAdapter extends PagerAdapter{
	private List<View> pageViews;
	private Activity activity;
	
	public GuidePagerAdapter(List<View> pageViews, Activity activity) {
		super();
		this.pageViews = pageViews;
		this.activity = activity;
	}

	/**
	 * Removes the view at the same list index that instantiateItem added, so the list must not
	 * change while the pager is showing it.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		 ((ViewPager) container).removeView(pageViews.get(position));
	}

	@Override
	public void finishUpdate(View container) {
		
	}

	@Override
	public int getCount() {
		if (pageViews != null) {
			return pageViews.size();
		}
		return 0;
	}

	/**
	 * Inserts the page at child index 0 instead of appending it. The returned view itself serves
	 * as the key that isViewFromObject compares against.
	 */
	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(pageViews.get(position), 0);
		
		// the last guide page carries the start button
		if (position == pageViews.size() - 1) {
			// Searches the whole container, so it finds iv_start in whichever attached page holds
			// it. Each time the last page is instantiated, a new listener replaces the earlier
			// one.
			ImageView startButton = (ImageView) container
					.findViewById(R.id.iv_start);
			startButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) { 
					// The flag is written before navigating, so it is already stored when the
					// activity finishes.
					markFirstLaunchDone();  
					startHomeActivity();
				}
				
			});
		}
		
		return pageViews.get(position);
	}
	
	private void startHomeActivity() {
		Intent intent = new Intent(activity, HomeActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}
	
	private void markFirstLaunchDone() {
		SharedPreferences preferences = activity.getSharedPreferences("first_pref",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("isFirstIn", false);
		// commit writes synchronously, so the flag is persisted before the home activity starts.
		editor.commit();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// An identity check is enough because instantiateItem returns the page view itself.
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {
		
	}
	
}
