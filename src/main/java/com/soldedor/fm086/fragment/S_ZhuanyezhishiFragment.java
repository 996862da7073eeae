/*
 * Shows a paged list of articles from the ArticleList endpoint with tp=6, searched by
 * InformationActivity.keyword, and opens ZhuanyezhishiActivity with the tapped item's id.
 * loadFirstPage fetches a first page of 20 in two cases: when the view is created with
 * InformationActivity.fragmentChanged set, or when a broadcast with
 * InformationActivity.professionalAction arrives. Each pull-up raises pageIndex and calls
 * loadMore, which appends to the same items list the adapter reads. Logged-in requests also carry
 * compid and rcode from BaseApplication. Pull-up stays enabled only while the last response
 * returned a full page of 20.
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

import com.lidroid.xutils.HttpUtils;
import com.alibaba.fastjson.JSON;
import com.soldedor.fm086.InformationActivity;
import com.soldedor.fm086.R;
import com.soldedor.fm086.ZhuanyezhishiActivity;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.beans.JishuCommon;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 专业知识
 */
@SuppressLint("InflateParams")
public class S_ZhuanyezhishiFragment extends Fragment {
	private PullToRefreshListView listView;
	private JishuAdapter adapter;
	private List<JishuCommon> items = new ArrayList<JishuCommon>();
	/**
	 * The page last requested, starting at 1. It is reset to 1 before every first-page load,
	 * raised before each pull-up request, and lowered again if that request fails.
	 */
	private int pageIndex = 1;
	/**
	 * Number of rows from the last first-page load, only compared with the page size of 20.
	 */
	private int dataCount;
	private TextView tishiText;
	private LinearLayout tishiLayout;
	/**
	 * Row count of the last appended page. A value below 20 means no further page: 35 results
	 * arrive as 20 then 15, and the 15 disables pull-up.
	 */
	private int moreCount;
	// 收到广播后重新加载第一页
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reset before the URL is built so the request asks for page 1 even after several
			// pull-ups.
			pageIndex = 1;
			if (BaseApplication.loggedIn) {
				loadFirstPage("https://www.termdict.example/App/ArticleList?tp=6&pageIndex=" + pageIndex
						+ "&pageSize=20&compid="+BaseApplication.userId+"&rcode="+BaseApplication.userRcode+"&srcVal=ANDROID&keyword=" + S_ZhuanlichaxunFragment.encodeParam(InformationActivity.keyword));
			} else {
				loadFirstPage("https://www.termdict.example/App/ArticleList?tp=6&pageIndex=" + pageIndex
						+ "&pageSize=20&srcVal=ANDROID&keyword=" + S_ZhuanlichaxunFragment.encodeParam(InformationActivity.keyword));
			}
		}
	};


	// 下拉/上拉
	private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			System.out.println("aaaa");
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			System.out.println("bbbb");
			// Raised before the URL is built, so the first pull-up after a first page asks for
			// pageIndex=2.
			pageIndex++;
			if (BaseApplication.loggedIn) {
				loadMore("https://www.termdict.example/App/ArticleList?tp=6&pageIndex=" + pageIndex
						+ "&pageSize=20&compid="+BaseApplication.userId+"&rcode="+BaseApplication.userRcode+"&srcVal=ANDROID&keyword="+ S_ZhuanlichaxunFragment.encodeParam(InformationActivity.keyword));
			}else {
				loadMore("https://www.termdict.example/App/ArticleList?tp=6&pageIndex=" + pageIndex
						+ "&pageSize=20&srcVal=ANDROID&keyword="+ S_ZhuanlichaxunFragment.encodeParam(InformationActivity.keyword));

			}
		}
	};

	/**
	 * 加载第一页
	 */
	private void loadFirstPage(String url) {
		// 设置上拉刷新
		System.out.println(url);
		// Re-enables pull-up that an earlier short page may have disabled; onSuccess may turn it
		// off again.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage("正在加载...");
		dialog.setCancelable(true);
		dialog.show();
		HttpUtils requester = new HttpUtils();
		requester.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				if (getActivity() == null) return;
				// The dialog is cancelable, so it is dismissed only if the user has not already
				// closed it.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(getActivity(), "请稍后再试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				if (null != response.result) {
					// The body is parsed once for totalCount and again for data. A missing
					// totalCount reads as 0 and takes the empty branch.
					int totalCount = JSON.parseObject(response.result).getIntValue("totalCount");
					if (totalCount > 0) {
						String str = JSON.parseObject(response.result).getString("data");
						// Replaces rather than appends, so results for a new keyword never mix
						// with the previous ones.
						items.clear();
						items.addAll(JishuxinxiFragment.parseList(str));
						dataCount = items.size();
						// The adapter is attached to the list only here, on a non-empty result. It
						// already wraps items, so notifying shows the new rows.
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						if (dataCount < 20) {
							// 设置不能上拉刷新
							listView.setMode(PullToRefreshBase.Mode.DISABLED);
						}
						tishiLayout.setVisibility(View.GONE);
						return;
					} else {
						// With no results the list is emptied and pull-up disabled. Control then
						// falls through to show the hint with the keyword.
						items.clear();
						dataCount = items.size();
						adapter.notifyDataSetChanged();
						if (dataCount < 20) {
							// 设置不能上拉刷新
							listView.setMode(PullToRefreshBase.Mode.DISABLED);
						}
					}
				}
				// Reached when the body is null or totalCount is 0, because the non-empty branch
				// returns before this.
				tishiLayout.setVisibility(View.VISIBLE);
				tishiText.setText(InformationActivity.keyword);
			}
		});
	}

	/**
	 * Reused buffer for one appended page. It is cleared before each parse so moreCount counts
	 * only the new rows.
	 */
	private List<JishuCommon> moreItems = new ArrayList<JishuCommon>();

	/**
	 * 每页20条，加载更多
	 */
	private void loadMore(String url) {
		System.out.println(url);

		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		HttpUtils requester = new HttpUtils();
		requester.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				if (getActivity() == null) return;
				Toast.makeText(getActivity(), "请稍后再试", Toast.LENGTH_SHORT).show();
				// 结束上拉加载状态，页码退回，以便再次上拉时重新请求这一页
				listView.onRefreshComplete();
				pageIndex--;
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				if (null != response.result) {
					int totalCount = JSON.parseObject(response.result).getIntValue("totalCount");
					if (totalCount > 0) {
						String str = JSON.parseObject(response.result).getString("data");
						moreItems.clear();
						moreItems.addAll(JishuxinxiFragment.parseList(str));
						moreCount = moreItems.size();
						// Appends to the shared items list, so rows already shown keep their
						// positions.
						items.addAll(moreItems);
						adapter.notifyDataSetChanged();
						// Ends the pull-up animation before a short page may switch the mode to
						// DISABLED.
						listView.onRefreshComplete();
						if (moreCount < 20) {
							// 设置不能上拉刷新
							listView.setMode(PullToRefreshBase.Mode.DISABLED);
						}
					}else {
						// A zero totalCount on a later page adds nothing, and with moreCount 0 it
						// disables pull-up.
						moreItems.clear();
						moreCount = moreItems.size();
						items.addAll(moreItems);
						adapter.notifyDataSetChanged();
						listView.onRefreshComplete();
						if (moreCount < 20) {
							// 设置不能上拉刷新
							listView.setMode(PullToRefreshBase.Mode.DISABLED);
						}
					}
				}
			}

		});
	}
	/**
	 * 上下拉刷新标志
	 */
	private void initRefreshLabels() {
		// The first proxy covers only the start (pull-down) loading layout; the second covers only
		// the end (pull-up) one.
		ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");
		startLabels.setRefreshingLabel("正在载入...");
		startLabels.setReleaseLabel("放开刷新...");

		ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...");
		endLabels.setRefreshingLabel("正在载入...");
		endLabels.setReleaseLabel("放开刷新...");
	}

	@Override
	public void onDestroy() {
		// Unregisters the receiver registered in onCreateView, so later broadcasts no longer reach
		// this fragment.
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_informationlist, container, false);
		tishiText = (TextView) view.findViewById(R.id.tishiText);
		tishiLayout = (LinearLayout) view.findViewById(R.id.tishiLayout);
		listView = (PullToRefreshListView) view.findViewById(R.id.listView);
		// 设置上拉刷新
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(refreshListener);
		// The adapter holds the same items list that loadFirstPage and loadMore change, so they
		// only need to notify it.
		adapter = new JishuAdapter(items, getActivity());
		initRefreshLabels();
		// Registered on every view creation so a later refresh broadcast reloads this list.
		IntentFilter filter = new IntentFilter(InformationActivity.professionalAction);
		getActivity().registerReceiver(receiver, filter);
		pageIndex = 1;
		// Loads only when InformationActivity.fragmentChanged is set, then clears the flag, so
		// recreating the view later does not fetch again; otherwise loading waits for the
		// broadcast.
		if (InformationActivity.fragmentChanged) {
			if (BaseApplication.loggedIn) {
				loadFirstPage("https://www.termdict.example/App/ArticleList?tp=6&pageIndex=" + pageIndex
						+ "&pageSize=20&compid="+BaseApplication.userId+"&rcode="+BaseApplication.userRcode+"&srcVal=ANDROID&keyword=" + S_ZhuanlichaxunFragment.encodeParam(InformationActivity.keyword));

			} else {
				loadFirstPage("https://www.termdict.example/App/ArticleList?tp=6&pageIndex=" + pageIndex
						+ "&pageSize=20&srcVal=ANDROID&keyword=" + S_ZhuanlichaxunFragment.encodeParam(InformationActivity.keyword));
			}
			InformationActivity.fragmentChanged = false;
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), ZhuanyezhishiActivity.class);
				// Subtracts 1 because the pull-to-refresh list counts a header row before the
				// first item, so the first article arrives as position 1.
				intent.putExtra("id", items.get(position - 1).getId());
				startActivity(intent);
			}
		});
		return view;
	}

	class JishuAdapter extends BaseAdapter {

		private List<JishuCommon> items;
		private LayoutInflater inflater;

		public JishuAdapter(List<JishuCommon> items, Context context) {
			this.items = items;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The fragment always passes its own non-null list, so the null check only guards
			// other callers.
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflated only when no recycled row is given; recycled rows are refilled with
				// this position's name and date below.
				convertView = inflater.inflate(R.layout.fragment_informationlist_item, null);
			}
			TextView title = (TextView) convertView.findViewById(R.id.title);
			TextView time = (TextView) convertView.findViewById(R.id.time);
			title.setText(items.get(position).getName());
			time.setText(items.get(position).getDate());
			return convertView;
		}

	}
}
