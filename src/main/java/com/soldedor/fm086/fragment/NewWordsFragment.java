/*
 * Shows the user's saved word book as a list grouped by initial letter, with an edit mode for
 * deleting chosen entries or clearing them all. Each load posts the user's compid and rcode to the
 * list endpoint. It gives every item an initial (the first English letter, or a pinyin initial
 * derived from GBK bytes), sorts by that initial and hands the sorted list to WordListAdapter.
 * Broadcasts from NewWordsBookActivity switch edit mode on and off, and the adapter reads that
 * activity's static isEditing flag while binding rows. Ticked rows collect their ids in
 * selectedIds, which the delete request sends and every reload clears.
 */
package com.soldedor.fm086.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.soldedor.fm086.NewWordsBookActivity;
import com.soldedor.fm086.R;
import com.soldedor.fm086.WordBookActivity;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.beans.WordListItem;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 生词本
 */
public class NewWordsFragment extends Fragment {

	private ListView listView;
	private WordListAdapter adapter;
	private LinearLayout emptyView;
	private TextView groupTitle;
	private LinearLayout editLayout;
	private LinearLayout clearAllButton;
	private LinearLayout deleteSelectedButton;
	/**
	 * Stays empty; it backs the adapter when a response carries no data array, so the list falls
	 * back to its empty view.
	 */
	private ArrayList<WordListItem> emptyItems = new ArrayList<WordListItem>();
	/**
	 * Holds the same item objects as fetchedItems after sorting. The adapter, the scroll header
	 * and item clicks all index into it by position, so it must match the rows on screen.
	 */
	private ArrayList<WordListItem> sortedItems = new ArrayList<WordListItem>();
	private ArrayList<WordListItem> fetchedItems = new ArrayList<WordListItem>();
	/**
	 * Ids of rows ticked in edit mode, stored as Integer objects so they can be removed by value.
	 */
	private ArrayList<Integer> selectedIds = new ArrayList<Integer>();

