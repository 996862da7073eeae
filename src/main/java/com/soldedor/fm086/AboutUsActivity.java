/*
 * Shows two fixed fragments in a swipeable ViewPager with a tab indicator above it, under a title
 * bar whose back button closes the screen. onCreate fills the titles and fragments lists in
 * matching order before building the adapter. The inner adapter reads both lists straight from the
 * enclosing activity, so they act as shared state between them.
 */
package com.soldedor.fm086;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldedor.fm086.fragment.AboutUsFragment1;
import com.soldedor.fm086.fragment.AboutUsFragment2;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class AboutUsActivity extends FragmentActivity {

	/**
	 * Tab titles, matched index for index with fragments. Its size alone decides the page count.
	 */
	private List<String> titles;
	
	private ArrayList<Fragment> fragments;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		titles = new ArrayList<String>();
		fragments = new ArrayList<Fragment>();
		AboutUsFragment1 f1 = new AboutUsFragment1();
		AboutUsFragment2 f2 = new AboutUsFragment2();
		// Both lists must be filled in the same order: position 0 pairs f1 with the first title,
		// and position 1 pairs f2 with the second.
		fragments.add(f1);
		fragments.add(f2);
		titles.add("资讯门户");
		titles.add("耐材词典");
		TextView titleView = (TextView) findViewById(R.id.title);
		
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		titleView.setText("关于我们");
		final AboutUsPagerAdapter adapter = new AboutUsPagerAdapter(getSupportFragmentManager(),
				titles);
		// A limit of 2 keeps both pages attached while swiping, so neither fragment is torn down
		// and rebuilt.
		pager.setOffscreenPageLimit(2);
		pager.setAdapter(adapter);
		// The indicator reads page titles from the pager's adapter, so it has to be bound after
		// setAdapter.
		indicator.setViewPager(pager);
		
		ImageView back = (ImageView) findViewById(R.id.back_button);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
	
	/**
	 * getCount and getPageTitle use the activity's titles field, while getItem uses fragments. If
	 * titles grows longer than fragments, getItem throws IndexOutOfBoundsException.
	 */
	class AboutUsPagerAdapter extends FragmentPagerAdapter {
		public AboutUsPagerAdapter(FragmentManager fm,
				List<String> titles) {
			super(fm);
		}

		@Override
		public int getCount() {
			return titles.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

	}

}
