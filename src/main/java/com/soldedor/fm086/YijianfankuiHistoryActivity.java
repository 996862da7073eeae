/*
 * Shows feedback history as two swipeable tabs, replied and unreplied, and puts each tab's count
 * in its title. onCreate only sends a POST asking for both counts. The layout and pager are built
 * only after a successful response, so nothing is shown until then, and a failure leaves the
 * screen empty apart from a toast. The "fankuisuccess" extra, or the counts themselves, decide
 * which tab opens first.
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
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.alibaba.fastjson.JSON;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.fragment.YijianfankuiHistoryFragment1;
import com.soldedor.fm086.fragment.YijianfankuiHistoryFragment2;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class YijianfankuiHistoryActivity extends FragmentActivity {
	private ViewPager pager;
	private TabPageIndicator indicator;
	private FragmentPagerAdapter adapter;
	/**
	 * Titles and fragments are matched by index: index 0 is the replied tab and index 1 is the
	 * unreplied tab.
	 */
	private List<String> titles = new ArrayList<String>();
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	private String unrepliedCount;
	private String repliedCount;
	private boolean fankuiSuccess;
	private TextView titleView;
	private ImageView backButton;

	/**
	 * Must run only after both counts are set, because the titles include them and the choice of
	 * tab compares them. Called from the success callback.
	 */
	private void initViews() {
		fankuiSuccess = getIntent().getBooleanExtra("fankuisuccess", false);
		titleView = (TextView) findViewById(R.id.title);
		backButton = (ImageView) findViewById(R.id.back_button);
		titleView.setText("意见反馈");
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		pager = (ViewPager) findViewById(R.id.pager);
		fragments.add(new YijianfankuiHistoryFragment1());
		fragments.add(new YijianfankuiHistoryFragment2());
		// A count of "3" gives the title "已回复(3)". If the response has no such key, the text
		// "null" is shown instead.
		titles.add("已回复(" + repliedCount + ")");
		titles.add("未回复(" + unrepliedCount + ")");
		adapter = new HistoryPagerAdapter(getSupportFragmentManager(), titles);
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
		// && binds tighter than ||, so the unreplied tab (index 1) opens after a fresh submission,
		// or when the replied count is "0" and the unreplied count is not. For example, F1 "0" and
		// F0 "2" opens tab 1, while F1 "0" and F0 "0" opens tab 0.
		if (fankuiSuccess
				|| repliedCount.equals("0") && repliedCount.equals("0")
				&& !unrepliedCount.equals("0")) {
			indicator.setCurrentItem(1);
		} else
			indicator.setCurrentItem(0);
	}

	/**
	 * Posts the user id, rcode and source tag. The typeArray "F0,F1" asks for both counts, which
	 * come back under those keys in "data".
	 */
	private void loadCounts() {
		RequestParams params = new RequestParams();
		params.addBodyParameter(
				"compid", "" + BaseApplication.userId);
        params.addBodyParameter("rcode", BaseApplication.userRcode);
        params.addBodyParameter("srcVal", "ANDROID");
        params.addBodyParameter("typeArray", "F0,F1");
        HttpUtils requester = new HttpUtils();
        requester.send(HttpRequest.HttpMethod.POST, "https://www.dictionary.example/App/GetNum", params,new com.lidroid.xutils.http.callback.RequestCallBack<String>() {

			@Override
			public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
				Toast.makeText(YijianfankuiHistoryActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String status = JSON.parseObject(responseInfo.result).getString(
						"status");
				if (status.equals("success")) {
					String data = JSON.parseObject(responseInfo.result).getString(
							"data");
					// F0 is read as the unreplied count and F1 as the replied count.
					unrepliedCount = JSON.parseObject(data)
							.getString("F0");
					repliedCount = JSON.parseObject(data).getString(
							"F1");
					// The content view is set here rather than in onCreate, so that initViews
					// finds its views.
					setContentView(R.layout.activity_kuochongciku_history);
				    initViews();
				} else {
					// On a failure status, the server's "Msg" text is shown as a toast.
					String msg = JSON.parseObject(responseInfo.result).getString("Msg");
					Toast.makeText(YijianfankuiHistoryActivity.this, msg,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadCounts();
	}

	/**
	 * Titles and pages are read by position from the activity's own lists.
	 */
	class HistoryPagerAdapter extends FragmentPagerAdapter {

		public HistoryPagerAdapter(FragmentManager fm, List<String> items) {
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
}
