/*
 * Shows the user's saved word list, fetched by POST from a remote service with the user's compid
 * and rcode. It also offers an edit mode where rows can be ticked and then deleted, or the whole
 * list cleared. The activity owns wordItems and hands the same list to the adapter, so every
 * change followed by notifyDataSetChanged redraws the ListView. selectedIds gathers the ids of
 * ticked rows, and editMode decides whether checkboxes are shown. After a successful delete or
 * clear the list is emptied and reloaded from page 1, and each resume reloads it too.
 */
package com.soldedor.fm086;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.soldedor.fm086.beans.WordListItem;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import com.lidroid.xutils.HttpUtils;

import java.util.ArrayList;

/**
 * 单词本
 */
public class WordListActivity extends Activity implements View.OnClickListener {
	private ListView listView;
	/**
	 * The adapter holds this very instance, so it must be changed in place with clear and addAll;
	 * assigning a new list would leave the adapter drawing the old one.
	 */
	private ArrayList<WordListItem> wordItems = new ArrayList<WordListItem>();
	private TextView titleView;
	private Button editButton;// 编辑按钮
	private boolean editMode = false;// 是否处于编辑模式
	private ImageView backButton;// 返回按钮
	private WordListAdapter adapter;
	private Context context;
	private LinearLayout editLayout;// 编辑按钮面板
	private TextView clearAllView;// 清空单词本
	private TextView deleteSelectedView;// 删除选中项
	private LinearLayout emptyView;// 空页面
	/**
	 * Word ids of ticked rows in the order they were ticked; deleteSelected joins them into the
	 * idList parameter.
	 */
	private ArrayList<Integer> selectedIds = new ArrayList<Integer>();
	/**
	 * Sent as pageIndex beside a fixed pageSize of 10000; callers reset it to 1 before reloading.
	 */
	private int pageIndex = 1;

