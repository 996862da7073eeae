/*
 * Shows the user's help-request history in two tabs, unreplied and replied, whose titles carry
 * counts fetched from the server. onCreate only starts the count request behind a progress dialog.
 * The layout is set and initTabs runs inside the success callback, so every view lookup waits for
 * the counts. Extras from the caller then choose which tab opens first.
 */
package com.soldedor.fm086;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.fragment.WordHelpListFragment1;
import com.soldedor.fm086.fragment.WordHelpListFragment2;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

import com.lidroid.xutils.HttpUtils;

public class WordHelpListActivity extends FragmentActivity{
	private ViewPager pager;
	private FragmentPagerAdapter adapter;
	private TabPageIndicator indicator;
	private List<String> tabTitles = new ArrayList<String>();
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>(); 
	/**
	 * Filled from H0 and H1 in the count reply before initTabs reads them for the tab titles and
	 * the starting tab.
	 */
	private String unrepliedCount;
	private String repliedCount;
	private TextView  titleView;
	private ImageView backButton;
	private TextView bottomTextView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No content view is set yet; until the reply arrives the screen shows only the progress
		// dialog.
		loadCounts();
	}
	
	/**
	 * The constructor's list argument is not kept. getCount, getPageTitle and getItem read the
	 * activity's tabTitles and fragments, so those two lists must hold matching entries in the
	 * same order before the adapter is set.
	 */
	class TabPagerAdapter extends FragmentPagerAdapter {
		
		public TabPagerAdapter(FragmentManager fm, List<String> tabTitles) {
			super(fm);
		}

		@Override
		public int getCount() {
			return tabTitles.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles.get(position);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
	}
	
	/**
	 * Must run once, after setContentView and after both counts are known; each call appends two
	 * more fragments and two more titles.
	 */
	private void initTabs() {
		titleView = (TextView)findViewById(R.id.title);
		backButton = (ImageView)findViewById(R.id.back_button);
		bottomTextView=(TextView)findViewById(R.id.txtbottom);
		bottomTextView.setVisibility(View.VISIBLE);
		SpannableString spannableString=new SpannableString("您提交的生词已到生词互动区,点击进入");
		ForegroundColorSpan foregroundColorSpan=new ForegroundColorSpan(Color.RED);
		// The span runs from index length-2 to length, so only the last two characters are drawn
		// in red.
		spannableString.setSpan(foregroundColorSpan, spannableString.length()-2, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		bottomTextView.setText(spannableString);
		bottomTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(WordHelpListActivity.this,HuifuqiuzhuActivity.class));
				
			}
		});
		titleView.setText("求助历史");
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		pager = (ViewPager) findViewById(R.id.pager);
		// Fragment order matches title order: index 0 is WordHelpListFragment2 under the unreplied
		// title, and index 1 is WordHelpListFragment1 under the replied title. For example,
		// unrepliedCount "4" gives the title 未回复(4).
		fragments.add(new WordHelpListFragment2());
		fragments.add(new WordHelpListFragment1());
		tabTitles.add("未回复(" + unrepliedCount + ")");
		tabTitles.add("已回复(" +  repliedCount + ")");
 
		adapter = new TabPagerAdapter(getSupportFragmentManager(), tabTitles);
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
		// 选择初始页签：0 为未回复，1 为已回复
		if (getIntent().getBooleanExtra("istext", false)) {
			// Among the counters on the submit screen, only counter 3, which shows H0, maps to the
			// unreplied tab; counters 1 and 2 open the replied tab.
			if (getIntent().getIntExtra("text", 0) ==3) {
				indicator.setCurrentItem(0);
			}else {
				indicator.setCurrentItem(1);
			}
		} else if (getIntent().getBooleanExtra("success", false)||(repliedCount.equals("0")&&repliedCount.equals("0")&& !unrepliedCount.equals("0"))) {
			// Reached after a successful submission, or when nothing has been replied yet but
			// something is pending. For example, H0 "2" and H1 "0" open tab 0, while H0 "0" and H1
			// "0" fall through to tab 1.
			indicator.setCurrentItem(0);
		}else {
			indicator.setCurrentItem(1);
		}

	}
	private void loadCounts() {
		final ProgressDialog progressDialog=new ProgressDialog(this);
		progressDialog.setMessage("正在加载...");
		// Cancelable, so a back press hides the dialog while the request keeps running; both
		// callbacks dismiss it only if it is still showing.
		progressDialog.setCancelable(true);
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("compid", "" + BaseApplication.userId);
		params.addBodyParameter("rcode", BaseApplication.userRcode);
		params.addBodyParameter("srcVal", "ANDROID");
		params.addBodyParameter("typeArray", "H0,H1");
		new HttpUtils().send(HttpMethod.POST,
				"https://www.wordhelp.example/App/GetNum",
				params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(WordHelpListActivity.this, "加载失败...",
								Toast.LENGTH_SHORT).show();
						if (progressDialog!=null&&progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						System.out.println("@@@@@@@@@@" + error);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (progressDialog!=null&&progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						System.out.println("@@@@@@@@@@@@" + responseInfo.result);
						// The body is parsed separately for status, data and Msg, and data is a
						// nested JSON string that is parsed again for each key.
						final String status = JSON.parseObject(responseInfo.result)
								.getString("status");
						if (status.equals("success")) {
							String data = JSON.parseObject(responseInfo.result).getString(
									"data");
							unrepliedCount = JSON.parseObject(data).getString(
									"H0");
							repliedCount = JSON.parseObject(data).getString(
									"H1");
							// The layout is set here rather than in onCreate, so initTabs finds
							// its views only once the counts exist. On a status other than
							// success, only the server's Msg is shown and no layout is set.
							setContentView(R.layout.activity_kuochongciku_history);
							initTabs();
						} else {

							Toast.makeText(WordHelpListActivity.this,
									JSON.parseObject(responseInfo.result)
											.getString("Msg"),
									Toast.LENGTH_SHORT).show();
						}
					}
				}
		);
	}
}