	/**
	 * Entering edit mode is refused while nothing is loaded. Otherwise the flag is set and the
	 * rows are rebound, so getView draws checkboxes.
	 */
	BroadcastReceiver editStartReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (fetchedItems.size()==0){
				Toast.makeText(BaseApplication.instance,"暂无收藏，无法编辑",Toast.LENGTH_SHORT).show();
				return;
			}
			NewWordsBookActivity.isEditing = true;
			adapter.notifyDataSetChanged();
			NewWordsBookActivity.editButton.setText("取消");
			editLayout.setVisibility(View.VISIBLE);
		}
	};
	/**
	 * Leaving edit mode restores the button text, hides the bottom bar and unticks everything
	 * through clearSelection, so the next session starts with nothing selected.
	 */
	BroadcastReceiver editEndReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			NewWordsBookActivity.editButton.setText("编辑");
			adapter.notifyDataSetChanged();
			clearSelection();

			editLayout.setVisibility(View.GONE);
			NewWordsBookActivity.isEditing = false;
		}
	};

	/**
	 * The request parameters and client are built before the dialog appears, but the POST is only
	 * sent if the positive button is pressed. The list is reloaded only when the response status
	 * equals "success"; failures are ignored.
	 */
	private void showClearConfirm() {

		final RequestParams params = new RequestParams();
		params.addBodyParameter("compid", "" + BaseApplication.userId);
		params.addBodyParameter("rcode", BaseApplication.userRcode);
		final HttpUtils requester = new HttpUtils();

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("提示");
		builder.setMessage("确定要清空单词本吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				requester.send(HttpRequest.HttpMethod.POST,
						"https://www.wordbook.example/App/WoreBookClear", params,
						new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException e, String s) {}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								System.out.println(responseInfo.result);
								JSONObject jsonObject = JSONObject.parseObject(responseInfo.result);
								if (jsonObject.getString("status").equals("success")) {
									loadWordList();
								}
							}
						});
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		}).create();
		builder.show();
	}

	/**
	 * Joins the selected ids with commas, so [3, 7, 9] becomes "3,7,9". With nothing selected it
	 * shows a toast and sends no request.
	 */
	private void deleteSelected() {

		StringBuffer buffer = new StringBuffer();

		if(selectedIds.size()!=0){
			for (int i = 0; i < selectedIds.size(); i++) {
				// The last id is appended without a trailing comma.
				buffer.append(i == selectedIds.size() - 1 ? selectedIds.get(i) : selectedIds.get(i) + ",");
			}
		}else {
			Toast.makeText(BaseApplication.instance,"您未选中任何条目",Toast.LENGTH_SHORT).show();
			return;
		}

		RequestParams params = new RequestParams();
		params.addBodyParameter("compid", "" + BaseApplication.userId);
		params.addBodyParameter("rcode", BaseApplication.userRcode);
		params.addBodyParameter("idList", buffer.toString());
		final HttpUtils requester = new HttpUtils();
		requester.send(HttpRequest.HttpMethod.POST,
				"https://www.wordbook.example/App/WoreBookDele", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException e, String s) {}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Any successful response drops the selection and reloads, so the rows
						// shown come back from the server's state.
						selectedIds.clear();
						loadWordList();
					}
				});
	}

	/**
	 * Requests page 1 with a page size of 10000, so all entries arrive in one response. On success
	 * it rebuilds both lists, a fresh adapter and the list's scroll and click listeners.
	 */
	private void loadWordList() {

		final ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("加载数据中");
		progressDialog.setCancelable(true);

		RequestParams params = new RequestParams();
		params.addBodyParameter("compid", "" + BaseApplication.userId);
		params.addBodyParameter("rcode", BaseApplication.userRcode);
		params.addBodyParameter("pageIndex", "1");
		params.addBodyParameter("pageSize", "10000");

		final HttpUtils requester = new HttpUtils();
		requester.send(HttpRequest.HttpMethod.POST,
				"https://www.wordbook.example/App/WordBookList", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException e, String s) {
						if (progressDialog != null && progressDialog.isShowing())
							progressDialog.dismiss();
						Toast.makeText(BaseApplication.instance, "加载失败",
								Toast.LENGTH_SHORT).show();
						listView.setEmptyView(emptyView);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The callback can arrive after the fragment has detached. A null activity
						// stops it before any view is touched or any adapter is created.
						if (getActivity() == null) return;
						if (progressDialog != null && progressDialog.isShowing())
							progressDialog.dismiss();
						System.out.println("@@@@@@@@@@@@@@@@+" + responseInfo.result);
						JSONArray jsonArray = JSONObject.parseObject(responseInfo.result)
								.getJSONArray("data");

						if (jsonArray != null) {

							// fetchedItems and selectedIds are emptied before the refill, so ids
							// from the previous load are not sent by a later delete.
							fetchedItems.clear();
							selectedIds.clear();
							fetchedItems.addAll(JSON.parseArray(jsonArray.toJSONString(),WordListItem.class));
							sortedItems.clear();
							// sortByInitial sorts fetchedItems in place and returns that same
							// list, so both lists end in the same order.
							sortedItems.addAll(sortByInitial(fetchedItems));
							// A new adapter replaces the old one on every load. The edit receivers
							// call whichever adapter this field holds.
							adapter = new WordListAdapter(sortedItems, getActivity());
							listView.setAdapter(adapter);
							listView.setOnScrollListener(new AbsListView.OnScrollListener() {
								@Override
								public void onScrollStateChanged(AbsListView view,
										int scrollState) {
								}

								@Override
								public void onScroll(AbsListView view,
										int firstVisibleItem, int visibleItemCount,
										int totalItemCount) {
									// The header above the list shows the initial of the first
									// visible row. The bound check skips positions beyond
									// sortedItems.
									if (firstVisibleItem < sortedItems.size()) {
										groupTitle.setText(sortedItems.get(firstVisibleItem).getInitial());
									}
								}
							});
							listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
									startActivity(new Intent(getActivity(), WordBookActivity.class)
											.putExtra("id",sortedItems.get(position).getDictId())
											.putExtra("name",sortedItems.get(position).getChinese()));
								}
							});
						} else {
							// Without a data array the empty list is shown and the header is
							// hidden. The setEmptyView call after both branches makes emptyView
							// appear whenever the adapter has zero rows.
							adapter = new WordListAdapter(emptyItems,
									getActivity());
							listView.setAdapter(adapter);
							groupTitle.setVisibility(View.GONE);
						}
						listView.setEmptyView(emptyView);
					}
				});
	}

	// GB2312 area/position codes at which each pinyin initial begins
	static final int[] pinyinBoundaries = {1601, 1637, 1833, 2078, 2274,
			2302, 2433, 2594, 2787, 3106,
			3212, 3472, 3635, 3722, 3730,
			3858, 4027, 4086, 4390, 4558,
			4684, 4925, 5249, 5600};
	static final String[] pinyinInitials = {"A", "B", "C", "D", "E",
			"F", "G", "H", "J", "K",
			"L", "M", "N", "O", "P",
			"Q", "R", "S", "T", "W",
			"X", "Y", "Z"};

	/**
	 * Subtracts 160 from every byte, with byte wraparound, and combines the first two bytes as
	 * b[0]*100+b[1]. It returns the initial whose interval [boundary i, boundary i+1) holds that
	 * code. For example, 1700 lies in [1637, 1833), so i is 1 and the result is "B". A code
	 * outside every interval gives "". The caller's array is changed in place.
	 */
	static String initialFromBytes(byte[] b) {
		for (int i = 0; i < b.length; i++) {
			b[i] -= 160;
		}
		int chrValue = b[0] * 100 + b[1];

		// Twenty-three passes read boundaries up to index 23, the last of the 24. Each initial is
		// paired with the range that starts at its own index.
		for (int i = 0; i < 23; i++) {
			if (chrValue >= pinyinBoundaries[i]
					&& chrValue < pinyinBoundaries[i + 1]) {
				return pinyinInitials[i];
			}
		}
		return "";
	}

	/**
	 * Encodes the text as GBK. A first byte of 1 to 127 (a single-byte character) returns null, so
	 * the caller can fall back. Any other first byte goes through initialFromBytes. An encoding
	 * error also returns null, and String.valueOf turns a null argument into "null".
	 */
	public static String toPinyinInitial(String src) {
		byte[] bs = null;
		try {
			bs = String.valueOf(src).getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		return bs[0] < 128 && bs[0] > 0 ? null : initialFromBytes(bs);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// This mainView is Fragment's View, not activity's.
		View mainView = inflater.inflate(R.layout.fragment_new_work_book,
				container, false);

		groupTitle = (TextView) mainView.findViewById(R.id.group_title);
		listView = (ListView) mainView.findViewById(R.id.mListView);
		emptyView = (LinearLayout) mainView.findViewById(R.id.nodata);

		editLayout = (LinearLayout) mainView.findViewById(R.id.layout_ll);
		// The edit bar follows the current static flag, so a recreated view keeps the edit-mode
		// state.
		editLayout.setVisibility(NewWordsBookActivity.isEditing ? View.VISIBLE : View.GONE);

		clearAllButton = (LinearLayout) mainView.findViewById(R.id.clear_all);
		deleteSelectedButton = (LinearLayout) mainView
				.findViewById(R.id.delete_selected);

		// Both receivers are registered on the host activity here and unregistered in onDetach.
		IntentFilter filter1 = new IntentFilter(NewWordsBookActivity.editStartAction);
		getActivity().registerReceiver(editStartReceiver, filter1);
		IntentFilter filter2 = new IntentFilter(NewWordsBookActivity.editEndAction);
		getActivity().registerReceiver(editEndReceiver, filter2);

		clearAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showClearConfirm();
			}
		});
		deleteSelectedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteSelected();
			}
		});

		return mainView;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		getActivity().unregisterReceiver(editStartReceiver);
		getActivity().unregisterReceiver(editEndReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is reloaded on every resume, so changes made on other screens appear.
		loadWordList();
	}

	/**
	 * For English items the initial is the first character, and a lowercase a–z is mapped to
	 * uppercase by position: "apple" gives index 0, which is "A". Any other first character is
	 * kept as it is. For Chinese items the first character goes through toPinyinInitial, and a
	 * null result falls back to that character in uppercase.
	 */
	private ArrayList<WordListItem> sortByInitial(ArrayList<WordListItem> list) {
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getIsEnglish()) {
					list.get(i).setInitial(list.get(i).getEnglish().substring(0, 1));
					if ("abcdefghijklmnopqrstuvwxyz".indexOf(list.get(i).getEnglish().substring(0, 1)) == -1) {
						continue;
					}
					list.get(i).setInitial("ABCDEFGHIJKLMNOPQRSTUVWXYZ".substring("abcdefghijklmnopqrstuvwxyz".indexOf(list.get(i).getEnglish().substring(0, 1)), "abcdefghijklmnopqrstuvwxyz".indexOf(list.get(i).getEnglish().substring(0, 1)) + 1));
				} else {
					String initial = toPinyinInitial(list.get(i).getChinese().substring(0, 1));
					list.get(i).setInitial(initial == null ? list.get(i).getChinese().substring(0, 1).toUpperCase() : initial);
				}
			}
			// "@" sorts first, "#" sorts last, and anything else uses String order, so "A" comes
			// before "B". A null list is returned without change.
			Collections.sort(list, new Comparator<WordListItem>() {
				@Override
				public int compare(WordListItem lhs, WordListItem rhs) {
					if (lhs.getInitial().equals("@") || rhs.getInitial().equals("#"))
						return -1;
					if (lhs.getInitial().equals("#") || rhs.getInitial().equals("@"))
						return 1;
					return lhs.getInitial().compareTo(rhs.getInitial());
				}
			});
		}
		return list;
	}

	class WordListAdapter extends BaseAdapter {

		private List<WordListItem> items;
		private LayoutInflater inflater;

		public WordListAdapter(List<WordListItem> items, Context context) {
			this.items = items;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null item list yields zero rows.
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
		public View getView(final int position, View convertView, ViewGroup parent) {

			WordViewHolder holder = null;
			// Rows are recycled, so child views are looked up once per inflation and cached in the
			// tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_wordlist, null);
				holder = new WordViewHolder();
				holder.titleText = (TextView) convertView.findViewById(R.id.group_title);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
				holder.topText = (TextView) convertView.findViewById(R.id.tv_top);
				holder.bottomText = (TextView) convertView.findViewById(R.id.tv_bottom);
				holder.dateText = (TextView) convertView.findViewById(R.id.date);
				convertView.setTag(holder);
			} else {
				holder = (WordViewHolder) convertView.getTag();
			}

			final WordListItem item = items.get(position);

			if (item.getIsEnglish()) {
				holder.topText.setText(item.getEnglish());
				holder.bottomText.setText(item.getChinese());
			} else {
				holder.topText.setText(item.getChinese());
				holder.bottomText.setText(item.getEnglish());
			}

			if (NewWordsBookActivity.isEditing) {
				holder.checkBox.setVisibility(View.VISIBLE);
				// The listener is bound again on every bind because a recycled row may have shown
				// another item. The captured item is always the one at this position.
				holder.checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (((CheckBox) v).isChecked()) {
							item.setSelected(true);
							// Boxing the id makes remove match by value; a plain int would select
							// List.remove(int index) instead.
							selectedIds.add(new Integer(item.getId()));
						} else {
							item.setSelected(false);
							selectedIds.remove(new Integer(item.getId()));
						}
					}
				});
			} else {
				holder.checkBox.setVisibility(View.GONE);
			}
			// Restores the tick state after the listener is set. setChecked does not fire an
			// OnClickListener, so selectedIds is left unchanged.
			holder.checkBox.setChecked(item.isSelected());

			holder.titleText.setText(item.getInitial());
			holder.dateText.setText(item.getAddTime());

			// The in-row header is hidden on the first row. Later rows show it only when their
			// initial differs from the previous row's: with initials A, A, B, only the third row
			// shows a header.
			if (position == 0) {
				holder.titleText.setVisibility(View.GONE);
			} else {

				if (items.get(position).getInitial()
						.equals(items.get(position - 1).getInitial())) {
					holder.titleText.setVisibility(View.GONE);
				} else {
					holder.titleText.setVisibility(View.VISIBLE);
				}
			}

			return convertView;
		}

		class WordViewHolder {
			CheckBox checkBox;
			TextView titleText;
			TextView topText;
			TextView bottomText;
			TextView dateText;
		}

	}

	/**
	 * Resets the selected flag on every sorted item and empties the id list. The end-of-edit
	 * receiver calls this.
	 */
	public void clearSelection() {
		for (int i = 0; i < sortedItems.size(); i++) {
			sortedItems.get(i).setSelected(false);
		}
		selectedIds.clear();
	}

}
