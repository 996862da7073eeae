/*
 * Lists articles from the ArticleList endpoint with tp=12 that match the keyword in
 * InformationActivity.keyword, in a pull-to-refresh list paged twenty at a time. When
 * BaseApplication.loggedIn is true, the request also carries compid and rcode. A first load starts
 * from onCreateView only when InformationActivity.fragmentChanged is set, or whenever a broadcast
 * for techStandardAction arrives; both reset pageIndex to 1 and call loadFirstPage. Pulling up
 * calls loadNextPage, which appends to the same items list the adapter reads. An empty first
 * result shows tipLayout with the searched keyword. The receiver is registered in onCreateView and
 * unregistered in onDestroy.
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

import com.alibaba.fastjson.JSON;
import com.soldedor.fm086.InformationActivity;
import com.soldedor.fm086.JishubiaozhunActivity;
import com.soldedor.fm086.R;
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

import com.lidroid.xutils.HttpUtils;

/**
 * Rows are inflated with a null parent in the adapter, which is what this lint suppression covers.
 */
@SuppressLint("InflateParams")
public class S_JishubiaozhunFragment extends Fragment {

	private PullToRefreshListView pullListView;
	private JishuAdapter adapter;

	private int pageIndex = 1;
	private int pageItemCount;

	private List<JishuCommon> items = new ArrayList<JishuCommon>();

