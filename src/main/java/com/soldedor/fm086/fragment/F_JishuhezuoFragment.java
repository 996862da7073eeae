/*
 * Shows a server-side list of saved items and lets the user select and delete some of them or
 * clear them all. Every onResume starts LoadTask, which fetches JSON, refills items in place,
 * resets checkedStates to all false and binds the adapter. Broadcasts from the hosting activity
 * switch the static editMode flag and the bottom bar, and the adapter reads editMode to show or
 * hide row checkboxes. DeleteTask sends the ids of the checked rows and reloads on success, while
 * ClearTask empties everything at once.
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

import com.alibaba.fastjson.JSONArray;
import com.soldedor.fm086.FavoritesActivity;
import com.soldedor.fm086.InformationActivity;
import com.soldedor.fm086.JishuhezuoActivity;
import com.soldedor.fm086.NewFavoritesActivity;
import com.soldedor.fm086.R;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.beans.Ziliaoku;

import java.util.ArrayList;
import java.util.List;

public class F_JishuhezuoFragment extends Fragment{
	
	private View rootView;
	/**
	 * The adapter is given this same list instance in onCreate, so it must be changed in place
	 * with clear and addAll, never reassigned.
	 */
	private List<Ziliaoku> items=new ArrayList<Ziliaoku>();
	private ListView listView;
	private LinearLayout emptyHint;
	/**
	 * Nothing shown ever changes this from 1, so together with pageSize 20000 every load asks for
	 * one large page.
	 */
	private int pageIndex=1;
	private TextView hintText;
	private ImageView clearButton;
	private ImageView deleteButton;
	private RelativeLayout bottomLayout;
	/**
	 * Static, so it is shared by every instance of this fragment; the receivers and ClearTask set
	 * it, and getView reads it to show or hide checkboxes.
	 */
	public static boolean editMode=false;
	private MaterialAdapter adapter;
	/**
	 * Runs parallel to items by index, so entry i is the checkbox state of items.get(i). LoadTask
	 * rebuilds it as all false after each load that has data.
	 */
	private List<Boolean> checkedStates=new ArrayList<Boolean>();
	/**
	 * Each getView call overwrites this field, so it only ever holds the checkbox of the row bound
	 * last.
	 */
	private CheckBox checkBox;
	private List<Integer> positions=new ArrayList<Integer>();
	private String selectedIds="";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView=inflater.inflate(R.layout.databankfragment1, container,false);
		
		bottomLayout=(RelativeLayout) rootView.findViewById(R.id.bottomLayout);
		
		listView=(ListView) rootView.findViewById(R.id.listView1);
		clearButton=(ImageView) rootView.findViewById(R.id.qingkong);
		deleteButton=(ImageView) rootView.findViewById(R.id.shanchu);
		emptyHint=(LinearLayout) rootView.findViewById(R.id.tishizanwu);
		hintText=(TextView) rootView.findViewById(R.id.tishiText);
		
		hintText.setText("技术合作");
		
		IntentFilter filter=new IntentFilter(FavoritesActivity.techCooperationAction);
  		getActivity().registerReceiver(editModeReceiver, filter);
  		
  		IntentFilter filter2=new IntentFilter(FavoritesActivity.cancelTechCooperationAction);
  		getActivity().registerReceiver(exitEditModeReceiver, filter2);
  		
  		// These touch listeners only give pressed feedback, gray on down and transparent on up.
  		// Returning false leaves the event unconsumed, so the click listeners below still fire.
  		clearButton.setOnTouchListener(new  View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					clearButton.setBackgroundColor(Color.parseColor("#d3d3d3"));
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					clearButton.setBackgroundColor(Color.parseColor("#00000000"));
				}
				return false;
			}
		});
  		
  		deleteButton.setOnTouchListener(new  View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					deleteButton.setBackgroundColor(Color.parseColor("#d3d3d3"));
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					deleteButton.setBackgroundColor(Color.parseColor("#00000000"));
				}
				return false;
			}
		});
  		
  		clearButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Only the positive button starts ClearTask; the null negative listener just
				// dismisses the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				 builder.setTitle("提示");
				 builder.setMessage("确定要清空技术合作吗？");
			     builder.setPositiveButton("确定",
			    			     new DialogInterface.OnClickListener() {
			    			    	 public void onClick(DialogInterface dialog, int whichButton) {
			    			    		 // Uses the same user parameters and category as the list
			    			    		 // request, so the clear applies to the set that is shown.
			    			    		 new ClearTask().execute(new String[]{"https://www.materials.example/App/MaterialClear?compid="+BaseApplication.userId+"&rcode="+BaseApplication.userRcode+"&category=126"});
			    			     }});
			     builder.setNegativeButton("取消", null);

			     builder.create();
			     builder.show();
				
			}
		});
  		
  		deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// With ids 5, 8 and 9 and checkedStates [true, false, true], the loop builds
				// "5,9," and the substring below drops the trailing comma to send "5,9".
				if(items.size()>0){
					selectedIds="";
					for(int i=0;i<checkedStates.size();i++){
						if(checkedStates.get(i)){
							selectedIds+=items.get(i).getId()+",";
						}
					}
					// An empty string means no box was checked, so a toast is shown and no request
					// is sent.
					if(selectedIds==null ||selectedIds.equals("")){
						Toast.makeText(getActivity(), "请选中要删除的内容...", Toast.LENGTH_SHORT).show();
					}else{
						new DeleteTask().execute(new String[]{"https://www.materials.example/App/MaterialDele?compid="+BaseApplication.userId+"&rcode="+BaseApplication.userRcode+"&idList="+selectedIds.substring(0, selectedIds.length()-1)});
					}
				}
			}
		});
		return rootView;
	}
	
	/**
	 * Enters edit mode only when the list has items. Otherwise it keeps edit mode off and resets
	 * the activity's static button label. notifyDataSetChanged reruns getView so the checkboxes
	 * appear.
	 */
	BroadcastReceiver editModeReceiver=new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			if(items.size()>0){
				editMode=true;
				FavoritesActivity.editButton.setText("取消");
				bottomLayout.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
			}else{
				editMode=false;
				FavoritesActivity.editButton.setText("编辑");
				Toast.makeText(getActivity(), "暂无收藏，无法编辑...", Toast.LENGTH_SHORT).show();
			}
			
		}
	};
	
	/**
	 * Always leaves edit mode and hides the checkboxes. checkedStates is left as it is, so earlier
	 * ticks come back when edit mode is entered again before the next load.
	 */
	BroadcastReceiver exitEditModeReceiver=new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			FavoritesActivity.editButton.setText("编辑");
			editMode=false;
			bottomLayout.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		}
	};
	
	@Override
	public void onDestroy() {
		// Pairs with the registrations made in onCreateView.
		getActivity().unregisterReceiver(editModeReceiver);
		getActivity().unregisterReceiver(exitEditModeReceiver);
		super.onDestroy();
	}
	
	@Override
	public void onResume(){
		// Reloads on every resume, so the list also refreshes after returning from the detail
		// screen.
		new LoadTask().execute(new String[]{"https://www.materials.example/App/MaterialList?compid="+BaseApplication.userId+"&rcode="+BaseApplication.userRcode+"&category=126"+"&pageSize=20000"+"&pageIndex="+pageIndex});
		super.onResume();
	}
	
	/**
	 * Parses the text as a generic array, then serializes it again and parses that into Ziliaoku
	 * objects.
	 */
	public static List<Ziliaoku> parseList(String json) {
        JSONArray jsonArray = com.alibaba.fastjson.JSON.parseArray(json);
        return com.alibaba.fastjson.JSON.parseArray(jsonArray.toJSONString(), Ziliaoku.class);    
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The adapter is created before any view exists and is attached to the ListView only when
		// LoadTask gets a non-empty result.
		adapter=new MaterialAdapter(items,getActivity());
		super.onCreate(savedInstanceState);
	}
	
	class MaterialAdapter extends BaseAdapter{

		private LayoutInflater inflater; 
		private List<Ziliaoku> items;
		
		public MaterialAdapter(List<Ziliaoku> items,Context context){
			this.items=items;
			inflater=LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return items==null?0:items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is its position, not the item's own id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, so every view in the row is re-bound below to avoid
			// showing stale values.
			if(convertView==null){
				convertView=inflater.inflate(R.layout.fragment_ziliaoku_item1, null);
			}
			
			checkBox=(CheckBox) convertView.findViewById(R.id.imageView1);
			// The checked state comes from checkedStates by position, so a recycled checkbox shows
			// its own row's state.
			checkBox.setChecked(checkedStates.get(position));
			TextView titleText=(TextView) convertView.findViewById(R.id.title);
			TextView biaoshiText=(TextView) convertView.findViewById(R.id.biaoshi);
			
			 LinearLayout.LayoutParams layoutparams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			 if(editMode){
				 checkBox.setVisibility(View.VISIBLE);
			 }else{
				 checkBox.setVisibility(View.GONE);
			 }
			 
			 
			 // The listener captures this row's position and records each tap in checkedStates, so
			 // selections survive scrolling and recycling.
			 checkBox.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						boolean checked=((CheckBox)v).isChecked();
						if(checked){
							checkedStates.set(position, true);
						}else{
							checkedStates.set(position, false);
						}
					}
				});
			 
			 System.out.println(items.get(position).getArticleTitle().trim());
			 // Splits at the first space into at most two parts. For example, "A12 Some title"
			 // gives "A12" for the tag view and "Some title" for the title view, and later spaces
			 // stay in the second part.
			 String[] splitedTitles=items.get(position).getArticleTitle().trim().split(" ", 2);
			 biaoshiText.setText(splitedTitles[0]);
			 titleText.setText(splitedTitles[1]);
			
			return convertView;
		}
	}
	
	/**
	 * Fetches on a background thread through InformationActivity.fetchText. A null result is
	 * treated as an empty list.
	 */
	class LoadTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			System.out.println(params[0]);
			return InformationActivity.fetchText(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// If the fragment was detached while the request ran, the result is dropped, because
			// everything below needs the activity.
			if(getActivity()==null) return;
			if(result!=null){
				System.out.println(result);
				 // The response is an object with totalCount, Msg and data. A missing totalCount
				 // reads as 0 and takes the empty branch.
				 int totalCount=com.alibaba.fastjson.JSON.parseObject(result).getIntValue("totalCount");
				 String msg=com.alibaba.fastjson.JSON.parseObject(result).getString("Msg");
				 if(totalCount>0){
					 String newsList=com.alibaba.fastjson.JSON.parseObject(result).getString("data");
					 items.clear();
					 items.addAll(parseList(newsList));
					 // Rows are opened by getArticleID, while deletion sends getId, so the two ids
					 // play different roles.
					 listView.setAdapter(adapter);
					 listView.setDividerHeight(0);
					 adapter.notifyDataSetChanged();
					 checkedStates.clear();
					 for(int i=0;i<items.size();i++){
						 checkedStates.add(false);
					 }
					 
					 listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							Intent intent=new Intent(getActivity(),JishuhezuoActivity.class);
							intent.putExtra("id", items.get(position).getArticleID());
							startActivity(intent);
							System.out.println(items.get(position).getArticleID());
						}
					});
					 emptyHint.setVisibility(View.GONE);
				 }else{
					 // Only this exact server message sends the clearJsCooperationAction
					 // broadcast. Either way the list is emptied and the hint is shown.
					 if(msg.equals("暂无数据")){
						 Intent intent=new Intent(NewFavoritesActivity.clearJsCooperationAction);
						 getActivity().sendBroadcast(intent);
					 }
					 items.clear();
					 adapter.notifyDataSetChanged();
					 emptyHint.setVisibility(View.VISIBLE);
					 
				 }
			}else{
				 // A failed fetch leaves the screen in the same empty state as a response with no
				 // data.
				 items.clear();
				 adapter.notifyDataSetChanged();
				 emptyHint.setVisibility(View.VISIBLE);
			}
			
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
	
	/**
	 * The screen is reset only when Msg equals this exact success text. Any other response, or
	 * null, leaves the state unchanged with no message.
	 */
	class ClearTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			return InformationActivity.fetchText(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			if(result!=null){
				System.out.println(result);
				String msg=com.alibaba.fastjson.JSON.parseObject(result).getString("Msg");
				// Clears items and checkedStates together so the two parallel lists stay the same
				// length, and also leaves edit mode.
				if(msg.equals("删除成功")){
					bottomLayout.setVisibility(View.GONE);
					FavoritesActivity.editButton.setText("编辑");
					editMode=false;
					items.clear();
					checkedStates.clear();
					adapter.notifyDataSetChanged();
					emptyHint.setVisibility(View.VISIBLE);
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
	 * Sends the comma-joined id list built by the delete button.
	 */
	class DeleteTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			System.out.println(params[0]);
			return InformationActivity.fetchText(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			if(getActivity()==null) return;
			if(result!=null){
				System.out.println(result);
				// Success is detected by a substring search on the raw text, not by parsing it. A
				// reload then rebuilds items and checkedStates from the server.
				if(result.indexOf("status\":\"success")!=-1){
					new LoadTask().execute(new String[]{"https://www.materials.example/App/MaterialList?compid="+BaseApplication.userId+"&rcode="+BaseApplication.userRcode+"&category=126"+"&pageSize=20000"+"&pageIndex="+pageIndex});
				}else{
					// An unsuccessful response shows a toast, but a null result is ignored
					// silently.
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
	

}
