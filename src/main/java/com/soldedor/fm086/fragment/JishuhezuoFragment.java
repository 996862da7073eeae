/*
 * Lists cooperation entries fetched page by page as JSON, and opens a detail screen for the tapped
 * entry, passing its CoopID. onCreateView prepares the pull-to-refresh list and asks for page 1
 * via loadData, which replaces items; each pull-up raises pageIndex and calls loadMore, which
 * appends. Both paths turn the "data" array into Jishuhezuo objects with parseItems. The adapter
 * shares the items list object, so callbacks change the list and then call notifyDataSetChanged.
 * Paging stops when a page returns fewer than the 20 rows asked for.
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
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.soldedor.fm086.JishuhezuoActivity;
import com.soldedor.fm086.R;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.beans.Jishuhezuo;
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
 * 技术合作Fragment 
 */
@SuppressLint("InflateParams")
public class JishuhezuoFragment extends Fragment {
	private PullToRefreshListView listView;
	/**
	 * Built around the items list itself, so list changes made in callbacks appear after
	 * notifyDataSetChanged.
	 */
	private JishuhezuoItemAdapter adapter;
	/**
	 * 1-based page number placed in the query; raised on each pull-up and lowered again when that
	 * load fails.
	 */
	private int pageIndex = 1; // 页码
	/**
	 * Row count after a full reload, checked against 20 to decide whether to keep pull-up enabled.
	 */
	private int itemCount; // 返回集合中元素个数
	private List<Jishuhezuo> items = new ArrayList<Jishuhezuo>(); // 列表数据
	/**
	 * Rows in the latest appended page; fewer than 20 disables further pulls.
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
		// Pulling from the bottom is the only gesture that loads; both load methods reapply this
		// mode before sending.
		listView.setMode(Mode.PULL_FROM_END);// 设置模式为上拉刷新
		listView.setOnRefreshListener(refreshListener);// 监听刷新事件
		adapter = new JishuhezuoItemAdapter(items, getActivity());
		configureLoadingLabels();// 配置刷新布局文字
		// The field survives a rebuilt view on the same fragment object, so loading restarts from
		// page 1.
		pageIndex = 1;
		// 发送网络请求
		if (BaseApplication.loggedIn) {
			// Logged-in requests add compid and rcode from BaseApplication; guests send only
			// paging and srcVal.
			loadData("https://www.app-server.example/App/Cooperation" +
					"?pageIndex=" + pageIndex + 
					"&pageSize=20" +
					"&compid=" + BaseApplication.userId +
					"&rcode=" + BaseApplication.userRcode +
					"&srcVal=ANDROID");
		} else {
			loadData("https://www.app-server.example/App/Cooperation" +
					"?pageIndex=" + pageIndex +
					"&pageSize=20" +
					"&srcVal=ANDROID");
		}
		
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(getActivity(),
						JishuhezuoActivity.class);
				// A click position is one higher than the matching items index, so position 1
				// opens items.get(0).
				intent.putExtra("id", items.get(position - 1).getCoopID());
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
			// Raised before the URL is built, so page 1 is followed by a request for pageIndex=2.
			pageIndex += 1;
			// 发送网络请求
			if (BaseApplication.loggedIn) {
				loadMore("https://www.app-server.example/App/Cooperation" +
						"?pageIndex=" + pageIndex +
						"&pageSize=20" +
						"&compid=" + BaseApplication.userId +
						"&rcode=" + BaseApplication.userRcode +
						"&srcVal=ANDROID");
				
			} else {
				loadMore("https://www.app-server.example/App/Cooperation" +
						"?pageIndex=" + pageIndex +
						"&pageSize=20" +
						"&srcVal=ANDROID");
			}
		}
	};
	
	/**
	 * 下载列表数据
	 */
	private void loadData(String url) {
		// Full reload behind a cancelable progress dialog that both callbacks dismiss; on success
		// items is cleared and refilled.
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
						// A detached fragment has no activity to show the Toast with, so the
						// callback stops here.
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
							// fastjson's getIntValue returns 0 for a missing key, which sends such
							// a response to the empty branch.
							int totalCount = json.getIntValue("totalCount");
							if (totalCount > 0) {
								String data = JSON
										.parseObject(response.result)
										.getString("data");
								items.clear();
								// parseItems turns the "data" array into Jishuhezuo objects.
								items.addAll(parseItems(data));
								itemCount = items.size();
								listView.setAdapter(adapter);
								adapter.notifyDataSetChanged();
								// A full first page of 20 keeps pull-up available; a page of, say,
								// 12 means everything is loaded.
								if (itemCount < 20) {
									listView.setMode(Mode.DISABLED);
								}
							} else {
								// An empty result clears the list; with 0 rows pull-up is
								// disabled.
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
	private List<Jishuhezuo> newPageItems = new ArrayList<Jishuhezuo>();

	/**
	 * 上拉加载更多
	 */
	private void loadMore(String url) {
		// Adds the next page under the rows already shown, with no dialog; onRefreshComplete ends
		// the footer's loading state.
		System.out.println(url);
		listView.setMode(Mode.PULL_FROM_END);// 设置模式为上拉刷新
		// 更新数据列表
		HttpUtils httpRequester = new HttpUtils();
		httpRequester.send(HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						// Without an activity the Toast cannot be shown, so the callback returns
						// early.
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
								// newPageItems is reused for every page and cleared first, so only
								// the current page is counted and appended.
								newPageItems.clear();
								newPageItems.addAll(parseItems(data));
								pageItemCount = newPageItems.size();
								items.addAll(newPageItems);
								adapter.notifyDataSetChanged();
								listView.onRefreshComplete();
								// For 30 entries on the server, page 2 brings 10 rows, which are
								// appended and then pulling is turned off.
								if (pageItemCount < 20) {
									listView.setMode(Mode.DISABLED);
								}
								
							} else {
								// A page reporting no rows adds nothing and, at a count of 0,
								// stops paging.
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
		// (true, false) addresses the header labels used when pulling down; (false, true)
		// addresses the footer labels used when pulling up.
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
	 * JSON字符串转换为Jishuhezuo列表
	 */
	public static List<Jishuhezuo> parseItems(String jsonText) {
		// The text is parsed to a JSONArray, written back to a string, then parsed again as a list
		// of Jishuhezuo.
		JSONArray jsonArray = JSON.parseArray(jsonText);
		return JSON.parseArray(jsonArray.toJSONString(),
				Jishuhezuo.class);
	}
	
	/**
	 * Each row shows an entry's title, its type name in square brackets and its add time, read
	 * from the fragment's shared items list.
	 */
	class JishuhezuoItemAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<Jishuhezuo> items;

		public JishuhezuoItemAdapter(List<Jishuhezuo> m, Context context) {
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
			// The position serves as the id; clicks look rows up by position instead.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reused rows keep their old views, so title, type and time are all set again below on
			// every call.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.fragment_informationlist_item2, null);
			}
			TextView title = (TextView) convertView.findViewById(R.id.title);
			TextView time = (TextView) convertView.findViewById(R.id.time);
			TextView type = (TextView) convertView.findViewById(R.id.biaoshi);
			title.setText(items.get(position).getTitle());
			// The type name is wrapped in brackets, so a type named X is shown as [X].
			type.setText("[" + items.get(position).getTpName() + "]");
			time.setText(items.get(position).getAddTime());
			return convertView;
		}
	}
}