	/**
	 * 取消编辑模式
	 */
	private void exitEditMode() {
		// Does nothing outside edit mode, so onPause can call it unconditionally.
		if (editMode) {
			editMode = false;
			editButton.setText("编辑");
			adapter.notifyDataSetChanged();
			// Resets the item flags and the id list together so that re-entering edit mode starts
			// with nothing ticked.
			clearSelection();
			editLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 确认清空单词本
	 */
	private void showClearConfirm() {
		// Parameters are built before the dialog and captured by the confirm listener; no request
		// is sent unless the user taps the confirm button.
		RequestParams params = new RequestParams();
		params.addBodyParameter("compid", BaseApplication.userId
				+ "");
		params.addBodyParameter("rcode", BaseApplication.userRcode);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("确定要清空单词本吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			HttpUtils httpRequester = new HttpUtils();

			@Override
			public void onClick(DialogInterface dialog, int which) {
				httpRequester
						.send(HttpRequest.HttpMethod.POST,
								"https://www.wordbook.example/App/WoreBookClear",
								params, new RequestCallBack<String>() {
									// A failed clear is ignored: the list and edit mode stay as
									// they were and no message is shown.
									@Override
									public void onFailure(
											HttpException error, String msg) {
									}

									@Override
									public void onSuccess(
											ResponseInfo<String> responseInfo) {
										// The reload is asynchronous, so exitEditMode runs before
										// the new list arrives.
										wordItems.clear();
										pageIndex = 1;
										loadWordList();
										exitEditMode();
									}
								});
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		}).create();
		builder.show();
	}

	/**
	 * 删除选中项
	 */
	private void deleteSelected() {
		StringBuffer sb = new StringBuffer();
		// With nothing ticked the user gets a toast and no request is sent.
		if (selectedIds.size() == 0) {
			Toast.makeText(context, "您未选中任何条目", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// Joins ids with commas and no trailing comma; for example 5, 9, 12 gives "5,9,12" and a
		// single 7 gives "7".
		for (int i = 0; i < selectedIds.size(); i++) {
			sb.append(selectedIds.get(i)
					+ (i == selectedIds.size() - 1 ? "" : ","));
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("compid", BaseApplication.userId
				+ "");
		params.addBodyParameter("rcode", BaseApplication.userRcode);
		params.addBodyParameter("idList", sb.toString());
		HttpUtils httpRequester = new HttpUtils();
		httpRequester.send(HttpRequest.HttpMethod.POST,
				"https://www.wordbook.example/App/WoreBookDele",
				params, new RequestCallBack<String>() {
					// Failure is silent; the selection and the list stay as they were.
					@Override
					public void onFailure(HttpException error, String msg) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Unlike clear-all, edit mode stays on after deleting, so checkboxes
						// remain visible for further deletes.
						wordItems.clear();
						adapter.notifyDataSetChanged();
						selectedIds.clear();
						pageIndex = 1;
						loadWordList();
					}
				});
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// Must be set first, because the adapter, toasts and dialogs all use it.
		context = this;
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText("单词本");
		backButton = (ImageView) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
		editButton = (Button) findViewById(R.id.edit);
		editButton.setVisibility(View.VISIBLE);
		listView = (ListView) findViewById(R.id.listview);
		emptyView = (LinearLayout) findViewById(R.id.nowordlist);
		adapter = new WordListAdapter(context, wordItems);
		listView.setAdapter(adapter);
		listView.setDividerHeight(0);
		editButton.setOnClickListener(this);
		editLayout = (LinearLayout) findViewById(R.id.layout_ll);
		clearAllView = (TextView) findViewById(R.id.clear_all);
		clearAllView.setOnClickListener(this);
		deleteSelectedView = (TextView) findViewById(R.id.delete_selected);
		deleteSelectedView.setOnClickListener(this);
	}

	/**
	 * 加载单词列表
	 */
	private void loadWordList() {
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("加载数据中");
		progressDialog.setCancelable(true);
		RequestParams params = new RequestParams();
		params.addBodyParameter("compid", BaseApplication.userId
				+ "");
		params.addBodyParameter("rcode", BaseApplication.userRcode);
		params.addBodyParameter("pageIndex", pageIndex + "");
		// A page size this large asks for up to 10000 words in one response.
		params.addBodyParameter("pageSize", "10000");
		HttpUtils httpRequester = new HttpUtils();
		httpRequester.send(HttpRequest.HttpMethod.POST,
				"https://www.wordbook.example/App/WordBookList",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Toast.makeText(context, "加载失败",
								Toast.LENGTH_SHORT).show();
						// Binds the placeholder layout so it appears when the list has no rows.
						listView.setEmptyView(emptyView);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						try {
							// Expects a JSON object whose "data" array maps field by field onto
							// WordListItem. If parseObject throws, the clear below is never
							// reached and the old items stay. If "data" is missing, the list is
							// left empty.
							JSONArray jsonArray = JSON.parseObject
									(responseInfo.result).getJSONArray("data");
							// 重复请求时只保留最新结果
							wordItems.clear();
							if (jsonArray != null) {
								wordItems.addAll(JSON.parseArray
										(jsonArray.toJSONString(),
												WordListItem.class));
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(context, "数据异常",
									Toast.LENGTH_SHORT).show();
						} finally {
							// Runs on every outcome, so the view always matches whatever wordItems
							// now holds.
							adapter.notifyDataSetChanged();
						}
					}
				});
	}

	/**
	 * 单词本列表adapter
	 */
	private class WordListAdapter extends BaseAdapter {
		/**
		 * Reassigned on every getView call and used only within that call.
		 */
		private ViewHolder holder = null;
		private Context context;
		private ArrayList<WordListItem> items;

		public WordListAdapter(Context context, ArrayList<WordListItem> items) {
			this.context = context;
			this.items = items;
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
			// The row position, not the word id; deletion reads getId from the item itself.
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// A new row is inflated once and its children cached in a ViewHolder on the tag; a
			// recycled row reuses that holder and skips findViewById.
			if (view == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				view = inflater.inflate(R.layout.item_wordlist, parent, false);
				holder = new ViewHolder();
				holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
				holder.topText = (TextView) view.findViewById(R.id.tv_top);
				holder.bottomText = (TextView) view.findViewById(R.id.tv_bottom);
				holder.dateText = (TextView) view.findViewById((R.id.date));
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// getIsEnglish picks which language goes on the top line; the other goes below.
			if (items.get(position).getIsEnglish()) {
				holder.topText.setText(items.get(position).getEnglish());
				holder.bottomText.setText(items.get(position).getChinese());
			} else {
				holder.topText.setText(items.get(position).getChinese());
				holder.bottomText.setText(items.get(position).getEnglish());
			}
			if (editMode) {
				holder.checkBox.setVisibility(View.VISIBLE);
				// A fresh listener is bound for each row, capturing that row's position.
				holder.checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (((CheckBox) view).isChecked()) {
							items.get(position).setSelected(true);
							// Wrapping the id in an Integer makes the remove below call
							// remove(Object), matching by value; a plain int would pick
							// remove(int) and remove by index.
							selectedIds.add(new Integer(items.get(position)
									.getId()));
						} else {
							items.get(position).setSelected(false);
							selectedIds.remove(new Integer(items.get(position)
									.getId()));
						}
					}
				});
			} else {
				holder.checkBox.setVisibility(View.GONE);
			}
			holder.dateText.setText(items.get(position).getAddTime());
			// setChecked does not fire the OnClickListener, so restoring a recycled row's tick
			// leaves selectedIds unchanged.
			holder.checkBox.setChecked(items.get(position).isSelected());
			return view;
		}
	}

	/**
	 * Caches a row's child views so getView can rebind without searching them again.
	 */
	class ViewHolder {
		TextView topText;
		TextView bottomText;
		TextView dateText;
		CheckBox checkBox;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_word_list);
		initViews();
	}

	@Override
	protected void onRestart() {
		// onRestart is followed by onStart and onResume, which sends a second load; each
		// successful load replaces the whole list.
		wordItems.clear();
		adapter.notifyDataSetChanged();
		loadWordList();
		super.onRestart();
	}

	@Override
	protected void onResume() {
		// Also runs right after onCreate, so the first load of the list happens here.
		wordItems.clear();
		adapter.notifyDataSetChanged();
		loadWordList();
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen drops edit mode and the selection, so on return the list shows
		// without checkboxes.
		exitEditMode();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.edit:
			// Edit mode cannot be entered while the list is empty.
			if (wordItems.size() == 0) {
				Toast.makeText(context, "暂无收藏，无法编辑", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			// Leaving edit mode takes the same steps as exitEditMode, with the clicked button
			// relabelled.
			if (editMode) {
				editMode = false;
				((Button) view).setText("编辑");
				adapter.notifyDataSetChanged();
				clearSelection();
				editLayout.setVisibility(View.GONE);
			} else {
				editMode = true;
				adapter.notifyDataSetChanged();
				((Button) view).setText("取消");
				editLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.clear_all:
			showClearConfirm();
			break;
		case R.id.delete_selected:
			deleteSelected();
			break;
		default:
			break;
		}
	}

	/**
	 * Flags and ids are cleared together so that redrawn checkboxes and the pending delete list
	 * stay in agreement.
	 */
	public void clearSelection() {
		for (int i = 0; i < wordItems.size(); i++) {
			wordItems.get(i).setSelected(false);
		}
		selectedIds.clear();
	}
}
