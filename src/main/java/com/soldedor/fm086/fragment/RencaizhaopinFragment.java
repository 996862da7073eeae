/*
 * Shows recruitment postings in a pull-to-refresh list, fetched as JSON over HTTP GET twenty at a
 * time, and loads the next page when the user pulls up from the bottom. onCreateView builds the
 * list and adapter and then calls loadFirstPage, which replaces the contents of the shared items
 * list. The pull-up listener increments pageIndex and calls loadNextPage, which appends to that
 * same list. The adapter holds that very list instance, so both loaders only change it in place
 * and then call notifyDataSetChanged. A page with fewer than twenty rows sets the list mode to
 * DISABLED, which ends paging. Tapping a row opens RencaizhaopinActivity with that posting's
 * fields.
 */
package com.soldedor.fm086.fragment;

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

import com.alibaba.fastjson.JSON;
import com.soldedor.fm086.R;
import com.soldedor.fm086.RencaizhaopinActivity;
import com.soldedor.fm086.beans.Rencaizhaopin;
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

public class RencaizhaopinFragment extends Fragment {

	private PullToRefreshListView pullListView;
	private RecruitAdapter adapter;

	/**
	 * Starts at 1 for the first request, and onPullUpToRefresh increments it before each next-page
	 * request.
	 */
	private int pageIndex = 1;
	/**
	 * Holds the row count of the first page, which is compared with 20 to decide whether pull-up
	 * stays enabled.
	 */
	private int pageItemCount;

	/**
	 * The adapter is built on this same instance, so it is only cleared and refilled and is never
	 * reassigned; a new list would not reach the list view.
	 */
	private List<Rencaizhaopin> items = new ArrayList<Rencaizhaopin>();

