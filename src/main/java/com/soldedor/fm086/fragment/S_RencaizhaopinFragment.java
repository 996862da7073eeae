/*
 * Shows a paged list of recruitment entries, fetched as JSON over HTTP GET and filtered by the
 * keyword held in InformationActivity. The first page loads when the view is created while
 * InformationActivity.fragmentChanged is set, or when a broadcast with
 * InformationActivity.recruitAction arrives. Pulling up from the end of the list requests the next
 * page and appends it. The field pageIndex is shared state: it is reset to 1 for a first page,
 * raised before each next-page request and lowered again if that request fails. Pull-up stops once
 * any page returns fewer than 20 entries, and tapping a row opens RencaizhaopinActivity for that
 * entry.
 */
package com.soldedor.fm086.fragment;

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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.soldedor.fm086.InformationActivity;
import com.soldedor.fm086.R;
import com.soldedor.fm086.RencaizhaopinActivity;
import com.soldedor.fm086.beans.Rencaizhaopin;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import com.lidroid.xutils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

public class S_RencaizhaopinFragment extends Fragment {
	// 当前页码
	private int pageIndex = 1;
	// 第一页加载后的条目数量
	private int pageCount;
	private PullToRefreshListView refreshListView;
	/**
	 * Holds the same list object as items, so changes made to items appear on screen after
	 * notifyDataSetChanged.
	 */
	private RencaizhaopinAdapter adapter;

	/**
	 * Cleared and refilled by loadFirstPage, and only appended to by loadNextPage.
	 */
	private List<Rencaizhaopin> items = new ArrayList<Rencaizhaopin>();
	private TextView tipText;// 提示信息
	private LinearLayout tipLayout;

