/*
 * Shows an entry-statistics screen with three tabs for approved, rejected and pending entries,
 * each titled with its count. onCreate first shows a plain layout with a title and back button,
 * then loadCounts posts to the GetNum endpoint. On a success status it stores the three counts,
 * switches to the tabbed layout and calls initView. initView builds the pager from those counts
 * and picks the starting tab. The count fields are shared between the network callback and
 * initView, so initView must run only after they are set.
 */
package com.soldedor.fm086;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.fragment.CiTiaoTongJiFragment1;
import com.soldedor.fm086.fragment.CiTiaoTongJiFragment2;
import com.soldedor.fm086.fragment.CiTiaoTongJiFragment3;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

import com.lidroid.xutils.HttpUtils;

public class CiTiaoTongJiActivity extends FragmentActivity{
	private TabPageIndicator tabIndicator;
	private ViewPager viewPager;

	private FragmentPagerAdapter pagerAdapter;
	/**
	 * Tab labels in a fixed order: approved (0), rejected (1), pending (2). setCurrentItem indices
	 * below depend on this order.
	 */
	private List<String> titles = new ArrayList<String>();
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private ImageView backButton;
	private TextView titleView;
	/**
	 * Counts are kept as the strings the server returns, defaulting to "0". They are tested by
	 * string equality with "0", not parsed as numbers.
	 */
	private String passCount = "0";
	private String pendingCount = "0";
	private String failCount = "0";
	
	/**
	 * Reads the activity's own titles and fragments lists, not a copy. Both must be filled before
	 * the adapter is set on the pager, and their sizes must match.
	 */
	class TabAdapter extends FragmentPagerAdapter{

		public TabAdapter(FragmentManager fm, List<String> titles) {
			super(fm);
		}

		@Override
		public int getCount() {
			return titles.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
		
	}
	
	/**
	 * Looks up the indicator and pager in the tabbed layout, so it must run after that layout is
	 * set. It appends to the lists rather than replacing them.
	 */
	private void initView(){
		TextView textTitle = (TextView)findViewById(R.id.title);
		textTitle.setText("词条统计");
		tabIndicator = (TabPageIndicator)(findViewById(R.id.indicator));
		viewPager = (ViewPager)findViewById(R.id.pager);
		fragments.add(new CiTiaoTongJiFragment1());
		fragments.add(new CiTiaoTongJiFragment2());
		fragments.add(new CiTiaoTongJiFragment3());
		titles.add("审核通过(" + passCount + ")");
		titles.add("审核未通过(" + failCount + ")");
		titles.add("未审核(" + pendingCount + ")");
		pagerAdapter = new TabAdapter(getSupportFragmentManager(), titles);
		viewPager.setAdapter(pagerAdapter);
		tabIndicator.setViewPager(viewPager);
		Intent intent = getIntent();
		// Select the first tab that has entries, or the pending tab after a successful submit
		if (intent.getBooleanExtra("success", false)) {
			tabIndicator.setCurrentItem(2);
		} else {
			// Trace with approved "0", rejected "0", pending "5": the inner test is true, then all
			// three conditions hold, giving tab 2. With approved "0" and rejected "3", the inner
			// test is false, giving tab 1. With all three at "0", the result is tab 0.
			if (!passCount.equals("0")) {
				tabIndicator.setCurrentItem(0);
			} else {
				if (!passCount.equals("0")
						|| failCount.equals("0")) {
					if (passCount.equals("0")
							&& failCount.equals("0")
							&& !pendingCount.equals("0")) {
						tabIndicator.setCurrentItem(2);
					} else {
						tabIndicator.setCurrentItem(0);
					}
				} else {
					tabIndicator.setCurrentItem(1);
				}
			}
		}
		// setContentView replaced the view that onCreate bound, so the back button in the new
		// layout needs its own listener.
		findViewById(R.id.back_button).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Requests counts for types S0, S1 and S2 in one call. In the data object, S0 becomes the
	 * approved count, S1 the pending count and S2 the rejected count.
	 */
	private void loadCounts(){
		final ProgressDialog dialog = new ProgressDialog(CiTiaoTongJiActivity.this);
		dialog.setMessage("正在加载...");
		dialog.setCancelable(true);
		dialog.show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("compid", BaseApplication.userId + "");
		params.addBodyParameter("rcode", BaseApplication.userRcode);
		params.addBodyParameter("srcVal", "ANDROID");
		params.addBodyParameter("typeArray", "S0,S1,S2");
		HttpUtils request = new HttpUtils();
		request.send(HttpRequest.HttpMethod.POST, "https://www.wordbook.example/App/GetNum", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// On network failure the plain layout stays in place and no tabs are built.
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				Toast.makeText(CiTiaoTongJiActivity.this, "加载失败...", Toast.LENGTH_SHORT).show();			
				System.out.println("@@@@@@@@@@" + error);
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println("@@@@@@@@@@" + responseInfo.result);
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				// On a status other than success, the server's Msg is shown and the screen keeps
				// the plain layout.
				if(JSON.parseObject(responseInfo.result).getString("status").equals("success")){
					String countObject = JSON.parseObject(responseInfo.result).getString("data");					
					passCount = JSON.parseObject(countObject).getString("S0");	
					pendingCount = JSON.parseObject(countObject).getString("S1");
					failCount = JSON.parseObject(countObject).getString("S2");
					// The layout is swapped only after the counts arrive, so the tab titles
					// contain real numbers rather than the "0" defaults.
					setContentView(R.layout.activity_kuochongciku_history);
					initView();	
				}else{
					Toast.makeText(CiTiaoTongJiActivity.this, JSON.parseObject(responseInfo.result).getString("Msg"), Toast.LENGTH_SHORT).show();
					
				}			
			}
		});
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This first layout holds only the title and back button; loadCounts replaces it on
		// success.
		setContentView(R.layout.activity_ci_tiao_tong_ji);
		backButton = (ImageView)(findViewById(R.id.back_button));
		titleView=(TextView) findViewById(R.id.title);
		titleView.setText("词条统计");
		loadCounts();
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}	
}
