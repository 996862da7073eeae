/*
 * Paged job-search list. loadFirstPage replaces the rows with page 1 behind a progress dialog, and
 * each pull-up increments pageIndex so loadNextPage can append the next page. Both use buildUrl,
 * which reads pageIndex and the shared keyword when it is called, and both turn pull-up off when a
 * page brings fewer than 20 rows. jobs is the same list the adapter draws, so changing it and
 * calling notifyDataSetChanged updates the view. Row taps open the detail screen with the id, job
 * name and company name.
 */
package com.soldedor.fm086.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.soldedor.fm086.InformationActivity;
import com.soldedor.fm086.R;
import com.soldedor.fm086.RencaiqiuzhiActivity;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.beans.Rencaiqiuzhi;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 人才求职搜索结果：按 InformationActivity.keyword 搜索 /App/Job，
 * 收到 InformationActivity.techInfoAction 广播（类型1的搜索）后从第一页重新加载。
 */
@SuppressLint("InflateParams")
public class S_RencaiqiuzhiFragment extends Fragment {
	private PullToRefreshListView listView;
	private JobAdapter adapter;
	private TextView tipText;// 无结果时显示的关键字
	private LinearLayout tipLayout;
	/**
	 * One-based page number. It is reset to 1 on each new search and each view creation, and
	 * incremented before a next-page request is built.
	 */
	private int pageIndex = 1;
	/**
	 * The adapter holds this same list object, so clear and addAll here change what it draws.
	 */
	private List<Rencaiqiuzhi> jobs = new ArrayList<Rencaiqiuzhi>();
	/**
	 * Holds only the latest page, so its size tells whether that page was full.
	 */
	private List<Rencaiqiuzhi> newJobs = new ArrayList<Rencaiqiuzhi>();

