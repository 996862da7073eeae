/*
 * Shows the user's reply history in three tabs whose titles carry per-status counts. onCreate sets
 * no layout: it first requests the counts, and only the success callback sets the content view and
 * calls setupTabs, so the views and tabs exist only once the counts arrive, and a failure leaves
 * an empty screen behind a toast. setupTabs builds three fragments in a fixed order matching the
 * titles and picks the starting tab from the counts or the "huifusuccess" extra.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;

import com.alibaba.fastjson.JSON;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.fragment.WoyihuifuFragment1;
import com.soldedor.fm086.fragment.WoyihuifuFragment2;
import com.soldedor.fm086.fragment.WoyihuifuFragment3;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class WoyihuifuActivity extends FragmentActivity {

	private TabPageIndicator tabIndicator;
	private ViewPager viewPager;
	private HistoryPagerAdapter pagerAdapter;
	/**
	 * tabTitles and fragments are parallel lists indexed by tab position; getCount uses the size
	 * of tabTitles.
	 */
	private List<String> tabTitles = new ArrayList<String>();
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	private ImageView backButton;
	private TextView titleView;
	/**
	 * Kept as the strings received from the server, shown in the titles and compared with "0" as
	 * text.
	 */
	private String pendingCount, approvedCount, rejectedCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadReplyCounts();

	}

	private void setupTabs() {
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText("回复历史");
		backButton = (ImageView) findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		viewPager = (ViewPager) findViewById(R.id.pager);
		// Fragment order must match the title order below: approved, rejected, pending.
		fragments.add(new WoyihuifuFragment1());
		fragments.add(new WoyihuifuFragment2());
		fragments.add(new WoyihuifuFragment3());
		// The server keys are R0 approved, R1 pending and R2 rejected, so the tab order differs
		// from the key order.
		tabTitles.add("审核通过(" + approvedCount + ")");
		tabTitles.add("审核未通过(" + rejectedCount + ")");
		tabTitles.add("未审核(" + pendingCount + ")");
		pagerAdapter = new HistoryPagerAdapter(getSupportFragmentManager(),
				tabTitles);
		viewPager.setAdapter(pagerAdapter);
		tabIndicator.setViewPager(viewPager);
		// After a new reply open the unreviewed tab, otherwise the first tab with entries
		Intent intent = getIntent();
		boolean fromDialog = intent.getBooleanExtra("huifusuccess", false);
		if (!fromDialog) {
			// For example approved "0" and rejected "3" opens tab 1; approved "0", rejected "0"
			// and pending "2" opens tab 2; all "0" falls back to tab 0.
			if (!approvedCount.equals("0")) {
				tabIndicator.setCurrentItem(0);
			} else if (approvedCount.equals("0") && !rejectedCount.equals("0")) {
				tabIndicator.setCurrentItem(1);
			} else if (approvedCount.equals("0") && rejectedCount.equals("0")
					&& !pendingCount.equals("0")) {
				tabIndicator.setCurrentItem(2);
			} else {
				tabIndicator.setCurrentItem(0);
			}
		} else {
			tabIndicator.setCurrentItem(2);
		}

	}

	class HistoryPagerAdapter extends FragmentPagerAdapter {

		/**
		 * The tabTitles argument is not kept; getCount and getPageTitle read the activity's own
		 * field.
		 */
		public HistoryPagerAdapter(FragmentManager fm,
				List<String> tabTitles) {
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
			// Returns the instance created in setupTabs rather than building a new fragment on
			// each call.
			return fragments.get(position);
		}
	}

	/**
	 * Posts the session fields with typeArray "R0,R1,R2" to get the three counts in one request;
	 * the progress dialog is dismissed on both success and failure.
	 */
	private void loadReplyCounts() {
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在加载...");
		progressDialog.setCancelable(true);
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("compid", "" + BaseApplication.userId);
		params.addBodyParameter("rcode", BaseApplication.userRcode);
		params.addBodyParameter("srcVal", "ANDROID");
		params.addBodyParameter("typeArray", "R0,R1,R2");

		HttpUtils requester = new HttpUtils();
		requester.send(HttpRequest.HttpMethod.POST,
				"https://www.glossary.example/App/GetNum", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(WoyihuifuActivity.this, "加载失败...",
						Toast.LENGTH_SHORT).show();
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> result) {
				System.out.println(result.result);
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				try {
					String dataString = JSON.parseObject(result.result).getString(
							"data");
					approvedCount = JSON.parseObject(dataString).getString("R0");
					pendingCount = JSON.parseObject(dataString).getString("R1");
					rejectedCount = JSON.parseObject(dataString).getString("R2");
					// The layout must be set before setupTabs, which looks up its views by id in
					// it.
					setContentView(R.layout.activity_kuochongciku_history);
					setupTabs();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(WoyihuifuActivity.this, "数据异常",
							Toast.LENGTH_SHORT).show();
				}
			}

		});

	}
}
