/*
 * Shows job entries from the Job endpoint in a pull-to-refresh list, twenty per page, and opens
 * RencaiqiuzhiActivity on tap. onCreateView creates the adapter over the shared jobs list and
 * loads page 1. Pulling up from the end increments pageIndex and appends the next page. Both
 * loaders edit jobs in place and call notifyDataSetChanged, because the adapter holds that exact
 * list. Paging stops once any page returns fewer than twenty items, which switches the list mode
 * to DISABLED. The logged-in flag decides whether compid and rcode are added to each query.
 */
package com.soldedor.fm086.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.soldedor.fm086.R;
import com.soldedor.fm086.RencaiqiuzhiActivity;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.beans.Rencaiqiuzhi;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import com.lidroid.xutils.HttpUtils;

/**
 * 人才求职
 */
@SuppressLint("InflateParams")
public class RencaiqiuzhiFragment extends Fragment {
	private PullToRefreshListView listView;

	private RencaiqiuzhiFragment.JobAdapter adapter;
	/**
	 * 1-based number of the last page requested. It is raised before each load-more request and
	 * lowered again if that request fails.
	 */
	private int pageIndex = 1;
	/**
	 * Backing list shared with the adapter. It is cleared and appended to but never reassigned,
	 * because the adapter would keep showing the old instance.
	 */
	private List<Rencaiqiuzhi> jobs = new ArrayList<Rencaiqiuzhi>();
	/**
	 * Size of page 1; a value below 20 means there are no further pages.
	 */
	private int firstPageCount;
	private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		// Only logs. The modes set in this class are PULL_FROM_END and DISABLED, so pulling from
		// the start is never enabled.
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// 下拉刷新
			System.out.println("aaaa");
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// 上拉加载
			System.out.println("bbbb");
			// Advanced before the URL is built. After page 1 it becomes 2; if that load fails,
			// loadNextPage sets it back to 1 so the next pull retries page 2.
			pageIndex++;
			// Only a logged-in session adds compid and rcode; otherwise the same page is requested
			// with just paging and srcVal.
			if(BaseApplication .loggedIn==true){
			String url = "https://www.lexicon.example/App/Job?pageIndex="+pageIndex+"&pageSize=20&compid="+BaseApplication.userId+"&rcode="+BaseApplication.userRcode +"&srcVal=ANDROID";
			loadNextPage(url);
			}
			else{
				String url = "https://www.lexicon.example/App/Job?pageIndex="+pageIndex+"&pageSize=20&srcVal=ANDROID";
				loadNextPage(url);
			}
		}
	};

	private void loadFirstPage(String url) {

		System.out.println(url);
		// Re-enables pull-up, since an earlier short result may have left the list DISABLED.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage("正在加载...");
		// The dialog can be cancelled, but the request keeps running and its callback still fills
		// the list.
		dialog.setCancelable(true);
		dialog.show();

		HttpUtils httpRequester = new HttpUtils();

		httpRequester.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				// Checked because a cancelled dialog is no longer showing.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				String info = response.result;
				if (info != null) {
					JSONObject responseObj = JSONObject.parseObject(info);
					int totalCount = responseObj.getIntValue("totalCount");
					// totalCount alone decides whether data is parsed; a count of 0 clears the
					// list even if data holds items.
					if (totalCount > 0) {
						String dataString = JSONObject.parseObject(
								response.result).getString("data");
						jobs.clear();
						jobs.addAll(parseJobs(dataString));
						firstPageCount = jobs.size();
						// The adapter is attached only in this branch, when page 1 has data.
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						// A full page of 20 leaves pull-up on; for example, 13 items turn it off,
						// because the server had no more.
						if (firstPageCount < 20) {
							listView.setMode(PullToRefreshBase.Mode.DISABLED);
						}
					} else {
						jobs.clear();
						firstPageCount = jobs.size();
						adapter.notifyDataSetChanged();
						if (firstPageCount < 20) {
							listView.setMode(PullToRefreshBase.Mode.DISABLED);
						}
					}
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				if (getActivity() == null) return;
				Toast.makeText(getActivity(), "请稍后再试", Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * Scratch list for the page just fetched; it is cleared each time, so only that page's items
	 * are appended to jobs.
	 */
	private List<Rencaiqiuzhi> newJobs = new ArrayList<Rencaiqiuzhi>();
	/**
	 * Size of the page just fetched, compared with 20 to decide whether more pages may follow.
	 */
	private int newPageCount;

	private void loadNextPage(String url) {
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		System.out.println(url);

		HttpUtils httpRequester = new HttpUtils();
		httpRequester.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				String info = response.result;
				if (info != null) {
					JSONObject responseObj = JSONObject.parseObject(info);
					int totalCount = responseObj.getIntValue("totalCount");
					if (totalCount > 0) {
						String dataString = JSONObject.parseObject(
								response.result).getString("data");
						newJobs.clear();
						newJobs.addAll(parseJobs(dataString));
						newPageCount = newJobs.size();
						// New rows appear because they are appended to the list the adapter
						// already holds.
						jobs.addAll(newJobs);
						adapter.notifyDataSetChanged();
						// Ends the pull-up animation so that another pull can start the next page.
						listView.onRefreshComplete();
						System.out.println(jobs.size());
						// With three full pages and a fourth of 7 items, jobs grows to 20, 40, 60
						// and 67, and the fourth load disables paging.
						if (newPageCount < 20) {
							listView.setMode(PullToRefreshBase.Mode.DISABLED);
						}
					} else {
						// An empty page adds nothing, and since its size is below 20, it ends
						// paging.
						newJobs.clear();
						newPageCount = newJobs.size();
						jobs.addAll(newJobs);
						adapter.notifyDataSetChanged();
						listView.onRefreshComplete();
						if (newPageCount < 20) {
							listView.setMode(PullToRefreshBase.Mode.DISABLED);
						}
					}
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				if (getActivity() == null) return;
				Toast
						.makeText(getActivity(), "请稍后再试", Toast.LENGTH_SHORT)
						.show();
				// 结束上拉加载状态，以便再次上拉
				listView.onRefreshComplete();
				pageIndex--; // 退回页码，再次上拉时重新加载本页
			}
		});
	}

	/**
	 * The two boolean flags pick which loading layouts a proxy applies to: the first call covers
	 * the start (header) layout and the second the end (footer) layout.
	 */
	private void setRefreshLabels() {
		// 下拉
		ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true,
				false);
		startLabels.setPullLabel("下拉刷新...");
		startLabels.setRefreshingLabel("正在载入...");
		startLabels.setReleaseLabel("放开刷新...");
		// 上拉
		ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false,
				true);
		endLabels.setPullLabel("上拉刷新...");
		endLabels.setRefreshingLabel("正在载入...");
		endLabels.setReleaseLabel("放开刷新...");
	}

	/**
	 * Parses the data text into beans in one pass, without the generic round-trip the correction
	 * fragments use.
	 */
	public static List<Rencaiqiuzhi> parseJobs(String jsonText) {
		return JSONArray.parseArray(jsonText, Rencaiqiuzhi.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_informationlist, container,false);
		listView = (PullToRefreshListView) view.findViewById(R.id.listView);
		// Starts with pull-up only; loadFirstPage may later disable it if page 1 is short.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(refreshListener);
		// Created before any request so both loaders can notify it; it is handed the fragment's
		// jobs list itself.
		adapter  = new RencaiqiuzhiFragment.JobAdapter(jobs, getActivity());
		// 设置上下拉刷新标签显示内容
		setRefreshLabels();

		// Reset so a recreated view starts from page 1 even when the field still holds a later
		// page number.
		pageIndex = 1;
		if(BaseApplication .loggedIn==true){
		String url = "https://www.lexicon.example/App/Job?pageIndex="+pageIndex+"&pageSize=20&compid="+BaseApplication.userId+"&rcode="+BaseApplication.userRcode +"&srcVal=ANDROID";
		loadFirstPage(url);
		}
		else{
			String url = "https://www.lexicon.example/App/Job?pageIndex="+pageIndex+"&pageSize=20&srcVal=ANDROID";
			loadFirstPage(url);
			System.out.println("2222");
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						RencaiqiuzhiActivity.class);
				// position 含下拉头部，故减一
				intent.putExtra("id", jobs.get(position - 1).getId() + "");
				// The job name and company name are trimmed before they are passed on, and the id
				// is sent as a string.
				intent.putExtra("JobName", jobs.get(position - 1).getJobName().trim());
				intent.putExtra("name", jobs.get(position - 1).getName().trim());
				startActivity(intent);
			}
		});
		return view;
	}

	class JobAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		/**
		 * The fragment's jobs list passed in by onCreateView, so every clear and addAll there
		 * changes the row count seen here.
		 */
		private List<Rencaiqiuzhi> jobs;

		public JobAdapter(List<Rencaiqiuzhi> jobs, Context context) {
			super();
			this.jobs = jobs;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			if (jobs == null) {
				return 0;
			}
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
			// Rows are reused when convertView is supplied; all three texts are set below, so
			// nothing from an earlier row remains.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.fragment_rencaizhaopin_item,
						null);
			}
			TextView nameView = (TextView) convertView
					.findViewById(R.id.CompanyMame);
			TextView jobNameView = (TextView) convertView
					.findViewById(R.id.Position);
			TextView timeView = (TextView) convertView
					.findViewById(R.id.Education);

			nameView.setText(jobs.get(position)
					.getName());
			jobNameView.setText(jobs.get(position)
					.getJobName());
			// The view with id Education receives the entry's add time.
			timeView.setText(jobs.get(position)
					.getAddTime());

			return convertView;
		}

	}
}
