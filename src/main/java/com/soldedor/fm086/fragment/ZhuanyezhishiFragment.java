/*
 * Shows a paged list of JishuCommon articles, fetched with the tp=6 query, in a pull-to-refresh
 * list of twenty per page. onCreateView sets up the list and adapter, and loadFirstPage then
 * fetches page 1 and replaces items. Pull-up raises pageIndex, and loadNextPage appends the
 * following page, with JishuxinxiFragment.parseList converting each JSON data field. The adapter
 * and fragment share one items list, so each change is followed by notifyDataSetChanged. A page
 * with fewer than twenty entries disables further pulling, and a tap opens ZhuanyezhishiActivity
 * with the entry's id.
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

import com.lidroid.xutils.HttpUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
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
 *专业知识
 */

@SuppressLint("InflateParams")
public class ZhuanyezhishiFragment extends Fragment {
	private PullToRefreshListView listView;
	private ZhuanyezhishiAdapter adapter;
	/**
	 * pageIndex is the 1-based page last asked for. The two sizes record how many entries the
	 * latest first or extra page brought, which are compared with 20 to see if paging should stop.
	 */
	private int pageIndex = 1, firstLoadSize, moreLoadSize;
	/**
	 * This is the same list object the adapter reads, and it is only mutated in the request
	 * callbacks.
	 */
	private List<JishuCommon> items = new ArrayList<JishuCommon>();
	/**
	 * Pull-down only logs, while pull-up advances pageIndex and requests that page, with compid
	 * and rcode added for a logged-in user.
	 */
	private PullToRefreshListView.OnRefreshListener2<ListView> refreshListener = new PullToRefreshListView.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			System.out.println("aaaa");
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			System.out.println("bbbb");
			// The page number is raised before the URL is concatenated, so after page 1 the
			// request carries pageIndex=2.
			pageIndex++;
			if(BaseApplication.loggedIn){
				loadNextPage("https://www.dictionary-service.example/App/ArticleList?tp=6&pageIndex="+pageIndex+"&pageSize=20&compid="+BaseApplication.userId+"&rcode="+BaseApplication.userRcode+"&srcVal=ANDROID");
			}else{
				loadNextPage("https://www.dictionary-service.example/App/ArticleList?tp=6&pageIndex="+pageIndex+"&pageSize=20&srcVal=ANDROID");
			}
		}
	};

	/**
	 * Fetches page 1 while a progress dialog is shown, and replaces the whole contents of items
	 * when it succeeds.
	 */
	private void loadFirstPage(String url) {
		System.out.println(url);
		// Pull-up is restored here because a previous short page may have set DISABLED.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		final ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("正在加载...");
		progressDialog.setCancelable(true);
		progressDialog.show();
		new HttpUtils().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				// The user can cancel the dialog, so it is dismissed only while still visible.
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// A detached fragment has no activity to show the Toast in; the dialog is closed
				// before this check either way.
				if (getActivity() == null) return;
				Toast.makeText(getActivity(), "请稍后再试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				String result = response.result;
				// A null body changes nothing except closing the dialog.
				if (null != result) {
					JSONObject jsonObject = JSON.parseObject(result);
					// A missing totalCount reads as 0 and is handled as an empty list.
					int totalCount = jsonObject.getIntValue("totalCount");
					if (totalCount > 0) {
						String list = JSON.parseObject(response.result)
								.getString("data");
						items.clear();
						items.addAll(JishuxinxiFragment.parseList(list));
						firstLoadSize = items.size();
						// setAdapter runs only when entries were returned, so an empty first
						// result leaves the list without an adapter.
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						// Fewer than 20 entries means no further page: 7 entries gives 7 < 20 and
						// pulling stops, while 20 entries leaves PULL_FROM_END on.
						if(firstLoadSize < 20){
							listView.setMode(PullToRefreshBase.Mode.DISABLED);
						}
					} else {
						// With no entries, items is emptied and pulling is always switched off.
						items.clear();
						firstLoadSize = items.size();
						adapter.notifyDataSetChanged();
						if(firstLoadSize < 20){
							listView.setMode(PullToRefreshBase.Mode.DISABLED);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Requests a later page without a dialog, relying on the footer's refreshing state, which
	 * onRefreshComplete ends in each callback.
	 */
	private void loadNextPage(String url) {
		System.out.println(url);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		new HttpUtils().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				if (getActivity() == null) return;
				Toast.makeText(getActivity(), "请稍后再试", Toast.LENGTH_SHORT).show();
				// 结束上拉加载状态，以便再次上拉
				listView.onRefreshComplete();
				pageIndex--; // 退回页码，再次上拉时重新加载本页
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				String result = response.result;
				if (null != result) {
					JSONObject jsonObject = JSON.parseObject(result);
					int totalCount = jsonObject.getIntValue("totalCount");
					if (totalCount > 0) {
						String list = JSON.parseObject(response.result)
								.getString("data");
						// The reused buffer is emptied first so only this page's entries are
						// appended to items after the earlier pages.
						pageItems.clear();					
						pageItems.addAll(JishuxinxiFragment.parseList(list));
						moreLoadSize = pageItems.size();					
						items.addAll(pageItems);
						adapter.notifyDataSetChanged();
						// This comes after notifyDataSetChanged, so the footer closes with the new
						// rows already bound.
						listView.onRefreshComplete();
						if(moreLoadSize < 20){
							listView.setMode(PullToRefreshBase.Mode.DISABLED);
						}
					} else {
						// No entries means nothing is appended, and moreLoadSize 0 disables
						// pulling, so the last page ends further requests.
						pageItems.clear();
						moreLoadSize = pageItems.size();
						items.addAll(pageItems);
						adapter.notifyDataSetChanged();
						listView.onRefreshComplete();
						if(moreLoadSize < 20){
							listView.setMode(PullToRefreshBase.Mode.DISABLED);
						}
					}
				}
			}
		});
	}

	/**
	 * Gives the start and end loading layouts their pull, refreshing and release texts, and the
	 * two boolean arguments choose which layout each proxy targets.
	 */
	private void setLoadingLabels() {
		ILoadingLayout topReleaseLabel = listView.getLoadingLayoutProxy(true,
				false);
		topReleaseLabel.setPullLabel("下拉刷新...");
		topReleaseLabel.setRefreshingLabel("正在载入...");
		topReleaseLabel.setReleaseLabel("放开刷新...");
		ILoadingLayout bottomReleaseLabel = listView.getLoadingLayoutProxy(
				false, true);
		bottomReleaseLabel.setPullLabel("上拉刷新...");
		bottomReleaseLabel.setRefreshingLabel("正在载入...");
		bottomReleaseLabel.setReleaseLabel("放开刷新...");
	}

	/**
	 * Holds one extra page at a time and is used only by loadNextPage.
	 */
	private List<JishuCommon> pageItems = new ArrayList<JishuCommon>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_informationlist, container,
				false);

		listView = (PullToRefreshListView) v.findViewById(R.id.listView);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(refreshListener);

		// Built before loading starts so callbacks can notify it, and it wraps the fragment's own
		// items instance.
		adapter = new ZhuanyezhishiAdapter(items, getActivity());
		setLoadingLabels();
		
		// Reset on each view creation so paging starts over from page 1, matching loadFirstPage
		// clearing items.
		pageIndex = 1;
		if (BaseApplication.loggedIn) {
			loadFirstPage("https://www.dictionary-service.example/App/ArticleList?tp=6&pageIndex="+pageIndex+"&pageSize=20&compid="+BaseApplication.userId+"&rcode="+BaseApplication.userRcode+"&srcVal=ANDROID");
		}else{
			loadFirstPage("https://www.dictionary-service.example/App/ArticleList?tp=6&pageIndex="+pageIndex+"&pageSize=20&srcVal=ANDROID");
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent mIntent = new Intent(getActivity(),
						ZhuanyezhishiActivity.class);                  
				// Position 0 is the pull-to-refresh header row, so position - 1 gives the index in
				// items. Only the entry's id is passed to the activity.
				mIntent.putExtra("id", items.get(position - 1).getId());
				startActivity(mIntent);
			}
		});
		return v;
	}

	/**
	 * Read-only adapter over the given list that uses the position as the row id.
	 */
	class ZhuanyezhishiAdapter extends BaseAdapter {
		private List<JishuCommon> items;
		private LayoutInflater inflater;

		public ZhuanyezhishiAdapter(List<JishuCommon> items, Context context) {
			this.items = items;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reports zero rows for a null list.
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
			if (null == convertView) {
				// A row layout is inflated only when none is recycled, and reused rows get both
				// their name and date overwritten.
				convertView = inflater.inflate(R.layout.fragment_informationlist_item,
						null);
			}
			TextView title = (TextView) convertView.findViewById(R.id.title);
			TextView time = (TextView) convertView.findViewById(R.id.time);
			title.setText(items.get(position).getName());
			time.setText(items.get(position).getDate());

			return convertView;
		}
	}

}