	/**
	 * The hint views are shown only when a first load finds nothing.
	 */
	private TextView tipText;
	private LinearLayout tipLayout;
	/**
	 * Reruns the search with the current keyword each time the host broadcasts techStandardAction.
	 */
	BroadcastReceiver searchReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("广播搜索");
			// The page index is reset so a new search starts at page 1 instead of continuing the
			// old paging; loadFirstPage replaces items.
			pageIndex = 1;
			// The keyword goes through S_ZhuanlichaxunFragment.encodeParam before it is put into
			// the query string.
			if (BaseApplication.loggedIn == true) {
				loadFirstPage("https://www.portal.example/App/ArticleList?tp=12" + "&pageIndex=" + pageIndex
						+ "&pageSize=20&compid=" + BaseApplication.userId + "&rcode=" + BaseApplication.userRcode
						+ "&srcVal=ANDROID&keyword=" + S_ZhuanlichaxunFragment.encodeParam(InformationActivity.keyword));
			} else {
				loadFirstPage("https://www.portal.example/App/ArticleList?tp=12" + "&pageIndex=" + pageIndex
						+ "&pageSize=20&srcVal=ANDROID&keyword=" + S_ZhuanlichaxunFragment.encodeParam(InformationActivity.keyword));
			}
		}
	};

	private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			System.out.println("aaaa");

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			System.out.println("bbbb");
			// For example, after the first page the index becomes 2 and the request asks for
			// pageIndex=2&pageSize=20.
			pageIndex++;
			if (BaseApplication.loggedIn == true) {
				loadNextPage("https://www.portal.example/App/ArticleList?tp=12" + "&pageIndex=" + pageIndex
						+ "&pageSize=20&compid=" + BaseApplication.userId + "&rcode=" + BaseApplication.userRcode
						+ "&srcVal=ANDROID&keyword=" + S_ZhuanlichaxunFragment.encodeParam(InformationActivity.keyword));
			} else {
				loadNextPage("https://www.portal.example/App/ArticleList?tp=12" + "&pageIndex=" + pageIndex
						+ "&pageSize=20&srcVal=ANDROID&keyword="
						+ S_ZhuanlichaxunFragment.encodeParam(InformationActivity.keyword));
			}

		}
	};

	private void loadFirstPage(String url) {
		System.out.println(url);
		// Re-enables pull-up, since an earlier search that returned a short page left the mode
		// DISABLED.
		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		final ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("正在加载...");
		progressDialog.setCancelable(true);
		progressDialog.show();
		HttpUtils HttpUtils = new HttpUtils();
		HttpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String message) {
				// Once the fragment has no activity, it returns without dismissing the dialog or
				// showing a Toast.
				if (getActivity() == null) return;
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(getActivity(), "请稍后再试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {

				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// A null body skips both branches and falls through to show the hint.
				if (response.result != null) {
					int totalCount = JSON.parseObject(response.result).getIntValue("totalCount");
					if (totalCount > 0) {
						String data = JSON.parseObject(response.result).getString("data");
						items.clear();
						items.addAll(JishuxinxiFragment.parseList(data));
						pageItemCount = items.size();
						// The list view gets its adapter only here, on a non-empty first page.
						pullListView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						// fewer than a full page of 20 means this is the last page
						if (pageItemCount < 20) {
							pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
						}
						// Hides any hint left by an earlier empty search, and the return skips the
						// hint code below.
						tipLayout.setVisibility(View.GONE);
						return;
					} else {
						// Clears the results of the previous search; the count is then 0, so
						// paging is always disabled and control falls through to show the hint.
						items.clear();
						pageItemCount = items.size();
						adapter.notifyDataSetChanged();
						if (pageItemCount < 20) {
							pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
						}
					}
				}

				// nothing found: show the searched keyword in the hint
				tipLayout.setVisibility(View.VISIBLE);
				tipText.setText(InformationActivity.keyword);

			}

		});

	}

	/**
	 * newItems is cleared and refilled on each page, and its contents are copied into items, which
	 * the adapter reads.
	 */
	private List<JishuCommon> newItems = new ArrayList<JishuCommon>();
	private int newPageItemCount;

	private void loadNextPage(String url) {
		System.out.println(url);
		// Keeps pull-up enabled while the request is in flight.
		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		HttpUtils HttpUtils = new HttpUtils();
		HttpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String message) {
				if (getActivity() == null) return;
				Toast.makeText(getActivity(), "请稍后再试", Toast.LENGTH_SHORT).show();
				// Ends the footer's refreshing state so the user can pull up again to retry.
				pullListView.onRefreshComplete();
				// 这一页没有取到，页码退回，再次上拉时重新请求
				pageIndex--;
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				if (response.result != null) {
					// totalCount decides whether data holds an article array; getIntValue gives 0
					// when the field is missing.
					int totalCount = JSON.parseObject(response.result).getIntValue("totalCount");
					if (totalCount > 0) {
						String data = JSON.parseObject(response.result).getString("data");
						newItems.clear();
						newItems.addAll(JishuxinxiFragment.parseList(data));
						newPageItemCount = newItems.size();
						items.addAll(newItems);
						adapter.notifyDataSetChanged();
						// The refresh is completed on success as well, or the next pull-up cannot
						// fire.
						pullListView.onRefreshComplete();
						// For example, page 2 returns 20 rows and pull-up stays enabled; page 3
						// returns 4 rows, so they are appended and pull-up is disabled.
						if (newPageItemCount >= 20) {
							return;
						}
						pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
					} else {
						// An empty page appends nothing, and because its count is 0 pull-up is
						// always disabled.
						newItems.clear();
						newPageItemCount = newItems.size();
						items.addAll(newItems);
						adapter.notifyDataSetChanged();
						pullListView.onRefreshComplete();
						if (newPageItemCount >= 20) {
							return;
						}
						pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
					}
				}
			}

		});
	}

	private void initLoadingLabels() {
		// (true, false) addresses only the header layout and (false, true) only the footer layout.
		ILoadingLayout startLabels = pullListView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");
		startLabels.setRefreshingLabel("正在载入...");
		startLabels.setReleaseLabel("放开刷新...");
		ILoadingLayout endLabels = pullListView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...");
		endLabels.setRefreshingLabel("正在载入...");
		endLabels.setReleaseLabel("放开刷新...");
	}

	@Override
	public void onDestroy() {
		// Pairs with the registerReceiver call in onCreateView and runs before super.onDestroy.
		getActivity().unregisterReceiver(searchReceiver);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_informationlist, container, false);

		tipText = (TextView) view.findViewById(R.id.tishiText);
		tipLayout = (LinearLayout) view.findViewById(R.id.tishiLayout);

		pullListView = (PullToRefreshListView) view.findViewById(R.id.listView);
		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pullListView.setOnRefreshListener(refreshListener);

		adapter = new JishuAdapter(items, getActivity());

		initLoadingLabels();

		// Registers with the activity so keyword searches broadcast by InformationActivity reach
		// this fragment.
		IntentFilter searchFileter = new IntentFilter(InformationActivity.techStandardAction);
		getActivity().registerReceiver(searchReceiver, searchFileter);

		pageIndex = 1;
		// Loads only when fragmentChanged is true and then clears the flag; if the view is created
		// while the flag is false, the list stays empty until a search broadcast arrives.
		if (InformationActivity.fragmentChanged == true) {
			if (BaseApplication.loggedIn == true) {
				loadFirstPage("https://www.portal.example/App/ArticleList?tp=12" + "&pageIndex=" + pageIndex
						+ "&pageSize=20&compid=" + BaseApplication.userId + "&rcode=" + BaseApplication.userRcode
						+ "&srcVal=ANDROID&keyword=" + S_ZhuanlichaxunFragment.encodeParam(InformationActivity.keyword));
			} else {
				loadFirstPage("https://www.portal.example/App/ArticleList?tp=12" + "&pageIndex=" + pageIndex
						+ "&pageSize=20&srcVal=ANDROID&keyword=" + S_ZhuanlichaxunFragment.encodeParam(InformationActivity.keyword));
			}
			InformationActivity.fragmentChanged = false;
		}
		pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the pull-to-refresh header row shifts positions by one
				Intent intent = new Intent(getActivity(), JishubiaozhunActivity.class);

				// Only the article id is passed to JishubiaozhunActivity.
				intent.putExtra("id", items.get(position - 1).getId());
				startActivity(intent);
			}
		});

		return view;
	}

	/**
	 * Reads from the fragment's shared items list and shows each article's name and date.
	 */
	class JishuAdapter extends BaseAdapter {

		private List<JishuCommon> items;
		private LayoutInflater inflater;

		public JishuAdapter(List<JishuCommon> items, Context context) {
			this.items = items;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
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
				// Inflates with a null parent, which the class-level InflateParams suppression
				// allows.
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
