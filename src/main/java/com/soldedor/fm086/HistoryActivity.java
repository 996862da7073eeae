/*
 * Shows the signed-in user's translation history from the server as a list, and lets the user open
 * an entry, delete checked entries or clear them all. onCreate wires views and handlers once, and
 * onResume calls loadHistory each time the screen appears. Each load replaces historyItems and
 * rebuilds checkedStates, so the two lists stay aligned by index. The static editMode flag, read
 * by the adapter while binding rows, decides whether row checkboxes and the bottom action bar
 * show. Delete and clear send requests, then reload or empty the local lists when the server
 * reports success.
 */
package com.soldedor.fm086;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.beans.DictHistoryItem;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import com.lidroid.xutils.HttpUtils;

public class HistoryActivity extends Activity {

	/**
	 * Binds each DictHistoryItem to a row. It keeps the reference to the activity's historyItems
	 * list that it was given, so changes to that list appear after notifyDataSetChanged.
	 */
	class HistoryAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<DictHistoryItem> items;

		public HistoryAdapter(Context context, ArrayList<DictHistoryItem> items) {
			this.context = context;
			this.items = items;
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

			// The position doubles as the id; the item click handler looks items up by position,
			// not by this id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The ListView may pass in a recycled row, and a new one is inflated only when none is
			// given, so every view below must be set again on each call.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_word_history, parent, false);
			}
			TextView bottom = (TextView) convertView
					.findViewById(R.id.tv_bottom);
			TextView top = (TextView) convertView.findViewById(R.id.tv_top);
			TextView date = (TextView) convertView.findViewById(R.id.tv_date);
			checkBox = (CheckBox) convertView.findViewById(R.id.imageView1);
			checkBox.setClickable(false);
			// The checked state is read from checkedStates at the same index, so that list must
			// hold an entry for every bound position.
			checkBox.setChecked(checkedStates.get(position));
			// 编辑模式
			if (editMode) {

				// Visibility follows the shared editMode flag; the edit button flips it and then
				// rebinds every visible row.
				checkBox.setVisibility(View.VISIBLE);

			} else {
				checkBox.setVisibility(View.GONE);
			}
			// The position is copied into a final local so the listener can record the toggle
			// against this row's index in checkedStates.
			final int position2 = position;
			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (((CheckBox) v).isChecked()) {
						checkedStates.set(position2, true);
					} else {
						checkedStates.set(position2, false);
					}
				}
			});

			bottom.setText(items.get(position).getEnglish());
			top.setText(items.get(position).getChinese());
			date.setText(items.get(position).getTrackTime());

			return convertView;
		}

	}

	private ImageView backButton;
	private Button editButton;
	private TextView titleView;
	private LinearLayout bottomLayout;
	private LinearLayout clearLayout;
	private LinearLayout deleteLayout;

	/**
	 * Static, so every instance of this activity shares the flag; onDestroy sets it back to false
	 * so a new instance starts outside edit mode.
	 */
	public static boolean editMode = false;
	private LinearLayout noDataLayout;
	/**
	 * One entry per item in historyItems, in the same order. loadHistory refills it with false for
	 * each item, and clearAll empties it.
	 */
	private List<Boolean> checkedStates = new ArrayList<Boolean>();
	private CheckBox checkBox;
	private ListView listView;
	private HistoryAdapter adapter;
	private ArrayList<DictHistoryItem> historyItems = new ArrayList<DictHistoryItem>();
	/**
	 * Comma-separated ids of the checked items, ending with a comma; the delete handler builds it
	 * and deleteSelected trims the last comma.
	 */
	private String selectedIds = "";

	private void initViews() {

		noDataLayout = (LinearLayout) findViewById(R.id.nodata);
		listView = (ListView) findViewById(R.id.lv_word_history);
		bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
		clearLayout = (LinearLayout) findViewById(R.id.qingkong);
		deleteLayout = (LinearLayout) findViewById(R.id.shanchu);
		titleView = (TextView) findViewById(R.id.title);
		backButton = (ImageView) findViewById(R.id.back_button);
		editButton = (Button) findViewById(R.id.edit);

		editButton.setVisibility(View.VISIBLE);
		titleView.setText("翻译历史");
		editButton.setText("编辑");

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				finish();
			}
		});

		// The adapter is created here but is attached to the ListView only after a load that
		// returns a data array.
		adapter = new HistoryAdapter(this, historyItems);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(HistoryActivity.this,
						FanyihistoyrDetailsActivity.class);
				// The detail screen receives the item's server id and a fixed isEnglish of false.
				intent.putExtra("id", historyItems.get(position).getId());
				intent.putExtra("isEnglish", false);
				startActivity(intent);

			}
		});

		// 清空
		clearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(HistoryActivity.this);
				builder.setTitle("提示");
				builder.setMessage("确定要清空历史记录吗？");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								clearAll();
							}
						}).setNegativeButton("取消", null).create();
				builder.show();
			}
		});

		// 删除
		deleteLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Collects the ids of every checked index. Example: with ids 5, 7 and 9 and only
				// the first and last checked, selectedIds becomes "5,9," and deleteSelected sends
				// "5,9". With nothing checked the string stays empty, and a toast asks for a
				// selection instead of sending a request.
				if (historyItems.size() > 0) {
					selectedIds = "";
					for (int i = 0; i < checkedStates.size(); i++) {
						if (checkedStates.get(i)) {
							selectedIds = selectedIds
									+ historyItems.get(i).getId() + ",";
						}
					}

					if (selectedIds != null && !selectedIds.equals("")) {
						deleteSelected();
					} else {

						Toast.makeText(HistoryActivity.this, "请选中要删除的内容...",
								Toast.LENGTH_SHORT).show();
					}

				}

			}
		});

		editButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Edit mode cannot start on an empty list, so the bottom bar never appears with
				// nothing to act on.
				if (historyItems.size() < 1) {
					Toast.makeText(HistoryActivity.this, "暂无历史记录，无法编辑...", Toast.LENGTH_SHORT)
							.show();
					return;
				}

				if (editMode) {
					editMode = false;
					editButton.setText("编辑");
					bottomLayout.setVisibility(View.GONE);

				} else {
					editMode = true;
					editButton.setText("取消");
					bottomLayout.setVisibility(View.VISIBLE);
				}
				// Rebinding every row is what shows or hides the checkboxes after the flag
				// changes.
				adapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * Requests the whole history as one page (page 1, size 10000) for the user id and rcode held
	 * in BaseApplication.
	 */
	private void loadHistory() {

		RequestParams params = new RequestParams();
		params.addBodyParameter("compid", "" + BaseApplication.userId);
		params.addBodyParameter("rcode", BaseApplication.userRcode);
		params.addBodyParameter("tp", "0");
		params.addBodyParameter("pageIndex", "1");
		params.addBodyParameter("pageSize", "10000");

		new HttpUtils().send(HttpRequest.HttpMethod.POST,
				"https://www.dict-service.example/App/GetTrackData", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {

						Toast.makeText(HistoryActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
						// The empty view is set on both failure and success, so the no-data layout
						// shows whenever the list ends up empty.
						listView.setEmptyView(noDataLayout);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						System.out.println(responseInfo.result);
						try {
							JSONArray jsonArray = JSON
									.parseObject(responseInfo.result)
									.getJSONArray("data");
							// When the response has no data array, the current items and checked
							// states are left unchanged.
							if (jsonArray != null) {
								historyItems.clear();
								historyItems
										.addAll(JSON.parseArray(
												jsonArray.toJSONString(),
												DictHistoryItem.class));
								listView.setAdapter(adapter);
								adapter.notifyDataSetChanged();

								// Rebuilt after the items are replaced, with one false per item;
								// this also drops any selections made before the reload.
								checkedStates.clear();
								for (int i = 0; i < historyItems.size(); i++) {
									checkedStates.add(false);
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(HistoryActivity.this, "数据异常", Toast.LENGTH_SHORT)
									.show();
						} finally {
							// Runs after both success and a parse failure, so the list reflects
							// whatever historyItems now holds.
							adapter.notifyDataSetChanged();
						}

						listView.setEmptyView(noDataLayout);

					}
				});

	}

	/**
	 * Sends selectedIds without its final comma. The delete handler calls this only when
	 * selectedIds is non-empty, so the substring end is never negative.
	 */
	public void deleteSelected() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("compid", "" + BaseApplication.userId);
		params.addBodyParameter("rcode", BaseApplication.userRcode);
		params.addBodyParameter("categroyName", "词典翻译");
		params.addBodyParameter("idList", selectedIds.substring(0, selectedIds.length() - 1));

		System.out.println(selectedIds.substring(0, selectedIds.length() - 1));
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://www.dict-service.example/App/TrackDataDele", params,
				new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {

				Toast.makeText(HistoryActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				System.out.println(responseInfo.result);
				String msg = JSON.parseObject(responseInfo.result)
						.getString("Msg");

				// Success means the Msg field exactly matches the server's success text. On a
				// match the whole list is reloaded from the server instead of rows being removed
				// locally, which also unchecks every box.
				if (msg.equals("删除成功")) {

					loadHistory();
				} else {
					Toast.makeText(HistoryActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
				}

			}
		});

	}

	/*
	 * 清空所有
	 */
	public void clearAll() {
		// Clearing is a single request for the fixed category name, with no id list.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("compid", "" + BaseApplication.userId);
		params.addBodyParameter("rcode", BaseApplication.userRcode);
		params.addBodyParameter("categroyName", "词典翻译");
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://www.dict-service.example/App/ClearTrackData", params,
				new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {

				Toast.makeText(HistoryActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				String msg = JSON.parseObject(responseInfo.result)
						.getString("Msg");
				// On the server's success text, the local lists are emptied and edit mode ends,
				// which restores the edit button label and hides the bottom bar.
				if (msg.equals("成功")) {
					historyItems.clear();
					checkedStates.clear();
					adapter.notifyDataSetChanged();
					editButton.setText("编辑");
					bottomLayout.setVisibility(View.GONE);
					editMode = false;
				} else {
					Toast.makeText(HistoryActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_word_history);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the shared static flag so the next instance of this screen opens outside edit
		// mode.
		editMode = false;
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Reloading on every resume refreshes the list when the user returns from the detail
		// screen.
		loadHistory();
	}

}
