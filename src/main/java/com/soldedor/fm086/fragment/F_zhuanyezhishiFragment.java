/*
 * Shows the signed-in user's saved items of category 6 as a list, with edit, multi-delete and
 * clear-all actions backed by HTTP calls. Each resume runs LoadTask, which refills the shared
 * items list and resets checkedStates to one false per row. The hosting activity's edit button
 * sends broadcasts that toggle the static editMode, which the adapter reads to show or hide row
 * checkboxes. Checked positions turn into an id list for DeleteTask, which reloads the list on
 * success. ClearTask empties everything locally once the server reports success.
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
import com.soldedor.fm086.FavoritesActivity;
import com.soldedor.fm086.InformationActivity;
import com.soldedor.fm086.NewFavoritesActivity;
import com.soldedor.fm086.R;
import com.soldedor.fm086.ZhuanyezhishiActivity;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.beans.Ziliaoku;

import java.util.ArrayList;
import java.util.List;

public class F_zhuanyezhishiFragment extends Fragment {

	private View rootView;
	private	RelativeLayout bottomLayout;
	private	ListView listView;
	private	LinearLayout emptyView;
	private	ZiliaokuAdapter adapter;
	/**
	 * the same list instance is handed to the adapter in onCreate, so clearing or refilling it and
	 * then calling notifyDataSetChanged is how the rows change.
	 */
	private	List<Ziliaoku> items=new ArrayList<Ziliaoku>();
	private	TextView tipText;
	private	ImageView clearButton,deleteButton;
	  /**
	   * only read in this class, so every request asks for page 1, and with pageSize 20000 that
	   * one page is the whole list.
	   */
	  private int pageIndex=1;
	/**
	 * static, so its value is shared by every instance of this fragment; the adapter reads it on
	 * each getView to decide checkbox visibility.
	 */
	public	static boolean editMode=false;
	/**
	 * parallel to items by position; getView and the delete button both index it with the same
	 * position as items.
	 */
	private List<Boolean> checkedStates=new ArrayList<Boolean>();
	private CheckBox checkBox;
	/**
	 * rebuilt on every delete click and always ends with a trailing comma when non-empty.
	 */
	private String selectedIds="";
	@SuppressWarnings("static-access")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView=inflater.inflate(R.layout.databankfragment1, container, false);
		
		bottomLayout=(RelativeLayout) rootView.findViewById(R.id.bottomLayout);
		listView=(ListView) rootView.findViewById(R.id.listView1);
		
		clearButton=(ImageView) rootView.findViewById(R.id.qingkong);
		deleteButton=(ImageView) rootView.findViewById(R.id.shanchu);
		emptyView=(LinearLayout) rootView.findViewById(R.id.tishizanwu);
		tipText=(TextView) rootView.findViewById(R.id.tishiText);
		tipText.setText("专业知识");
	
		// the enter and exit edit actions come from the hosting activity's edit button, which
		// these receivers also relabel.
		IntentFilter filter=new IntentFilter(FavoritesActivity.expertiseAction);
		getActivity().registerReceiver(this.enterEditReceiver, filter);
		IntentFilter filter2=new IntentFilter(FavoritesActivity.cancelExpertiseAction);
		getActivity().registerReceiver(this.exitEditReceiver, filter2);
		
		// returning false leaves the event unconsumed, so the click listener below still fires;
		// this listener only paints a pressed background on down and clears it on up.
		clearButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN) {
					clearButton.setBackgroundColor(Color.parseColor("#d3d3d3"));
					
				}else if (event.getAction()==MotionEvent.ACTION_UP) {
					clearButton.setBackgroundColor(Color.parseColor("#00000000"));
				}
				return false;
			}
		});
		deleteButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN) {
					deleteButton.setBackgroundColor(Color.parseColor("#d3d3d3"));
					
				}else if (event.getAction()==MotionEvent.ACTION_UP) {
					deleteButton.setBackgroundColor(Color.parseColor("#00000000"));
				}
				return false;
			}
		});
		// does nothing when the list is empty; otherwise asks for confirmation before ClearTask
		// wipes every item of category 6 on the server.
		clearButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (items.size()>0) {
					AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
					builder.setTitle("提示");
					builder.setMessage("确定要清空专业知识吗？");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							new ClearTask().execute("https://www.app-server.example/App/MaterialClear?compid="+BaseApplication.userId+"&rcode="+BaseApplication.userRcode+"&category=6");
							
						}
					}).setNegativeButton("取消", null).create();
					builder.show();
					
				}
				
			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (items.size()>0) {
					selectedIds="";
					// collect the ids of all checked rows as a comma-separated list
					for (int i = 0; i <checkedStates.size(); i++) {
						if (checkedStates.get(i)) {
							selectedIds+=items.get(i).getId()+",";
						}
					}
					// selectedIds starts as an empty string and is only appended to, so empty here
					// means no row was checked.
					if (selectedIds==null||selectedIds.equals("")) {
						Toast.makeText(getActivity(), "请选中要删除的内容...", Toast.LENGTH_SHORT).show();
					}else {
						// substring drops the trailing comma, e.g. checked ids 5 and 9 build
						// "5,9," and send "5,9".
						new DeleteTask().execute("https://www.app-server.example/App/MaterialDele?compid="+BaseApplication.userId+"&rcode="+BaseApplication.userRcode+"&idList="+selectedIds.substring(0, selectedIds.length()-1));
						
					}
				}
			}
		});
		return rootView;
	}

	/**
	 * enters edit mode only when there is something to edit; with no items it resets the button
	 * label, keeps editMode false and shows a toast instead.
	 */
	BroadcastReceiver enterEditReceiver=new BroadcastReceiver() {

		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (items.size()>0) {
				editMode=true;
				FavoritesActivity.editButton.setText("取消");
				bottomLayout.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
			}else {
				editMode=false;
				FavoritesActivity.editButton.setText("编辑");
				Toast.makeText(getActivity(), "暂无收藏，无法编辑...", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * leaving edit mode hides the bottom bar and redraws rows so getView hides every checkbox;
	 * check states are kept.
	 */
	BroadcastReceiver exitEditReceiver=new BroadcastReceiver() {

		
		@Override
		public void onReceive(Context context, Intent intent) {
			FavoritesActivity.editButton.setText("编辑");
			editMode=false;
			bottomLayout.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		}
	};
	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(this.enterEditReceiver);
		getActivity().unregisterReceiver(this.exitEditReceiver);
		super.onDestroy();
	}
	/**
	 * the adapter exists before any view or load, so LoadTask can attach it whenever it finishes.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		adapter=new ZiliaokuAdapter(items, getActivity());
		super.onCreate(savedInstanceState);
	}
	
	
	 /**
	  * runs on every resume, so coming back from a detail screen reloads the list and clears all
	  * checks.
	  */
	 @Override
	public void onResume() {
		String url="https://www.app-server.example/App/MaterialList?compid="+BaseApplication.userId+"&rcode="+BaseApplication.userRcode+"&category=6&pageSize=20000&pageIndex="+pageIndex;
		 new LoadTask().execute(url);
		 super.onResume();
	}
	 /**
	  * only the "删除成功" message changes the UI: it leaves edit mode and empties items and
	  * checkedStates together so they stay aligned; any other reply leaves the screen as it was.
	  */
	 class ClearTask extends AsyncTask<String, Void, String>{

			@Override
			protected String doInBackground(String... params) {
				return InformationActivity.fetchText(params[0]);
			}
			@Override
			protected void onPostExecute(String result) {
				if (result!=null) {
					System.out.println(result);
					String msg=JSON.parseObject(result).getString("Msg");
					if (msg.equals("删除成功")) {
						bottomLayout.setVisibility(View.GONE);
						FavoritesActivity.editButton.setText("编辑");
						editMode=false;
						items.clear();
						checkedStates.clear();
						adapter.notifyDataSetChanged();
						emptyView.setVisibility(View.VISIBLE);
					}
					
				}
				super.onPostExecute(result);
			}
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
		}
	
/**
 * success is found by searching the raw reply text for a status of success instead of parsing
 * JSON; on success a fresh LoadTask rebuilds items and checkedStates.
 */
class DeleteTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			return InformationActivity.fetchText(params[0]);
		}
		@Override
		protected void onPostExecute(String result) {
			if (getActivity()==null) return;
			super.onPostExecute(result);
			if (result!=null) {
				System.out.println(result);
				int index=result.indexOf("status\":\"success");
				if (index!=-1) {
					new LoadTask().execute("https://www.app-server.example/App/MaterialList?compid="
							+BaseApplication.userId+"&rcode="+BaseApplication.userRcode
							+"&category=6&pageSize=20000&pageIndex="+pageIndex);
				}else {
					Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
	
	/**
	 * with totalCount above zero the data array replaces items; otherwise the list is emptied and
	 * the empty view shown, the same as when the fetch returns null.
	 */
	class LoadTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			
			return InformationActivity.fetchText(params[0]);
		}
		@Override
		protected void onPostExecute(String result) {
			// the activity may be gone by the time the fetch returns; bailing out avoids touching
			// views of a detached fragment.
			if (getActivity()==null) return;
			if (result!=null) {

				int totalCount=JSON.parseObject(result).getIntValue("totalCount");
				String msg=JSON.parseObject(result).getString("Msg");
				if (totalCount>0) {

					String jsonStr=JSON.parseObject(result).getString("data");
					items.clear();
					items.addAll(parseList(jsonStr));
					// the adapter is reattached on every successful load; it is the same instance
					// each time.
					listView.setAdapter(adapter);
					listView.setDividerHeight(0);
					adapter.notifyDataSetChanged();
					checkedStates.clear();
					// one unchecked entry per loaded item, so row n's checkbox reads checkedStates
					// at n.
					for (int i = 0; i < items.size(); i++) {
						checkedStates.add(false);
					}
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							Intent intent=new Intent(getActivity(),ZhuanyezhishiActivity.class);
							// the detail screen receives the article id, not the record id used
							// for deleting.
							intent.putExtra("id", items.get(position).getArticleID());
							startActivity(intent);
							System.out.println(items.get(position).getArticleID());
							
						}
					});
					emptyView.setVisibility(View.GONE);
					
					
				}else {
					// only this exact message tells other screens, through a broadcast, that this
					// category is empty.
					if (msg.equals("暂无数据")) {
						Intent intent=new Intent(NewFavoritesActivity.clearProfessionalAction);
						getActivity().sendBroadcast(intent);
					}
					items.clear();
					adapter.notifyDataSetChanged();
					emptyView.setVisibility(View.VISIBLE);
				}
				
			}else {
				items.clear();
				adapter.notifyDataSetChanged();
				emptyView.setVisibility(View.VISIBLE);
			}
			super.onPostExecute(result);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
	
	/**
	 * the data string is parsed to a JSON array and serialized again before binding each element
	 * to Ziliaoku.
	 */
	public static List<Ziliaoku> parseList(String json){
		json=JSON.parseArray(json).toJSONString();
		return JSON.parseArray(json, Ziliaoku.class);
		
	}
	
	
	class ZiliaokuAdapter extends BaseAdapter{
	
		private List<Ziliaoku> items;
		private LayoutInflater inflater;
		/**
		 * keeps the caller's list reference rather than a copy, so changes to the fragment's items
		 * show after notifyDataSetChanged.
		 */
		public ZiliaokuAdapter(List<Ziliaoku> list,Context context) {
			items=list;
			inflater=LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return ((items==null)?0:items.size());
		}
	
		
		
		@Override
		public Object getItem(int position) {
			return items.get(position);
		}
	
		@Override
		public long getItemId(int position) {
			// the row position doubles as its id.
			return position;
		}
	
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// recycled rows are reused as they are, so every view state below must be set on every
			// call.
			if (convertView==null) {
				convertView=inflater.inflate(R.layout.fragment_ziliaoku_item, null);
			}
			// the shared checkBox field is overwritten on every bind; the click listener below
			// reads the clicked view instead of this field.
			checkBox=(CheckBox) convertView.findViewById(R.id.imageView1);
			// a recycled row may still show another position's check, so the stored state is
			// applied first.
			checkBox.setChecked(checkedStates.get(position));
			TextView textView=(TextView) convertView.findViewById(R.id.title);
			
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			if (editMode) {
				checkBox.setVisibility(View.VISIBLE);
			}else {
				checkBox.setVisibility(View.GONE);
			}
			// a new listener is set on each bind and captures this call's final position, so a
			// click updates the right entry in checkedStates.
			checkBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (((CheckBox)v).isChecked()) {
						
						checkedStates.set(position, true);
					}else {
						checkedStates.set(position, false);
						
					}
				}
			});
			String title=items.get(position).getArticleTitle();
			textView.setText(items.get(position).getArticleTitle());
			return convertView;
		}
		
	}

}
