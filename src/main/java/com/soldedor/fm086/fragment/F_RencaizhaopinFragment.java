/*
 * Shows the user's saved recruitment entries, fetched from a remote service, in a list that
 * supports multi-select delete and clear-all. Each onResume starts LoadTask, whose result replaces
 * the static articles list in place and rebuilds checkedStates with one false per article, so the
 * two stay index-aligned. Broadcasts from the hosting activity flip editMode, which getView reads
 * to show or hide each row's checkbox. DeleteTask sends the checked ids and reloads on success.
 * ClearTask empties everything and leaves edit mode. articles, checkedStates, editMode and adapter
 * are static, so every instance of this fragment shares them.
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
import com.soldedor.fm086.RencaizhaopinActivity;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.beans.Ziliaoku;

import java.util.ArrayList;
import java.util.List;

public class F_RencaizhaopinFragment extends Fragment {
	private View contentView; 
	/**
	 * The adapter holds this same list object, so clear and addAll here change what the adapter
	 * shows without building a new adapter.
	 */
	public static List<Ziliaoku> articles = new ArrayList<Ziliaoku>();
	public static ArticleAdapter adapter;
	private LinearLayout emptyLayout;
	
	private ListView listView;
	private CheckBox checkBox;
	private RelativeLayout bottomLayout;
	private ImageView clearButton;
	private ImageView deleteButton;
	private TextView tipText;
	
	/**
	 * Read by getView on every bind. The two receivers and ClearTask set it.
	 */
	public static boolean editMode = false;
	/**
	 * Index-aligned with articles: getView calls get(position), so it must hold at least as many
	 * entries as articles.
	 */
	public static List<Boolean> checkedStates = new ArrayList<Boolean>();
	
	/**
	 * Stays 1 in this class, so every load requests the first page, with pageSize large enough to
	 * cover the whole list.
	 */
	private int pageIndex = 1;
	/**
	 * Comma-joined ids of the checked rows, with a trailing comma that is cut off before sending.
	 */
	private String selectedIds = "";
	
	/**
	 * Parses the text into a generic JSONArray, serializes it again, then binds that text to
	 * Ziliaoku objects, one per array element.
	 */
	public static List<Ziliaoku> parseArticles(String jsonText){

        JSONArray array = JSON.parseArray(jsonText);

        String jsonOutput = array.toJSONString();

        return JSON.parseArray(jsonOutput, Ziliaoku.class);

    }
	/**
	 * Enters edit mode only when there is something to edit; otherwise it resets the shared edit
	 * button label and shows a toast.
	 */
	BroadcastReceiver showEditReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (articles.size()>0) {
				editMode = true;
				FavoritesActivity.editButton.setText("取消");
				bottomLayout.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();				
			}else{
				editMode = false;
				FavoritesActivity.editButton.setText("编辑");
				Toast.makeText(getActivity(),"暂无收藏，无法编辑...",Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * Leaves edit mode unconditionally, whether or not the list is empty.
	 */
	BroadcastReceiver hideEditReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			FavoritesActivity.editButton.setText("编辑");
			editMode = false;
			bottomLayout.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.databankfragment1,container, false);	
		bottomLayout = (RelativeLayout) contentView.findViewById(R.id.bottomLayout);
		listView = (ListView) contentView.findViewById(R.id.listView1);
		clearButton = (ImageView) contentView.findViewById(R.id.qingkong);
		deleteButton = (ImageView) contentView.findViewById(R.id.shanchu);
		emptyLayout = (LinearLayout) contentView.findViewById(R.id.tishizanwu);
		tipText = (TextView) contentView.findViewById(R.id.tishiText);
		tipText.setText("企业招聘");
		
		// Both receivers are registered on the activity each time the view is created, keyed to
		// action names defined in FavoritesActivity.
		IntentFilter showEditfilter =new IntentFilter(FavoritesActivity.recruitmentAction);
		getActivity().registerReceiver(showEditReceiver,showEditfilter);
		IntentFilter hideEditfilter =new IntentFilter(FavoritesActivity.cancelRecruitmentAction);
		getActivity().registerReceiver(hideEditReceiver,hideEditfilter);
		
		// Highlight the buttons while they are pressed
		clearButton.setOnTouchListener((new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every branch returns false, so the touch is not consumed and the OnClickListener
				// below still receives the click.
				if (event.getAction()==MotionEvent.ACTION_DOWN) {
					clearButton.setBackgroundColor(Color.parseColor("#d3d3d3"));
					
				}else if (event.getAction()==MotionEvent.ACTION_UP) {
					clearButton.setBackgroundColor(Color.parseColor("#00000000"));
					
				}else {
					return false;
				}
				return false;
			}
		}));
		
		deleteButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Same pressed-state handling as the clear button.
				if (event.getAction()==MotionEvent.ACTION_DOWN) {
					deleteButton.setBackgroundColor(Color.parseColor("#d3d3d3"));
					
				}else if (event.getAction()==MotionEvent.ACTION_UP) {
					deleteButton.setBackgroundColor(Color.parseColor("#00000000"));
					
				}else {
					return false;
				}				
				return false;
			}
		});
		
		clearButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The clear request is only sent after the user confirms; the negative button has
				// no listener and just dismisses the dialog.
				AlertDialog.Builder customizeDialog = 
						new AlertDialog.Builder(getActivity());
				customizeDialog.setTitle("提示");
				customizeDialog.setMessage("确定要清空企业招聘吗？");	        
				customizeDialog.setPositiveButton("确定", 
				 new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, 
									int which) {
								
								new ClearTask().execute("https://www.materials.example/App/MaterialClear?compid="
										+ BaseApplication.userId + "&rcode=" + BaseApplication.userRcode + "&category=110");
							}
				 });
				customizeDialog.setNegativeButton("取消",null);			
				customizeDialog.create();
				customizeDialog.show();								
				
			}
		});
		
		deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// With an empty list, pressing delete does nothing.
				if (articles.size()>0) {
					selectedIds="";
					// Walks checkedStates by index into articles. For example, states [true,
					// false, true] with ids 5, 8, 9 build "5,9,", and the substring below sends
					// "5,9".
					for (int i = 0; i < checkedStates.size(); i++) {
						if (checkedStates.get(i)) {
							selectedIds+=articles.get(i).getId()+",";
						}
					}
					// selectedIds is never null here, so an empty string means no row was checked.
					if (selectedIds!=null&&!selectedIds.equals("")) {
						new DeleteTask().execute("https://www.materials.example/App/MaterialDele?compid=" + BaseApplication.userId
								+ "&rcode=" + BaseApplication.userRcode + "&idList="+selectedIds.substring(0, selectedIds.length()-1));
					}else {
						Toast.makeText(getActivity(),"请选中要删除的内容...",Toast.LENGTH_SHORT).show();
					}
					
				}
			}
		});
		
		return contentView;
	}
	
	
	
	@Override
	public void onResume() {		
		// Reloads every time the fragment resumes, so returning from the detail screen refreshes
		// the list.
		new LoadTask().execute("https://www.materials.example/App/MaterialList?compid=" + BaseApplication.userId + "&rcode="
				+ BaseApplication.userRcode + "&category=110&pageSize=20000&pageIndex=" + pageIndex);
		super.onResume();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		// Created before any view exists and wrapped around the static list. LoadTask later
		// attaches it to the ListView.
		adapter = new ArticleAdapter(articles, getActivity());
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// Removes both receivers registered in onCreateView.
		getActivity().unregisterReceiver(showEditReceiver);
		getActivity().unregisterReceiver(hideEditReceiver);
		super.onDestroy();
	}	

	public class ArticleAdapter extends BaseAdapter{
		private List<Ziliaoku> items;
		private LayoutInflater inflater;
		public ArticleAdapter(List<Ziliaoku> items, Context context){
			this.items = items;
			this.inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			// A null list counts as empty.
			return items == null ? 0 : items.size();
		}
		@Override
		public Object getItem(int position) {
			return items.get(position);
		}
		@Override
		public long getItemId(int position) {
			// Rows use their position as id; no stable ids are offered.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is passed in and inflates a new one only otherwise.
			if(null == convertView){
				convertView = inflater.inflate(R.layout.fragment_f_rencaizhaopin_item, null);
			}
			checkBox =(CheckBox) convertView.findViewById(R.id.imageView1);
			// Restores the checked state from checkedStates, because a recycled row may still show
			// another row's state.
			checkBox.setChecked(checkedStates.get(position));
			TextView CompanyMame = (TextView) convertView.findViewById(R.id.CompanyMame);
			TextView Position = (TextView) convertView.findViewById(R.id.Position);
			TextView Education = (TextView) convertView.findViewById(R.id.Education);
			
			if (editMode) {
				checkBox.setVisibility(View.VISIBLE);
			}else {
				checkBox.setVisibility(View.GONE);
			}
			// The listener is replaced on every bind so that it captures the current position, not
			// the one the recycled view was first bound to.
			checkBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					if (((CheckBox)view).isChecked()) {
						checkedStates.set(position, true);
					}else {
						checkedStates.set(position, false);
					}
				}
			});			

			CompanyMame.setText(items.get(position).getArticleTitle());
			String Title = items.get(position).getSubtitle();
			// When the subtitle is null or empty, the category name is shown instead.
			if (Title==null||Title.equals("")) {
				Position.setText(items.get(position).getCategoryName());
			}else {
				Position.setText(items.get(position).getSubtitle());

			}
			// Keeps only the text before the first space after trimming. For example, "A B"
			// becomes "A", and leading spaces cannot produce an empty first token.
			Education.setText(items.get(position).getAddTime().toString().trim().split(" ")[0]);
			
			return convertView;
		}
	}
	class DeleteTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			return InformationActivity.fetchText(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// Skips all UI work if the fragment is no longer attached to an activity.
			if (getActivity() == null) return;
			if (result != null) {
				System.out.println(result);
				// Success is detected by a substring match on the raw response. A full reload
				// follows, which also resets every checkbox. A null result shows nothing.
				if (result.indexOf("status\":\"success")!=-1) {
					new LoadTask().execute("https://www.materials.example/App/MaterialList?compid=" + BaseApplication.userId
							+ "&rcode=" + BaseApplication.userRcode + "&category=110&pageSize=20000&pageIndex=" + pageIndex);
				}
				else {
					Toast.makeText(getActivity(),"删除失败",Toast.LENGTH_SHORT).show();
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
		}
		
	}
	class LoadTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			System.out.println(params[0]);
			return InformationActivity.fetchText(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			if (getActivity() == null) return;
			if (result != null) {
				// getIntValue yields 0 when totalCount is absent, which sends the response to the
				// empty branch.
				int totalCount = JSON.parseObject(result).getIntValue("totalCount");
				String msg = JSON.parseObject(result).getString("Msg");
				if (totalCount>0) {
					String JsonData = JSON.parseObject(result).getString("data");	
					
					// Replaces the contents in place so the adapter's list reference stays valid.
					articles.clear();
					articles.addAll(parseArticles(JsonData));
					listView.setAdapter(adapter);
					listView.setDividerHeight(0);
					adapter.notifyDataSetChanged();
					// Rebuilt after every load with all entries false, so any earlier selection is
					// dropped.
					checkedStates.clear();
					for (int i = 0; i < articles.size(); i++) {
						checkedStates.add(false);
					}
					// Opens the detail activity with the tapped article's id, title and subtitle.
					// The listener is set again on each successful load.
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							Intent intent = new Intent(getActivity(), RencaizhaopinActivity.class);
							intent.putExtra("id", articles.get(position).getArticleID());
							intent.putExtra("articleTitle",
									articles.get(position).getArticleTitle());
							intent.putExtra("subtitle",
									articles.get(position).getSubtitle());
							startActivity(intent);
							System.out.println(articles.get(position).getArticleID());
							
						}
					});
					emptyLayout.setVisibility(View.GONE);	
				}else {
					// Broadcasts the NewFavoritesActivity action only when Msg has this exact
					// text. Any other empty response just shows the empty layout.
					if (msg.equals("暂无数据")) {
						Intent intentBroadcast = new Intent(NewFavoritesActivity.clearTalentRecruitAction);	                
						getActivity().sendBroadcast(intentBroadcast);
					}
					articles.clear();
					adapter.notifyDataSetChanged();
					emptyLayout.setVisibility(View.VISIBLE);
					
				}				
					
			}else {
				// A null response, meaning the fetch returned nothing, is shown the same way as an
				// empty list.
				articles.clear();
				adapter.notifyDataSetChanged();				
				emptyLayout.setVisibility(View.VISIBLE);				
			}									
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
		}
		
	}
	class ClearTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			return InformationActivity.fetchText(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				System.out.println(result);  
				String msg = JSON.parseObject(result).getString("Msg");
				// Only this exact Msg text resets the screen. Any other reply leaves the list and
				// edit mode unchanged.
				if (msg.equals("删除成功")) {
					bottomLayout.setVisibility(View.GONE);
					FavoritesActivity.editButton.setText("编辑");
					editMode = false;
					articles.clear();
					// Cleared together with articles so the two lists stay the same size.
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
	
	
	
}