	/**
	 * Each broadcast starts a new search from page 1, using the keyword current at that moment.
	 */
	BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// 新的搜索从第一页开始
			pageIndex = 1;
			// pageSize is fixed at 20, which is the threshold the loaders use to decide whether
			// another page can exist.
			loadFirstPage("http://www.app-server.example/App/Recruitment?pageIndex="
					+ pageIndex
					+ "&pageSize=20&keyword="
					+ S_ZhuanlichaxunFragment.encodeParam(InformationActivity.keyword));
		}
	};

	@Override
	public void onDestroy() {
		// Pairs with the registerReceiver call in onCreateView.
		getActivity().unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_informationlist,
				container, false);
		tipText = (TextView) view.findViewById(R.id.tishiText);
		tipLayout = (LinearLayout) view.findViewById(R.id.tishiLayout);
		refreshListView = (PullToRefreshListView) view
				.findViewById(R.id.listView);
		// Only pull-from-end (load more) is enabled, so the pull-down callback is not reached in
		// this mode.
		refreshListView.setMode(Mode.PULL_FROM_END);
		refreshListView.setOnRefreshListener(refreshListener);
		// The adapter is built here but attached to the list only when a first page loads with
		// results.
		adapter = new RencaizhaopinAdapter(items, getActivity());
		IntentFilter filter = new IntentFilter(
				InformationActivity.recruitAction);
		getActivity().registerReceiver(refreshReceiver, filter);
		setLoadingLabels();
		pageIndex = 1;
		// The first page is requested only while the flag is set; clearing it right after sending
		// the request means later view creations skip the load unless the flag is set again.
		if (InformationActivity.fragmentChanged) {
			loadFirstPage("http://www.app-server.example/App/Recruitment?pageIndex="
					+ pageIndex
					+ "&pageSize=20&keyword="
					+ S_ZhuanlichaxunFragment.encodeParam(InformationActivity.keyword));
			InformationActivity.fragmentChanged = false;
		}

		// 点击条目事件
		refreshListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						RencaizhaopinActivity.class);
				// Item p of the list is read as items[p - 1], so row 0 is treated as lying outside
				// the data.
				intent.putExtra("articleTitle",
						items.get(position - 1).getCompanyMame());
				intent.putExtra("subtitle", items.get(position - 1).getPosition());
				intent.putExtra("id", items.get(position - 1).getId());
				startActivity(intent);
			}
		});

		return view;
	}

	private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			System.out.println("aaaa");
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			System.out.println("bbbb");
			// Raised before the request, so after the first page the next pull asks for
			// pageIndex=2.
			pageIndex++;
			loadNextPage("http://www.app-server.example/App/Recruitment?pageIndex="
					+ pageIndex + "&pageSize=20"
					+ "&keyword="
					+ S_ZhuanlichaxunFragment.encodeParam(InformationActivity.keyword));
		}
	};

	private List<Rencaizhaopin> newItems = new ArrayList<Rencaizhaopin>();
	// 判断查集合后的追加个数
	private int appendCount;

	/**
	 * 加载第一页
	 */
	private void loadFirstPage(String path) {
		System.out.println(path);
		// Re-enables pull-up in case an earlier short page set the mode to DISABLED.
		refreshListView.setMode(Mode.PULL_FROM_END);
		// The dialog is dismissed in both callbacks if it is still showing.
		final ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("正在加载...");
		progressDialog.setCancelable(true);
		progressDialog.show();
		HttpUtils httpRequester = new HttpUtils();
		httpRequester.send(HttpMethod.GET, path, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				if (getActivity() == null) return;
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(getActivity(), "请稍后再试", Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				if (response.result != null) {
					JSONObject obj = JSONObject.parseObject(response.result);
					// A totalCount of zero or less is handled as an empty result: the list is
					// cleared and the tip is shown.
					if (obj.getIntValue("totalCount") > 0) {
						// The response is parsed a second time to read the data field as a string,
						// which parseItems then turns into entries.
						JSONObject obj_data = JSONObject
								.parseObject(response.result);
						String str_data = obj_data.getString("data");
						items.clear();
						items.addAll(parseItems(str_data));
						// With 13 entries, pageCount is 13 and 13 < 20 disables pull-up; with
						// exactly 20, pull-up stays on.
						pageCount = items.size();
						// The adapter is attached on every first load that returns results.
						refreshListView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						if (pageCount < 20) {
							refreshListView.setMode(Mode.DISABLED);
						}
						tipLayout.setVisibility(View.GONE);
						return;
					} else {
						items.clear();
						pageCount = items.size();
						adapter.notifyDataSetChanged();
						if (pageCount < 20) {
							refreshListView.setMode(Mode.DISABLED);
						}
					}
				}
				// Reached when the result is null or totalCount is not positive; the tip shows the
				// searched keyword.
				tipLayout.setVisibility(View.VISIBLE);
				tipText.setText(InformationActivity.keyword);
			}
		});
	}

	// 加载下一页并追加到列表
	private void loadNextPage(String path) {
		System.out.println(path);
		// Sets the mode back to PULL_FROM_END before the request.
		refreshListView.setMode(Mode.PULL_FROM_END);
		HttpUtils httpRequester = new HttpUtils();
		httpRequester.send(HttpMethod.GET, path, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				if (getActivity() == null) return;
				Toast.makeText(getActivity(), "请稍后再试", Toast.LENGTH_SHORT)
						.show();
				// 结束上拉加载状态，页码退回，以便再次上拉时重新请求这一页
				refreshListView.onRefreshComplete();
				pageIndex--;
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				if (response.result != null) {
					JSONObject obj = JSONObject.parseObject(response.result);
					if (obj.getIntValue("totalCount") > 0) {
						JSONObject obj_data = JSONObject.parseObject(response.result);
						String str_data = obj_data.getString("data");
						// With 7 new entries, appendCount is 7, the 7 are appended, and pull-up is
						// disabled because 7 < 20.
						newItems = parseItems(str_data);
						appendCount = newItems.size();
						items.addAll(newItems);
						adapter.notifyDataSetChanged();
						refreshListView.onRefreshComplete();
						if (appendCount < 20) {
							refreshListView.setMode(Mode.DISABLED);
						}
					} else {
						// An empty page appends nothing, keeps the earlier entries, and disables
						// pull-up because 0 < 20.
						newItems.clear();
						appendCount = newItems.size();
						items.addAll(newItems);
						adapter.notifyDataSetChanged();
						refreshListView.onRefreshComplete();
						if (appendCount < 20) {
							refreshListView.setMode(Mode.DISABLED);
						}

					}
				}
			}
		});
	}

	/**
	 * Labels are set for both ends, but only the end labels appear while the mode is
	 * PULL_FROM_END.
	 */
	private void setLoadingLabels() {
		// 一般只设定start Label和end Label两种状态的label
		ILoadingLayout startLabels = refreshListView.getLoadingLayoutProxy(
				true, false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在载入...");// 刷新时
		startLabels.setReleaseLabel("放开刷新...");// 下拉达到一定距离时，显示的提示

		ILoadingLayout endLabels = refreshListView.getLoadingLayoutProxy(
				false, true);
		endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在载入...");// 刷新时
		endLabels.setReleaseLabel("放开刷新...");// 上拉达到一定距离时，显示的提示
	}

	/**
	 * Parses the string as a JSON array, writes it back out as JSON text, and maps that text to
	 * Rencaizhaopin objects; both loaders use it to read the data field.
	 */
	public static List<Rencaizhaopin> parseItems(String str) {
		com.alibaba.fastjson.JSONArray jsonArray = JSON.parseArray(str);

		return JSON.parseArray(jsonArray.toJSONString(),
				Rencaizhaopin.class);

	}

	/**
	 * Displays the shared items list, and the id it reports for a row is simply that row's
	 * position.
	 */
	class RencaizhaopinAdapter extends BaseAdapter {
		private List<Rencaizhaopin> items;
		private LayoutInflater inflater;

		public RencaizhaopinAdapter(List<Rencaizhaopin> items, Context context) {
			super();
			this.items = items;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Returns 0 when no list was given, so the ListView shows no rows instead of failing.
			if (items == null) {
				return 0;
			}
			return items.size();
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
			// A recycled row is reused as is, and a new one is inflated only when none is passed
			// in.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.fragment_rencaizhaopin_item, null);
			}

			TextView companyView = (TextView) convertView
					.findViewById(R.id.CompanyMame);
			final TextView positionView = (TextView) convertView
					.findViewById(R.id.Position);
			// The view with id Education receives the entry's release time.
			final TextView timeView = (TextView) convertView
					.findViewById(R.id.Education);
			companyView.setText(items.get(position).getCompanyMame());
			positionView.setText(items.get(position).getPosition());
			timeView.setText(
					items.get(position).getReleaseTime());

			return convertView;
		}

	}

}
