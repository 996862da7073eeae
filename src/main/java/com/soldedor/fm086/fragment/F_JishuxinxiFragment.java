/*
 * Shows the user's saved technical-information entries fetched from a server, lets the user tick
 * and delete some or clear them all, and opens an entry's detail screen on tap. onResume starts
 * LoadTask, whose reply fills the static items list and the parallel checkedStates list that the
 * adapter reads by position. DeleteTask reloads through LoadTask after a successful reply, while
 * ClearTask empties both lists locally once the server confirms. Edit mode is switched by two
 * broadcasts from the hosting activity, registered in onCreateView and unregistered in onDestroy,
 * and the static editMode flag decides whether each row shows its checkbox.
 */
package com.soldedor.fm086.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.soldedor.fm086.FavoritesActivity;
import com.soldedor.fm086.InformationActivity;
import com.soldedor.fm086.JishuxinxiActivity;
import com.soldedor.fm086.NewFavoritesActivity;
import com.soldedor.fm086.R;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.beans.Ziliaoku;

import java.util.ArrayList;
import java.util.List;

public class F_JishuxinxiFragment extends Fragment {

	private ListView listView;
	/**
	 * Static and shared by the adapter, the delete handler and the item click listener; it is
	 * always cleared and refilled in place, so the adapter's reference to this same list stays
	 * valid.
	 */
	public static List<Ziliaoku> items = new ArrayList<Ziliaoku>();// 存储数据
	public static ZiliaokuAdapter adapter;// 适配器
	public static boolean editMode = false;// 编辑模式
	private CheckBox checkBox;// 复选框
	/**
	 * Parallel to items by index: entry i tells whether row i is ticked. It is rebuilt as all
	 * false after each non-empty load.
	 */
	public static List<Boolean> checkedStates = new ArrayList<Boolean>();// 各条目是否选中
	/**
	 * Never changed in this class, so every list request asks for page 1; with pageSize 20000 that
	 * one page is meant to carry the whole list.
	 */
	private int pageIndex = 1;
	private ImageView clearButton;// 清空
	private ImageView deleteButton;// 删除
	private LinearLayout emptyLayout;// 提示文字
	private TextView tipText;// 提示
	/**
	 * Built by the delete handler as ids joined with a trailing comma, e.g. ids 3 and 7 give
	 * "3,7,". The last comma is cut before the request is sent.
	 */
	private String selectedIds = "";// 选中的ids
	private RelativeLayout bottomLayout;// 布局
	private View rootView;// view