	private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-down only logs, and the modes set in this class only ever allow pulling from
			// the end.
			System.out.println("aaaa");

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			System.out.println("bbbb");
			// The index is incremented before the URL is built: after the first page it becomes 2,
			// so the request asks for pageIndex=2&pageSize=20.
			pageIndex++;
			loadNextPage("http://www.portal.example/App/Recruitment?pageIndex=" + pageIndex + "&pageSize=20");
		}
	};

	private void loadFirstPage(String url) {
		System.out.println(url);
		// Re-enables pull-up, because an earlier short page may have left the mode DISABLED.
		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		final ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("正在加载...");
		// A cancelable dialog can already be gone when a callback runs, so both callbacks check
		// isShowing before they dismiss it.
		progressDialog.setCancelable(true);
		progressDialog.show();
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String message) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// The response can arrive after the fragment is detached, and then there is no
				// activity to use as the Toast context.
				if (getActivity() == null) return;
				Toast.makeText(getActivity(), "请稍后再试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {

				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (response.result != null) {
					// The body is a JSON object whose totalCount decides whether data holds a
					// postings array; getIntValue yields 0 when the field is missing.
					int totalCount = JSON.parseObject(response.result).getIntValue("totalCount");
					if (totalCount > 0) {
						String data = JSON.parseObject(response.result).getString("data");
						items.clear();
						items.addAll(parseRecruitments(data));
						pageItemCount = items.size();
						// The list view gets its adapter only here, on the first non-empty page.
						pullListView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						// a full page of 20 means more pages may follow
						if (pageItemCount >= 20) {
							return;
						}
						// For example, 13 rows come back and 13 is less than 20, so this was the
						// last page and pull-up is turned off.
						pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
					} else {
						// When nothing is found, the list is emptied; the count is then 0, so
						// paging is always disabled below.
						items.clear();
						pageItemCount = items.size();
						adapter.notifyDataSetChanged();
						if (pageItemCount >= 20) {
							return;
						}
						pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
					}
				}
			}

		});

	}

	/**
	 * These fields hold only the most recently fetched page, while items keeps the running total.
	 */
	private List<Rencaizhaopin> newItems = new ArrayList<Rencaizhaopin>();
	private int newItemCount;

	private void loadNextPage(String url) {
		System.out.println(url);
		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String message) {
				if (getActivity() == null) return;
				Toast.makeText(getActivity(), "请稍后再试", Toast.LENGTH_SHORT).show();
				// Ends the footer's refreshing state; the list stays in it until onRefreshComplete
				// is called.
				pullListView.onRefreshComplete();
				pageIndex--; // 退回页码，再次上拉时重新加载本页
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				if (response.result != null) {
					int totalCount = JSON.parseObject(response.result).getIntValue("totalCount");
					if (totalCount > 0) {
						String data = JSON.parseObject(response.result).getString("data");
						// parseRecruitments returns a new list, so newItems is reassigned here
						// rather than refilled.
						newItems = parseRecruitments(data);
						newItemCount = newItems.size();
						items.addAll(newItems);
						adapter.notifyDataSetChanged();
						pullListView.onRefreshComplete();
						// For example, pages 1 and 2 are full and page 3 returns 7 rows: 47 rows
						// end up shown and pull-up is disabled.
						if (newItemCount >= 20) {
							return;
						}
						pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
					} else {
						// An empty page appends nothing and always disables pull-up, because its
						// count is 0.
						newItems.clear();
						newItemCount = newItems.size();
						items.addAll(newItems);
						adapter.notifyDataSetChanged();
						pullListView.onRefreshComplete();
						if (newItemCount >= 20) {
							return;
						}
						pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
					}
				}
			}

		});
	}

	private void initLoadingLabels() {
		// (true, false) addresses only the header layout and (false, true) only the footer layout,
		// so each gets its own labels.
		ILoadingLayout startLabels = pullListView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");
		startLabels.setRefreshingLabel("正在载入...");
		startLabels.setReleaseLabel("放开刷新...");
		ILoadingLayout endLabels = pullListView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...");
		endLabels.setRefreshingLabel("正在载入...");
		endLabels.setReleaseLabel("放开刷新...");
	}

	public static List<Rencaizhaopin> parseRecruitments(String content) {
		// Binds each element of the JSON array text onto a Rencaizhaopin by property name.
		return JSON.parseArray(content, Rencaizhaopin.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_informationlist, container, false);
		pullListView = (PullToRefreshListView) view.findViewById(R.id.listView);
		// Set before the first load so pull-up can be used as soon as the list is shown.
		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pullListView.setOnRefreshListener(refreshListener);

		// Created here but attached to the list only after the first non-empty page arrives.
		adapter = new RecruitAdapter(items, getActivity());

		initLoadingLabels();

		// Uses the current pageIndex, which is 1 on a new fragment.
		loadFirstPage("http://www.portal.example/App/Recruitment?pageIndex=" + pageIndex + "&pageSize=20");

		pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the pull-to-refresh header row shifts positions by one
				Intent intent = new Intent(getActivity(), RencaizhaopinActivity.class);
				intent.putExtra("articleTitle", items.get(position - 1).getCompanyMame());
				intent.putExtra("subtitle", items.get(position - 1).getPosition());
				intent.putExtra("id", items.get(position - 1).getId());
				startActivity(intent);
			}
		});
		return view;
	}

	/**
	 * Reads from the fragment's shared items list; getItemId returns the position itself.
	 */
	class RecruitAdapter extends BaseAdapter {

		private List<Rencaizhaopin> items;
		private LayoutInflater inflater;

		public RecruitAdapter(List<Rencaizhaopin> items, Context context) {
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
				// A recycled convertView is reused, but the three TextViews are looked up again on
				// every call.
				convertView = inflater.inflate(R.layout.fragment_rencaizhaopin_item, null);
			}
			TextView title = (TextView) convertView.findViewById(R.id.CompanyMame);
			TextView positionView = (TextView) convertView.findViewById(R.id.Position);
			// The view with id Education displays getReleaseTime().
			TextView timeView = (TextView) convertView.findViewById(R.id.Education);

			title.setText(items.get(position).getCompanyMame());
			positionView.setText(items.get(position).getPosition());
			timeView.setText(items.get(position).getReleaseTime());
			return convertView;
		}
	}

}
