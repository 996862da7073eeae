/*
 * Shows a paged list of articles fetched as JSON from the ArticleList endpoint, 20 rows per page,
 * with pull-up to load more. onCreateView builds the first-page URL and calls loadList, which
 * replaces the rows in items. Login adds compid and rcode to the URL, and isSearch adds the
 * encoded InformationActivity.keyword. Each pull-up raises pageIndex and calls loadMore, which
 * appends to the same items list that ItemAdapter reads. A page shorter than 20 rows switches
 * pulling off, which is how paging ends. Tapping a row opens JishuxinxiActivity with that
 * article's id.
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
import com.soldedor.fm086.JishuxinxiActivity;
import com.soldedor.fm086.R;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.beans.JishuCommon;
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

@SuppressLint("InflateParams")
public class JishuxinxiFragment extends Fragment {

	/**
	 * Holds the same list instance as items, so changing items and calling notifyDataSetChanged is
	 * all it takes to refresh the rows.
	 */
	private ItemAdapter adapter;
	private LinearLayout hintLayout;
	private TextView hintText;
	/**
	 * One-based page number sent as pageIndex. onPullUpToRefresh raises it before each load-more,
	 * and a failed load-more lowers it again.
	 */
	private int pageIndex = 1;
	private int loadedCount;
	/**
	 * Row count of the most recently appended page, compared with the page size of 20.
	 */
	private int moreCount;
	private List<JishuCommon> items = new ArrayList<JishuCommon>();
	private PullToRefreshListView listView;

	/**
	 * Static, so every instance shares it; it is read when the view is built and on every pull-up.
	 * When true, requests carry the keyword and an empty result shows that keyword in the hint
	 * layout.
	 */
	public static boolean isSearch = false;

	@Override
	public View onCreateView(LayoutInflater inflater,
				  ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_informationlist, container,
				false);
		hintText = (TextView) rootView.findViewById(R.id.tishiText);
		hintLayout = (LinearLayout) rootView.findViewById(R.id.tishiLayout);
		listView = (PullToRefreshListView) rootView.findViewById(R.id.listView);
		// 设置上下拉刷新
		listView.setMode(Mode.PULL_FROM_END);
		// 上拉下拉的监听
		listView.setOnRefreshListener(refreshListener);
		// The adapter is built here but only attached to the list in loadList, when the first page
		// has rows.
		adapter = new ItemAdapter(items, getActivity());
		// 注册广播接收
		IntentFilter intentFilter = new IntentFilter(InformationActivity.techInfoAction);
		// Paired with the unregisterReceiver call in onDestroy.
		getActivity().registerReceiver(receiver, intentFilter);
		
		initLoadingLabels();
		// Reset so the first request after building or rebuilding the view always asks for page 1.
		pageIndex = 1;
		if (BaseApplication.loggedIn) {
			System.out.println("isSearch+"+isSearch);
			
			if (!isSearch) {
				loadList("https://www.termbase.example/App/ArticleList" + "?tp=5&pageIndex=" + pageIndex +
						"&pageSize=20" + "&compid=" + BaseApplication.userId + "&rcode=" + BaseApplication.userRcode + "&srcVal=ANDROID");
				System.out.println("1111");
			}else {
				loadList("https://www.termbase.example/App/ArticleList" + "?tp=5&pageIndex=" + pageIndex +
						"&pageSize=20" + "&compid=" + BaseApplication.userId + "&rcode=" + BaseApplication.userRcode
						+ "&srcVal=ANDROID&keyword=" + S_ZhuanlichaxunFragment.encodeParam(InformationActivity.keyword));				
			}
		} else {
			if (!isSearch) {
				loadList("https://www.termbase.example/App/ArticleList" + "?tp=5&pageIndex="
						+ pageIndex + "&pageSize=20" + "&srcVal=ANDROID");
				System.out.println("2222");
			}else {
				loadList("https://www.termbase.example/App/ArticleList" + "?tp=5&pageIndex="
						+ pageIndex + "&pageSize=20" + "&srcVal=ANDROID&keyword=" + S_ZhuanlichaxunFragment.encodeParam(InformationActivity.keyword));
			}
		}
		//列表子项的点击
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = new Intent(getActivity(), JishuxinxiActivity.class);
				// The refreshable list counts its leading header row in the click position, so
				// position 1 maps to items.get(0).
				intent.putExtra("id", items.get(position - 1).getId());
				startActivity(intent);
			}
		});

		return rootView;
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void initLoadingLabels() {
		// (true, false) selects the labels of the pull-down header and (false, true) those of the
		// pull-up footer; both are set even though only pull-from-end is switched on.
		ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");
		startLabels.setRefreshingLabel("正在载入...");
		startLabels.setReleaseLabel("放开刷新...");
		ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...");
		endLabels.setRefreshingLabel("正在载入...");
		endLabels.setReleaseLabel("放开刷新...");
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
		}

	};

	/**
	 * Loads page 1 behind a cancelable progress dialog, replaces all rows, and shows or hides the
	 * hint depending on isSearch and the result.
	 */
	private void loadList(String url) {
		System.out.println(url);
		//设置加载模式，下拉刷新、上拉加载、上下
		listView.setMode(Mode.PULL_FROM_END);	
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage("正在加载...");
		dialog.setCancelable(true);
		dialog.show();
		HttpUtils hr = new HttpUtils();
		hr.send(HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// The dialog is dismissed first, and the toast is skipped if the fragment is no
				// longer attached.
				if (getActivity() == null) return;
				Toast.makeText(getActivity(), "请稍后再试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				if (responseInfo.result != null) {
					// getIntValue gives 0 when totalCount is absent, so a response without it
					// takes the empty branch.
					int totalCount = JSON.parseObject(responseInfo.result).getIntValue("totalCount");
					if (totalCount > 0) {
						com.alibaba.fastjson.JSONObject object = JSON.parseObject(responseInfo.result);
						String data = object.getString("data");
						items.clear();
						items.addAll(parseList(data));
						loadedCount = items.size();
						// The adapter is attached only here, so until a page has rows the list has
						// no adapter.
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						// For example, 13 rows is below 20, so pulling is switched off and no page
						// 2 is ever requested. A full 20-row page keeps pulling on, and if the
						// next page comes back empty, that empty page switches it off.
						if (loadedCount < 20) {
							listView.setMode(Mode.DISABLED);
						}
					
					} else {
						items.clear();
						loadedCount = items.size();
						adapter.notifyDataSetChanged();
						if (loadedCount < 20) {
							listView.setMode(Mode.DISABLED);
						}
						// A search with no results shows the keyword in the hint layout and
						// returns before the hint is hidden below.
						if (isSearch) {
							hintLayout.setVisibility(View.VISIBLE);
							hintText.setText(InformationActivity.keyword);
							return;
						}
					}
				} else {
					if (isSearch) {
						hintLayout.setVisibility(View.VISIBLE);
						hintText.setText(InformationActivity.keyword);
						return;
					}
				}
				// Reached for every non-search response and for a search that returned rows, so
				// the hint is hidden.
				hintLayout.setVisibility(View.GONE);				
			}

		});
		
	}

	/**
	 * Maps a JSON array string to JishuCommon beans; loadList and loadMore both pass it the
	 * response's data field.
	 */
	public static List<JishuCommon> parseList(String json) {
		return JSON.parseArray(json, JishuCommon.class);
	}

	/**
	 * Appends the next page without a dialog; the pull-up indicator spins until onRefreshComplete
	 * is called.
	 */
	private void loadMore(String url) {
		//设置加载模式，下拉刷新、上拉加载、上下
		listView.setMode(Mode.PULL_FROM_END);
		System.out.println(url);
		HttpUtils hr = new HttpUtils();
		hr.send(HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				if (getActivity() == null) return;
				listView.onRefreshComplete();
				pageIndex--; // 退回页码，再次上拉时重新加载本页
				Toast.makeText(getActivity(), "请稍后再试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (responseInfo.result != null) {
					int totalCount = JSON.parseObject(responseInfo.result).getIntValue("totalCount");
					if (totalCount > 0) {
						com.alibaba.fastjson.JSONObject object = JSON.parseObject(responseInfo.result);
						String data = object.getString("data");
						// newItems is a reused buffer, cleared first so that only this page's rows
						// are counted and appended.
						newItems.clear();
						newItems.addAll(parseList(data));
						moreCount = newItems.size();
						items.addAll(newItems);
						adapter.notifyDataSetChanged();
						listView.onRefreshComplete();
						System.out.println(items.size());
						
						// For example, 7 new rows means this was the last page, so pulling is
						// switched off and items keeps all the earlier rows plus these 7.
						if (moreCount < 20) {
							listView.setMode(Mode.DISABLED);
						}
					} else {
						newItems.clear();
						moreCount = newItems.size();
						items.addAll(newItems);
						adapter.notifyDataSetChanged();
						listView.onRefreshComplete();
						if (moreCount < 20) {
							listView.setMode(Mode.DISABLED);
						}						
					}
				}
			}
		});
	}

	/**
	 * Scratch list used only by loadMore to hold one page before it is appended to items.
	 */
	private List<JishuCommon> newItems = new ArrayList<JishuCommon>();

	private com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// 下拉加载监听，默认为空
			System.out.println("aaaa");
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			System.out.println("bbbb");
			// 上拉额加载更多（page+1）
			pageIndex++;
			// pageIndex has already been advanced. The four URLs match those in onCreateView, so
			// paging keeps the same login parameters and keyword as the first page.
			if (isSearch) {
				if (BaseApplication.loggedIn) {
					loadMore("https://www.termbase.example/App/ArticleList" + "?tp=5&pageIndex="
							+ pageIndex + "&pageSize=20" + "&compid=" + BaseApplication.userId + "&rcode=" + BaseApplication.userRcode
							+ "&srcVal=ANDROID&keyword=" + S_ZhuanlichaxunFragment.encodeParam(InformationActivity.keyword));
				}else {
					loadMore("https://www.termbase.example/App/ArticleList" + "?tp=5&pageIndex=" + pageIndex +
							"&pageSize=20&srcVal=ANDROID&keyword=" + S_ZhuanlichaxunFragment.encodeParam(InformationActivity.keyword));
				}
			}else {
				if (BaseApplication.loggedIn) {
					loadMore("https://www.termbase.example/App/ArticleList"
							+ "?tp=5&pageIndex=" + pageIndex + "&pageSize=20"
							+ "&compid=" + BaseApplication.userId + "&rcode="
							+ BaseApplication.userRcode + "&srcVal=ANDROID");
				} else {
					loadMore("https://www.termbase.example/App/ArticleList" + "?tp=5&pageIndex="
							+ pageIndex + "&pageSize=20" + "&srcVal=ANDROID");
				}
			}	
		}
	};

	/**
	 * Binds each JishuCommon to a row: its name goes to the title and its date to the time text. A
	 * row view is reused when convertView is supplied.
	 */
	class ItemAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<JishuCommon> items;

		public ItemAdapter(List<JishuCommon> items, Context context) {
			super();
			this.items = items;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null list shows zero rows instead of throwing.
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position; the article id is read from items in the click
			// handler.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			if (convertView == null) {
				v = inflater.inflate(R.layout.fragment_informationlist_item, null);
			} else {
				v = convertView;
			}
			TextView title = (TextView) v.findViewById(R.id.title);
			TextView time = (TextView) v.findViewById(R.id.time);
			title.setText(items.get(position).getName());
			time.setText(items.get(position).getDate());
			return v;
		}

	}
}
