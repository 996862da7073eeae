/*
 * Shows a paged list of articles fetched as JSON from the server, and opens a detail screen for a
 * tapped row. onCreateView wires up the pull-to-refresh list and asks for page 1 through loadData,
 * which replaces the contents of items. Each pull-up raises pageIndex and calls loadMore, which
 * appends to that same list. The adapter holds the very list object stored in items, so each
 * change is followed by notifyDataSetChanged. Pull-up is switched off once a response brings fewer
 * than 20 rows, the page size sent in every URL.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.soldedor.fm086.JishubiaozhunActivity;
import com.soldedor.fm086.R;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.beans.JishuCommon;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import com.lidroid.xutils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 技术标准Fragment
 */
@SuppressLint("InflateParams")
public class JishubiaozhunFragment extends Fragment {
	private PullToRefreshListView listView;
	/**
	 * Built in onCreateView around the items list itself, so it reads the same list the network
	 * callbacks clear and extend.
	 */
	private JishubiaozhunItemAdapter adapter;
	/**
	 * 1-based page number sent as pageIndex; raised before each pull-up request and stepped back
	 * when that request fails.
	 */
	private int pageIndex = 1; // 页码
	/**
	 * Size of the list after a full reload, compared with the page size of 20 to decide whether
	 * more pages may exist.
	 */
	private int itemCount; // 返回集合中元素个数
	private List<JishuCommon> items = new ArrayList<JishuCommon>(); // 列表数据
	/**
	 * Rows in the most recently appended page; a value below 20 means no further page is
	 * requested.
	 */
	private int pageItemCount; // 本页添加数量

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 将布局转换为View对象
		View rootView = inflater.inflate(R.layout.fragment_informationlist,
				container, false);
		listView = (PullToRefreshListView) rootView
				.findViewById(R.id.listView);
		// Only pulling from the bottom starts a load; loadData and loadMore set this mode again
		// before each request.
		listView.setMode(Mode.PULL_FROM_END);// 设置模式为上拉刷新
		listView.setOnRefreshListener(refreshListener);// 监听刷新事件
		adapter = new JishubiaozhunItemAdapter(items, getActivity());
		configureLoadingLabels();// 配置刷新布局文字
		// onCreateView can run again on the same fragment object while the field keeps its old
		// value, so the first request must start from page 1.
		pageIndex = 1;
		// 发送网络请求
		if (BaseApplication.loggedIn) {
			// Logged-in users add compid and rcode from BaseApplication; otherwise the same query
			// is sent without them.
			loadData("https://www.app-server.example/App/ArticleList?tp=12" +
					"&pageIndex=" + pageIndex +
					"&pageSize=20" +
					"&compid=" + BaseApplication.userId +
					"&rcode=" + BaseApplication.userRcode +
					"&srcVal=ANDROID");
		} else {
			loadData("https://www.app-server.example/App/ArticleList?tp=12" +
					"&pageIndex=" + pageIndex +
					"&pageSize=20" +
					"&srcVal=ANDROID");
		}
		
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(getActivity(),
						JishubiaozhunActivity.class);
				// The click position runs one ahead of the items index (the first row arrives as
				// position 1), hence position - 1.
				intent.putExtra("id", items.get(position - 1).getId());
				startActivity(intent);
			}
		});
		return rootView;
	}

	// 下拉刷新、上拉刷新监听
	private OnRefreshListener2<ListView> refreshListener = new OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			System.out.println("aaaa");
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			System.out.println("bbbb");
			// Raised before the URL is built so the request asks for the next page; after page 1
			// the first pull-up requests pageIndex=2.
			pageIndex += 1;
			// 发送网络请求
			if (BaseApplication.loggedIn) {
				loadMore("https://www.app-server.example/App/ArticleList?tp=12" +
						"&pageIndex=" + pageIndex +
						"&pageSize=20" +
						"&compid=" + BaseApplication.userId +
						"&rcode=" + BaseApplication.userRcode +
						"&srcVal=ANDROID");
				
			} else {
				loadMore("https://www.app-server.example/App/ArticleList?tp=12" +
						"&pageIndex=" + pageIndex +
						"&pageSize=20" +
						"&srcVal=ANDROID");
			}
		}
	};
	
	/**
	 * 下载资讯列表
	 */
	private void loadData(String url) {
		// Full reload: a cancelable progress dialog covers the request, both callbacks dismiss it,
		// and on success the items list is replaced rather than appended to.
		System.out.println(url);
		listView.setMode(Mode.PULL_FROM_END);// 设置模式为上拉刷新
		// 配置一个Dialog
		final ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("正在加载...");
		progressDialog.setCancelable(true);
		progressDialog.show();
		// 更新数据列表
		HttpUtils httpRequester = new HttpUtils();
		httpRequester.send(HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						// The fragment may be detached by the time the response arrives, and
						// without an activity there is no context for the Toast.
						if (getActivity() == null) return;
						Toast.makeText(getActivity(), "请稍后再试",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						if (response.result != null) {
							JSONObject json = JSON
									.parseObject(response.result);
							// fastjson's getIntValue yields 0 when the key is absent, so a
							// response without totalCount takes the empty branch.
							int totalCount = json.getIntValue("totalCount");
							if (totalCount > 0) {
								String data = JSON
										.parseObject(response.result)
										.getString("data");
								items.clear();
								// The JSON array under data is turned into rows by
								// JishuxinxiFragment.parseList.
								items.addAll(JishuxinxiFragment.parseList(data));
								itemCount = items.size();
								listView.setAdapter(adapter);
								adapter.notifyDataSetChanged();
								// With 20 rows another page may exist, so pull-up stays on; with 7
								// rows the list is complete and pulling is turned off.
								if (itemCount < 20) {
									listView.setMode(Mode.DISABLED);
								}
							} else {
								// No rows reported: the list is emptied, and since 0 is below the
								// page size pull-up is disabled.
								items.clear();
								itemCount = items.size();
								adapter.notifyDataSetChanged();
								if (itemCount < 20) {
									listView.setMode(Mode.DISABLED);
								}
							}
						}
					}
				});
	}
	
	// 上拉加载的新一页数据
	private List<JishuCommon> newPageItems = new ArrayList<JishuCommon>();

	/**
	 * 上拉加载更多
	 */
	private void loadMore(String url) {
		// Appends one page: unlike loadData it shows no dialog, keeps the existing rows, and calls
		// onRefreshComplete so the footer stops its loading state.
		System.out.println(url);
		listView.setMode(Mode.PULL_FROM_END);// 设置模式为上拉刷新
		// 更新数据列表
		HttpUtils httpRequester = new HttpUtils();
		httpRequester.send(HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						if (getActivity() == null) return;
						Toast.makeText(getActivity(), "请稍后再试",
								Toast.LENGTH_SHORT).show();
						// 结束上拉加载状态，以便再次上拉
						listView.onRefreshComplete();
						pageIndex -= 1; // 退回页码，再次上拉时重新加载本页
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						if (response.result != null) {
							JSONObject json = JSON
									.parseObject(response.result);
							int totalCount = json.getIntValue("totalCount");
							if (totalCount > 0) {
								String data = JSON
										.parseObject(response.result)
										.getString("data");
								// newPageItems is a reused buffer, cleared first so only this
								// page's rows are counted and appended.
								newPageItems.clear();
								newPageItems.addAll(JishuxinxiFragment.parseList(data));
								pageItemCount = newPageItems.size();
								items.addAll(newPageItems);
								adapter.notifyDataSetChanged();
								listView.onRefreshComplete();
								// Worked case: 45 rows on the server come as pages of 20, 20 and
								// 5; the second pull-up appends 5 and turns pulling off.
								if (pageItemCount < 20) {
									listView.setMode(Mode.DISABLED);
								}
								
							} else {
								// An empty page appends nothing, and its count of 0 ends paging.
								newPageItems.clear();
								pageItemCount = newPageItems.size();
								items.addAll(newPageItems);
								adapter.notifyDataSetChanged();
								listView.onRefreshComplete();
								if (pageItemCount < 20) {
									listView.setMode(Mode.DISABLED);
								}
								
							}
						}
					}
				});
	}

	/**
	 * 配置刷新布局文字
	 */
	private void configureLoadingLabels() {
		// (true, false) addresses the header labels shown when pulling down; (false, true)
		// addresses the footer labels shown when pulling up.
		ILoadingLayout startLabel = listView.getLoadingLayoutProxy(true, false);
		startLabel.setPullLabel("下拉刷新...");
		startLabel.setRefreshingLabel("正在载入...");
		startLabel.setReleaseLabel("放开刷新...");

		ILoadingLayout endLabel = listView.getLoadingLayoutProxy(false, true);
		endLabel.setPullLabel("上拉刷新...");
		endLabel.setRefreshingLabel("正在载入...");
		endLabel.setReleaseLabel("放开刷新...");
	}
	
	/**
	 * Binds each JishuCommon to a row showing its name and date; the list it reads is the
	 * fragment's items, shared by reference.
	 */
	class JishubiaozhunItemAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<JishuCommon> items;

		public JishubiaozhunItemAdapter(List<JishuCommon> m, Context context) {
			this.items = m;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return this.items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return this.items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id; the click handler looks rows up by position, not
			// by this id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are and only their text is reset, so each field
			// shown must be set on every call.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.fragment_informationlist_item, null);
			}
			TextView title = (TextView) convertView.findViewById(R.id.title);
			TextView time = (TextView) convertView.findViewById(R.id.time);
			title.setText(items.get(position).getName());
			time.setText(items.get(position).getDate());
			return convertView;
		}
	}
}
