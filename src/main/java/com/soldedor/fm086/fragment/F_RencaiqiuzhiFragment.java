/*
 * Shows one category of the user's saved entries as a list, reloading it from the server each time
 * the fragment resumes and letting the user delete checked entries or clear them all. LoadTask
 * fetches JSON, refills the static items list and rebuilds the parallel checkedStates flags, and
 * ItemAdapter draws each row from those two lists. Broadcasts from FavoritesActivity turn
 * selection mode on and off, which shows the row checkboxes and the bottom bar. ClearTask and
 * DeleteTask send the matching requests; a successful delete reloads through a new LoadTask, while
 * a successful clear empties the lists locally.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.soldedor.fm086.FavoritesActivity;
import com.soldedor.fm086.InformationActivity;
import com.soldedor.fm086.NewFavoritesActivity;
import com.soldedor.fm086.R;
import com.soldedor.fm086.RencaiqiuzhiActivity;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.beans.Ziliaoku;

import java.util.ArrayList;
import java.util.List;

public class F_RencaiqiuzhiFragment extends Fragment {
	private View rootView;
	/**
	 * Never reassigned in this file, so every list request asks for page 1.
	 */
	private int pageIndex = 1;
	private RelativeLayout bottomLayout;
	private ListView listView;
	private ImageView clearButton, deleteButton;
	private LinearLayout emptyLayout;
	private TextView tipText;
	/**
	 * Static, so it is shared by every instance of this fragment and visible to other classes; the
	 * adapter keeps this same list object, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	public static List<Ziliaoku> items = new ArrayList();
	private CheckBox checkBox;
	public static ItemAdapter adapter;
	/**
	 * Built by the delete button as ids followed by commas, e.g. checked rows with ids 7 and 9
	 * give "7,9,".
	 */
	private String selectedIds = "";
	/**
	 * When true, getView shows each row's checkbox; set by the two receivers and reset after a
	 * successful clear.
	 */
	public static boolean selectionMode = false;
	/**
	 * Holds one flag per entry of items at the same index; getView reads it by position and the
	 * delete button collects the ids whose flag is true.
	 */
	public static List<Boolean> checkedStates = new ArrayList<Boolean>();
	
	/**
	 * Parses the text into an array, writes it back out as JSON and binds that to Ziliaoku objects
	 * with fastjson.
	 */
	public static List<Ziliaoku> parseItems(String jsonString) {
		JSONArray jsonArray = JSON.parseArray(jsonString);
		String data = jsonArray.toJSONString();
		return JSON.parseArray(data, Ziliaoku.class);
	}

	/**
	 * Handles FavoritesActivity.techInfoAction; selection mode is entered only when there are
	 * rows, otherwise the shared edit button label is reset and a toast is shown.
	 */
	BroadcastReceiver showEditReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(items.size()>0){
	    		selectionMode = true;
				FavoritesActivity.editButton.setText("取消");
				bottomLayout.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
	    	}else{
	    		selectionMode = false;
				FavoritesActivity.editButton.setText("编辑");
	    		Toast.makeText(getActivity(), "暂无收藏，无法编辑...", Toast.LENGTH_SHORT).show();
	    	}
			
		}
	};
	/**
	 * Handles cancelTechInfoAction: leaves selection mode and redraws so the checkboxes disappear;
	 * the checked flags are kept as they are.
	 */
	BroadcastReceiver hideEditReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
	    	FavoritesActivity.editButton.setText("编辑");
			selectionMode = false;
			bottomLayout.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		}
	};
	class LoadTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			System.out.println(params[0]);
			return InformationActivity.fetchText(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// The fragment may be detached by the time the request ends; getActivity then returns
			// null and no view is touched.
			if(getActivity() == null) return;
			if(result != null) {
				System.out.println("res" + result);
				// totalCount decides the branch: above zero fills the list, zero or less shows the
				// empty view.
				int totalCount = JSON.parseObject(result).getIntValue("totalCount");
				String errMsg = JSON.parseObject(result).getString("Msg");
				if(totalCount > 0) {
					String jString = JSON.parseObject(result).getString("data");
					items.clear();
					items.addAll(parseItems(jString));
					listView.setAdapter(adapter);
					listView.setDividerHeight(0);
					adapter.notifyDataSetChanged();
					// Rebuilt after items is refilled so the indexes match, e.g. three items give
					// three false flags.
					checkedStates.clear();
					for (int i = 0; i < items.size(); i++) {
						checkedStates.add(false);
					}
					// The listener reads items by position at tap time, so it always uses the
					// current list contents.
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							Intent intent = new Intent(getActivity(), RencaiqiuzhiActivity.class);
							intent.putExtra("id", items.get(position).getArticleID());
							intent.putExtra("JobName", items.get(position).getSubtitle());
							intent.putExtra("name", items.get(position).getArticleTitle());
							startActivity(intent);
							System.out.println(items.get(position).getArticleID());
						}
					});
					emptyLayout.setVisibility(View.GONE);
				} else {
					// Only this exact message also broadcasts
					// NewFavoritesActivity.clearJsInfoAction before the empty view is shown.
					if(errMsg.equals("暂无数据")) {
						Intent intent = new Intent(NewFavoritesActivity.clearJsInfoAction);
						getActivity().sendBroadcast(intent);
					}
					items.clear();
					adapter.notifyDataSetChanged();
					emptyLayout.setVisibility(View.VISIBLE);
				}
			} else {
				// A null result from fetchText is shown the same way as an empty list.
				items.clear();
				adapter.notifyDataSetChanged();
				emptyLayout.setVisibility(View.VISIBLE);
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public void onDestroy() {
		// Pairs with the two registrations in onCreateView.
		getActivity().unregisterReceiver(showEditReceiver);
		getActivity().unregisterReceiver(hideEditReceiver);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// Runs on every resume, so coming back from the detail screen refreshes the list; with
		// pageSize 20000 and pageIndex 1 the whole list is asked for in one page.
		String url = "https://www.materials.example/App/MaterialList?compid=" + BaseApplication.userId + "&rcode=" + BaseApplication.userRcode + "&category=" + 111 + "&pageSize=" + 20000 + "&pageIndex=" + pageIndex;
		new LoadTask().execute(url);
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The receivers are registered here on the host activity, after the views they update have
		// been looked up.
		rootView = inflater.inflate(R.layout.databankfragment1,container, false);
		bottomLayout = (RelativeLayout) rootView.findViewById(R.id.bottomLayout);
		listView = (ListView) rootView.findViewById(R.id.listView1);
		clearButton = (ImageView) rootView.findViewById(R.id.qingkong);
		deleteButton = (ImageView) rootView.findViewById(R.id.shanchu);
		emptyLayout = (LinearLayout) rootView.findViewById(R.id.tishizanwu);
		tipText = (TextView) rootView.findViewById(R.id.tishiText);
		tipText.setText("人才求职");
		
		IntentFilter intentFilter = new IntentFilter(FavoritesActivity.techInfoAction);
		getActivity().registerReceiver(showEditReceiver, intentFilter);

		IntentFilter intentFilter2 = new IntentFilter(FavoritesActivity.cancelTechInfoAction);
		getActivity().registerReceiver(hideEditReceiver, intentFilter2);
			
		// Highlight the button while it is pressed
		clearButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					clearButton.setBackgroundColor(Color.parseColor("#d3d3d3"));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					clearButton.setBackgroundColor(Color.parseColor("#00000000"));
				} else {
					return false;
				}
				// Returning false in every branch leaves the event unconsumed, so the click
				// listener below still receives it; only DOWN and UP change the background.
				return false;
			}
		});
		
		// Same press highlight as the clear button.
		deleteButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					deleteButton.setBackgroundColor(Color.parseColor("#d3d3d3"));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					deleteButton.setBackgroundColor(Color.parseColor("#00000000"));
				} else {
					return false;
				}
				return false;
			}
		});
		
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The clear request is sent only from the dialog's positive button; the negative
				// button just closes it.
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("提示");
				builder.setMessage("确定要清空人才求职吗？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String url = "https://www.materials.example/App/MaterialClear?compid=" + BaseApplication.userId + "&rcode=" + BaseApplication.userRcode +"&category=" + 111;
						new ClearTask().execute(url);
					}
				}).setNegativeButton("取消", null).create();
				builder.show();
			}
		});
		
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With an empty list a click does nothing.
				if(items.size()>0){
					selectedIds = "";
					// Loops over the flags and uses each index to read the matching entry of
					// items.
					for (int i = 0; i < checkedStates.size(); i++) {
						if (checkedStates.get(i)) {
							selectedIds = selectedIds + items.get(i).getId() + ",";
						}
			        }
					// An empty string means no box was checked, so a toast is shown instead of a
					// request.
					if(selectedIds != null && !selectedIds.equals("")){
						// Drop the trailing comma from the id list
						new DeleteTask().execute("https://www.materials.example/App/MaterialDele?compid=" + BaseApplication.userId + "&rcode=" + BaseApplication.userRcode + "&idList=" + selectedIds.substring(0, selectedIds.length() - 1));
					}else{
						Toast.makeText(getActivity(), "请选中要删除的内容...", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		return rootView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Created before any view exists and bound to the static items list, which later loads
		// fill in place.
		adapter = new ItemAdapter(items, getActivity());
		super.onCreate(savedInstanceState);
	}

	class ClearTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			return InformationActivity.fetchText(params[0]);
		}
		@Override
		protected void onPostExecute(String result) {
			if(result != null) {
				System.out.println(result);
				String Msg = JSON.parseObject(result).getString("Msg");
				// The lists and selection mode are reset only on this exact message; any other
				// reply leaves the screen unchanged.
				if(Msg.equals("删除成功")){
					bottomLayout.setVisibility(View.GONE);
					FavoritesActivity.editButton.setText("编辑");
					selectionMode = false;
					items.clear();
					checkedStates.clear();
					adapter.notifyDataSetChanged();
					emptyLayout.setVisibility(View.VISIBLE);
				}
			}
			super.onPostExecute(result);
		}
	}
	class DeleteTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			return InformationActivity.fetchText(params[0]);
		}
		@Override
		protected void onPostExecute(String result) {
			if(getActivity() == null) return;
			if(result != null) {
				System.out.println(result);
				// Success is found by searching the raw text for a status field equal to success
				// written without spaces, not by parsing the JSON.
				int index = result.indexOf("status\":\"success");
				if(index != -1) {
					String url = "https://www.materials.example/App/MaterialList?compid=" + BaseApplication.userId + "&rcode=" + BaseApplication.userRcode + "&category=" + 111 + "&pageSize=" + 20000 + "&pageIndex=" + pageIndex;
					// Reloading rebuilds items and checkedStates from the server, so deleted rows
					// vanish and all flags return to false; selection mode stays on.
					new LoadTask().execute(url);
				} else{
					Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
				}
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * Reads the list passed in, which is the fragment's static items, and the static checkedStates
	 * and selectionMode.
	 */
	public class ItemAdapter extends BaseAdapter {
		private List<Ziliaoku> items;
		private LayoutInflater inflater;

		public ItemAdapter(List<Ziliaoku> items, Context context) {
			this.items = items;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused and only its contents are rewritten.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.fragment_f_rencaizhaopin_item,null);
			}
			// Assigns the fragment's checkBox field, so after a redraw it holds the box of the
			// last row drawn.
			checkBox = (CheckBox) convertView.findViewById(R.id.imageView1);
			// The state comes from the flags because a recycled view may still show another row's
			// check.
			checkBox.setChecked(checkedStates.get(position));
			TextView CompanyMame = (TextView) convertView.findViewById(R.id.CompanyMame);
			TextView Position = (TextView) convertView.findViewById(R.id.Position);
			TextView Education = (TextView) convertView.findViewById(R.id.Education);
			
			CompanyMame.setText(items.get(position).getArticleTitle().trim());
			String part = items.get(position).getSubtitle();
			// Falls back to the category name when the subtitle is null or empty.
			if ((part == null) || (part.equals(""))) {
				Position.setText(items.get(position).getCategoryName());
			} else {
				Position.setText(items.get(position).getSubtitle());
			}
			String time = items.get(position).getAddTime().toString()
					.trim();
			// Only the part before the first space is shown, e.g. "A B" shows "A".
			String[] lis = time.split(" ");
			Education.setText(lis[0]);
			if (selectionMode) {
				checkBox.setVisibility(View.VISIBLE);
			} else {
				checkBox.setVisibility(View.GONE);
			}
			// A new listener is set on each call with this row's position captured, so a recycled
			// box writes to the right flag.
			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					if (cb.isChecked()) {
						checkedStates.set(position, true);
					} else {
						checkedStates.set(position, false);
					}
				}
			});
			
			return convertView;
		}
	}
}