	// 编辑广播
	BroadcastReceiver editReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {

			// Edit mode is entered only when there is something to select; with an empty list the
			// button text is reset and a toast is shown instead.
			if (items.size() > 0) {
				editMode = true;
				FavoritesActivity.editButton.setText("取消");
				bottomLayout.setVisibility(View.VISIBLE);
				// Redraws the rows so getView makes their checkboxes visible.
				adapter.notifyDataSetChanged();
			} else {
				editMode = false;
				FavoritesActivity.editButton.setText("编辑");
				Toast.makeText(getActivity(), "暂无收藏，无法编辑...",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	// 取消广播
	BroadcastReceiver clearReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {

			FavoritesActivity.editButton.setText("编辑");
			editMode = false;
			bottomLayout.setVisibility(View.GONE);
			// Without this the rows keep showing their checkboxes, because visibility is only set
			// in getView.
			adapter.notifyDataSetChanged();// 要更新

		}
	};

	// 页面销毁
	@Override
	public void onDestroy() {

		// Both receivers were registered on the activity in onCreateView, so they are removed from
		// that same activity here.
		getActivity().unregisterReceiver(editReceiver);
		getActivity().unregisterReceiver(clearReceiver);
		super.onDestroy();
	}

	@Override
	public void onResume() {// 页面加载时

		// Runs on every resume, so coming back from the detail screen reloads the list from the
		// server.
		String url = "https://www.api-host.example/App/MaterialList?compid="
				+ BaseApplication.userId + "&rcode=" + BaseApplication.userRcode + "&category=5&pageSize=20000&pageIndex="+pageIndex;
		new LoadTask().execute(url);
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.databankfragment1, container,
				false);

		bottomLayout = (RelativeLayout) rootView
				.findViewById(R.id.bottomLayout);
		listView = (ListView) rootView.findViewById(R.id.listView1);// 拿到listView
		clearButton = (ImageView) rootView.findViewById(R.id.qingkong);// 清空
		deleteButton = (ImageView) rootView.findViewById(R.id.shanchu);
		emptyLayout = (LinearLayout) rootView.findViewById(R.id.tishizanwu);
		tipText = (TextView) rootView.findViewById(R.id.tishiText);
		tipText.setText("技术信息");
		// 注册广播
		IntentFilter intentFilter = new IntentFilter(
				FavoritesActivity.techInfoAction);
		// The hosting activity's edit and cancel actions arrive as broadcasts, which is how this
		// fragment learns to enter or leave edit mode.
		getActivity().registerReceiver(editReceiver, intentFilter);

		IntentFilter intentFilter2 = new IntentFilter(
				FavoritesActivity.cancelTechInfoAction);
		getActivity().registerReceiver(clearReceiver, intentFilter2);

		// 清空按下效果
		clearButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Grey while pressed, transparent on release; returning false leaves the event
				// unconsumed so the click listener still fires.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					clearButton.setBackgroundColor(Color.parseColor("#d3d3d3"));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					clearButton.setBackgroundColor(Color.parseColor("#00000000"));
				} else {
					return false;
				}

				return false;
			}
		});

		// 删除按下效果
		deleteButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Same press effect as the clear button, again returning false so the click is
					// still delivered.
					deleteButton.setBackgroundColor(Color.parseColor("#d3d3d3"));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					deleteButton.setBackgroundColor(Color.parseColor("#00000000"));
				} else {
					return false;
				}

				return false;
			}
		});

		// 清空按钮响应事件
		clearButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setTitle("提示");
				builder.setMessage("确定要清空技术信息吗？");

				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Asks the server to clear the whole category 5; local state is
								// only changed in ClearTask once the reply confirms it.
								String url = "https://www.api-host.example/App/MaterialClear?compid="
										+ BaseApplication.userId + "&rcode="+BaseApplication.userRcode+"&category=5";
								new ClearTask().execute(url);
							}
						}).setNegativeButton("取消", null);

				builder.create();
				builder.show();

			}
		});

		// 删除按钮响应事件
		deleteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (items.size() > 0) {
					selectedIds = "";
					// Walks checkedStates by index and reads items at the same index, relying on
					// both lists being built together in LoadTask.
					for (int i = 0; i < checkedStates.size(); i++) {

						if (checkedStates.get(i) == true) {

							selectedIds += items.get(i).getId() + ",";
						}
					}
					// No row ticked leaves selectedIds empty, so the user gets a hint and no
					// request is sent.
					if (selectedIds == null || selectedIds.equals("")) {

						Toast.makeText(getActivity(), "请选中要删除的内容...",
								Toast.LENGTH_SHORT).show();
					} else {
						// The substring drops the trailing comma, e.g. "3,7," becomes "3,7"; the
						// length is at least 2 here because the empty case was handled above.
						String url = "https://www.api-host.example/App/MaterialDele?compid="
								+ BaseApplication.userId+ "&rcode="
										+ BaseApplication.userRcode+"&idList=" + selectedIds.substring(0,
										selectedIds.length() - 1);
						new DeleteTask().execute(url);
					}
				}
			}
		});

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		// The adapter wraps the same static list object, so later clear and addAll calls show up
		// after notifyDataSetChanged.
		adapter = new ZiliaokuAdapter(items, getActivity());// 适配器
		super.onActivityCreated(savedInstanceState);
	}

	// 清空异步
		class ClearTask extends AsyncTask<String, Void, String> {

			@Override
			protected String doInBackground(String... params) {
						
				// Runs off the main thread; the returned text, or null, is handed to
				// onPostExecute.
				return InformationActivity.fetchText(params[0]);
			}

			@Override
			protected void onPostExecute(String result) {// 返回数据

				if(result!=null){
					
					System.out.println(result);
					JSONObject jsonObject = JSON.parseObject(result);
					String Msg = jsonObject.getString("Msg");
					
					// Only this exact Msg value counts as success; any other reply leaves the list
					// and edit mode unchanged.
					if(Msg.equals("删除成功")){
						
						bottomLayout.setVisibility(View.GONE);// 隐藏编辑按钮
						FavoritesActivity.editButton.setText("编辑");
						editMode = false;
						
						// Both lists are emptied together so checkedStates never holds entries for
						// rows that no longer exist.
						items.clear();
						checkedStates.clear();
						adapter.notifyDataSetChanged();
						
						emptyLayout.setVisibility(View.VISIBLE);
						
					}
				}
								
				super.onPostExecute(result);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
		}

	// 删除异步
	class DeleteTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			return InformationActivity.fetchText(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {// 返回数据
			// The request may finish after the fragment has left its activity; returning early
			// avoids toasts and reloads without a context.
			if (getActivity() == null) return;
			
			if (result != null) {
				System.out.println(result);
				// Success is detected by finding the status text in the raw reply rather than by
				// parsing it.
				if (result.indexOf("status\":\"success") != -1) {

					String url = "https://www.api-host.example/App/MaterialList?compid="
							+ BaseApplication.userId + "&rcode=" + BaseApplication.userRcode + "&category=5&pageSize=20000&pageIndex="+pageIndex;
					new LoadTask().execute(url);
				}else{
					Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	// 加载数据异步
	class LoadTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			System.out.println(params[0]);
			return InformationActivity.fetchText(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			if (getActivity() == null) return;

			if (result != null) {

				// totalCount picks the branch below; fastjson's getIntValue yields 0 when the key
				// is absent, which falls into the empty branch.
				int totalCount = JSON.parseObject(result)
						.getIntValue("totalCount");
				String Msg = JSON.parseObject(result).getString("Msg");

				if (totalCount > 0) {

					String data = JSON.parseObject(result).getString(
							"data");

					items.clear();
					// Replaces the contents in place instead of assigning a new list, since the
					// adapter holds the old reference.
					items.addAll(parseItems(data));

					// The adapter is attached to the ListView only in this non-empty branch.
					listView.setAdapter(adapter);
					listView.setDividerHeight(0);

					adapter.notifyDataSetChanged();

					// 选中的选项
					checkedStates.clear();
					// One false per item so that checkedStates has the same length as items and
					// every row starts unticked.
					for (int i = 0; i < items.size(); i++) {
						checkedStates.add(false);// 默认没选中
					}

					// 条目点击
					listView.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int position, long id) {

							Intent intent = new Intent(getActivity(),
									JishuxinxiActivity.class);
							// 把id传过去
							intent.putExtra("id", items.get(position)
									.getArticleID());
							startActivity(intent);
							System.out.println(items.get(position).getArticleID());
						}
					});

					// 提示文字
					emptyLayout.setVisibility(View.GONE);

				} else {
					
					// On this particular message, a broadcast with
					// NewFavoritesActivity.clearJsInfoAction is sent so receivers of that action
					// can react to the empty list.
					if(Msg.equals("暂无数据")){
						
						Intent intent = new Intent(NewFavoritesActivity.clearJsInfoAction);
						getActivity().sendBroadcast(intent);
					}

					items.clear();
					adapter.notifyDataSetChanged();

					// 提示文字
					emptyLayout.setVisibility(View.VISIBLE);
				}
			} else {
				// A null reply from fetchText is treated the same as an empty list.
				items.clear();
				adapter.notifyDataSetChanged();

				// 提示文字
				emptyLayout.setVisibility(View.VISIBLE);
			}

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * parse json list data to JavaBean list 解析json数组 如 [{},{},{}]
	 */
	public static List<Ziliaoku> parseItems(String jsonList) {

		// Parses the text as an array, writes it back to JSON and binds each element to Ziliaoku,
		// so a non-array input fails at the first step.
		JSONArray data = JSON.parseArray(jsonList);
		return JSON.parseArray(data.toJSONString(),
				Ziliaoku.class);
	}

	public class ZiliaokuAdapter extends BaseAdapter {// 适配器

		private LayoutInflater inflater;
		private List<Ziliaoku> items;

		public ZiliaokuAdapter(List<Ziliaoku> items, Context context) {
			this.items = items;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the ListView shows no rows instead of failing.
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Recycled rows are reused; only when none is offered is a new row inflated.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.fragment_ziliaoku_item,
						null);
			}
			// The shared checkBox field is reassigned on every bind; the ticked state comes from
			// checkedStates, so a recycled row never keeps another row's tick.
			checkBox = (CheckBox) convertView.findViewById(R.id.imageView1);
			checkBox.setChecked(checkedStates.get(position));
			TextView title = (TextView) convertView.findViewById(R.id.title);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			if (editMode == true) {
				checkBox.setVisibility(View.VISIBLE);
			} else
				checkBox.setVisibility(View.GONE);// 复选框

			// Reinstalled on every bind so the listener captures this row's position and not the
			// one a recycled view had before.
			checkBox.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (((CheckBox) arg0).isChecked())
						checkedStates.set(position, true);
					else {
						checkedStates.set(position, false);
					}
				}
			});

			// Title text comes from the entry's article title; name is read but not used further.
			String name = items.get(position).getArticleTitle();
			title.setText(items.get(position).getArticleTitle());

			return convertView;
		}
	}

}