	// 新的搜索：从第一页重新加载
	BroadcastReceiver searchReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reset before buildUrl, which reads pageIndex.
			pageIndex = 1;
			loadFirstPage(buildUrl());
		}
	};

	private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		// Left empty because the list is only ever set to pull from the end.
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// 上拉加载下一页
			pageIndex++;
			// pageIndex has already been advanced, so buildUrl asks for the following page.
			loadNextPage(buildUrl());
		}
	};

	/**
	 * 当前页、当前关键字的搜索地址，登录后带上 compid 和 rcode。
	 */
	private String buildUrl() {
		// The page size of 20 here matches the fewer-than-20 checks that end paging; example:
		// pageIndex 2 gives pageIndex=2&pageSize=20.
		String url = "https://www.lexicon.example/App/Job?pageIndex=" + pageIndex + "&pageSize=20";
		if (BaseApplication.loggedIn) {
			url += "&compid=" + BaseApplication.userId + "&rcode=" + BaseApplication.userRcode;
		}
		// The keyword is URL-encoded as UTF-8, so for example "a b" is sent as "a+b" and Chinese
		// characters become percent-escaped bytes.
		return url + "&srcVal=ANDROID&keyword=" + encodeParam(InformationActivity.keyword);
	}

	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported on Java, so in practice this fallback to the raw value is
			// not reached.
			return value;
		}
	}

	private void loadFirstPage(String url) {
		System.out.println(url);
		// Re-enables pull-up, which a short earlier page may have disabled.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage("正在加载...");
		dialog.setCancelable(true);
		dialog.show();

		new HttpUtils().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// Cleared first, so a new search replaces the old rows even when the reply is
				// empty or null.
				jobs.clear();
				if (response.result != null) {
					JSONObject responseObj = JSONObject.parseObject(response.result);
					// When totalCount is 0, data is not parsed at all and the list stays empty.
					if (responseObj.getIntValue("totalCount") > 0) {
						jobs.addAll(RencaiqiuzhiFragment.parseJobs(responseObj.getString("data")));
					}
				}
				// Setting the adapter again makes the list show from the top for the new results.
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				// A short page is taken as the last one. Example: 13 rows disables pull-up;
				// exactly 20 leaves it on, and the next pull may bring 0 rows.
				if (jobs.size() < 20) {
					listView.setMode(PullToRefreshBase.Mode.DISABLED);
				}
				if (jobs.size() > 0) {
					tipLayout.setVisibility(View.GONE);
				} else {
					// 没有搜索结果：提示关键字
					tipLayout.setVisibility(View.VISIBLE);
					tipText.setText(InformationActivity.keyword);
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// On failure the previous rows stay as they were.
				Toast.makeText(getActivity(), "请稍后再试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void loadNextPage(String url) {
		System.out.println(url);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		new HttpUtils().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				newJobs.clear();
				if (response.result != null) {
					JSONObject responseObj = JSONObject.parseObject(response.result);
					if (responseObj.getIntValue("totalCount") > 0) {
						newJobs.addAll(RencaiqiuzhiFragment.parseJobs(responseObj.getString("data")));
					}
				}
				jobs.addAll(newJobs);
				adapter.notifyDataSetChanged();
				// Ends the pull-up loading indicator so the user can pull again.
				listView.onRefreshComplete();
				if (newJobs.size() < 20) {
					listView.setMode(PullToRefreshBase.Mode.DISABLED);
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				Toast.makeText(getActivity(), "请稍后再试", Toast.LENGTH_SHORT).show();
				// 结束上拉加载状态，以便再次上拉
				listView.onRefreshComplete();
			}
		});
	}

	/**
	 * The top labels are set even though the list never pulls from the start.
	 */
	private void setRefreshLabels() {
		// 下拉
		ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");
		startLabels.setRefreshingLabel("正在载入...");
		startLabels.setReleaseLabel("放开刷新...");
		// 上拉
		ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...");
		endLabels.setRefreshingLabel("正在载入...");
		endLabels.setReleaseLabel("放开刷新...");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_informationlist, container, false);
		tipText = (TextView) view.findViewById(R.id.tishiText);
		tipLayout = (LinearLayout) view.findViewById(R.id.tishiLayout);
		listView = (PullToRefreshListView) view.findViewById(R.id.listView);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(refreshListener);
		adapter = new JobAdapter(jobs, getActivity());
		setRefreshLabels();
		// Registered on the activity here and unregistered in onDestroy; the two must stay paired.
		getActivity().registerReceiver(searchReceiver, new IntentFilter(InformationActivity.techInfoAction));

		pageIndex = 1;
		// 由 InformationActivity 的搜索按钮添加时加载第一页
		if (InformationActivity.fragmentChanged) {
			loadFirstPage(buildUrl());
			// Clearing the flag stops a recreated view from reloading the same search.
			InformationActivity.fragmentChanged = false;
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Example: tapping the first row gives position 1, which reads jobs.get(0).
				Intent intent = new Intent(getActivity(), RencaiqiuzhiActivity.class);
				// position 含下拉头部，故减一
				intent.putExtra("id", jobs.get(position - 1).getId() + "");
				intent.putExtra("JobName", jobs.get(position - 1).getJobName().trim());
				intent.putExtra("name", jobs.get(position - 1).getName().trim());
				startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void onDestroy() {
		// Unregisters from the same activity the receiver was registered on in onCreateView.
		getActivity().unregisterReceiver(searchReceiver);
		super.onDestroy();
	}

	/**
	 * Draws the list it was given, the fragment's jobs, so the fragment only needs to notify after
	 * changing it.
	 */
	class JobAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<Rencaiqiuzhi> jobs;

		public JobAdapter(List<Rencaiqiuzhi> jobs, Context context) {
			this.jobs = jobs;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return jobs.size();
		}

		@Override
		public Object getItem(int position) {
			return jobs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated once and reused, but their child views are looked up again on
			// every call.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.fragment_rencaizhaopin_item, null);
			}
			TextView nameView = (TextView) convertView.findViewById(R.id.CompanyMame);
			TextView jobNameView = (TextView) convertView.findViewById(R.id.Position);
			// The view with id Education shows addTime.
			TextView timeView = (TextView) convertView.findViewById(R.id.Education);
			nameView.setText(jobs.get(position).getName());
			jobNameView.setText(jobs.get(position).getJobName());
			timeView.setText(jobs.get(position).getAddTime());
			return convertView;
		}

	}
}
