/*
 * Shows the user's saved word book as a list grouped by initial letter, with an edit mode for
 * deleting checked entries or clearing the whole book. Each time the screen resumes, loadWordBook
 * posts the user's compid and rcode and parses the returned data array into WordListItem objects.
 * sortByInitial then gives each item an initial and sorts the list: English words use their first
 * letter in upper case, and Chinese words map their first character through its GBK code. A new
 * WordListAdapter over displayedItems draws the rows, while a pinned header follows the first
 * visible row. The activity and the adapter share editMode and selectedIds, and the delete and
 * clear requests both end by calling loadWordBook again.
 */
package com.soldedor.fm086;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.beans.WordListItem;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WordsBookActivity extends Activity {
	private ListView listView;
	private LinearLayout emptyView;
	private TextView titleView;
	private TextView groupTitleView;
	private ImageView backButton;
	private Button editButton;
	private LinearLayout bottomLayout;
	private TextView clearAllView, deleteSelectedView;
	/**
	 * Fallback list for a response with no data array. Nothing in this class adds to it, so the
	 * adapter built over it shows no rows.
	 */
	private ArrayList<WordListItem> items = new ArrayList<WordListItem>();
	/**
	 * Backs the adapter. It holds the same WordListItem objects as fetchedItems, so a selection
	 * flag set through one list is seen through the other.
	 */
	private ArrayList<WordListItem> displayedItems = new ArrayList<WordListItem>();
	/**
	 * Parsed server items, sorted in place. The edit button checks its size, and it is filled only
	 * in the branch that also assigns adapter.
	 */
	private ArrayList<WordListItem> fetchedItems = new ArrayList<WordListItem>();
	/**
	 * Ids of the checked rows, joined with commas when a delete request is sent. It is cleared on
	 * every successful load or delete.
	 */
	private ArrayList<Integer> selectedIds = new ArrayList<Integer>();
	private WordListAdapter adapter;
	/**
	 * Read by getView to decide whether checkboxes are shown, so every change to it needs the
	 * adapter to rebind.
	 */
	private boolean editMode = false;
    // 汉字首字母分区起点（GBK 编码减 160 后的区位值）
    static final int[] sectionStarts = {1601, 1637, 1833, 2078, 2274, 2302,  
            2433, 2594, 2787, 3106, 3212, 3472, 3635, 3722, 3730,  
            3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5600};  
      
    /**
     * Holds 23 letters, one for each range between consecutive sectionStarts entries. The 24th
     * start only closes the last range.
     */
    static final String[] sectionLetters = {"A", "B", "C", "D", "E", "F", "G",  
            "H", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "W",  
            "X", "Y", "Z"};  
      
    /**
     * Returns null when the first GBK byte is in 1..127, meaning the character is ASCII, and also
     * when the GBK charset is unavailable. Every other first byte goes to getGbkInitial.
     */
    public static String getChineseInitial(final String chinese) {
  		  try{  
  	            byte gbkBytes[] = String.valueOf(chinese).getBytes("GBK");  
  	            if(gbkBytes[0]<128&&gbkBytes[0]>0)
  	            return null;  
  	            else  
  	            return getGbkInitial(gbkBytes);                  
  	        } catch (UnsupportedEncodingException e) {
  	            e.printStackTrace();  
  	        }        
  	        return null;
  	  }  
    /**
     * Changes the caller's array in place. Bytes are signed, so subtracting 160 wraps: a lead byte
     * 0xB0 (−80) becomes 16, and a trail byte 0xA1 (−95) becomes 1. That gives ziValue 16*100+1 =
     * 1601, which falls in [1601, 1637) and yields "A".
     */
    static String getGbkInitial(byte[] chineseBytes) {  
        for (int i = 0; i < chineseBytes.length; i++) {  
            chineseBytes[i] -= 160;  
        }  
        int ziValue = chineseBytes[0] * 100 + chineseBytes[1];  
        String ziYin = "";  
        // i only reaches 22, so sectionStarts[i + 1] is at most index 23. A value below 1601, or
        // at 5600 or above, matches no range, and the method returns "" rather than null.
        for (int i = 0; i < 23; i++) {  
            if (ziValue >= sectionStarts[i] && ziValue < sectionStarts[i + 1]) {  
                ziYin = sectionLetters[i];  
            }  
        }  
  
        return ziYin;  
    }  
    
	/**
	 * Sorts the given list in place and returns that same list.
	 */
	private ArrayList<WordListItem> sortByInitial(ArrayList<WordListItem> list) {  
		if(list!=null){  
			for(int i =0 ;i<list.size();i++){  
				//取首字母作为分组标记
				if(list.get(i).getIsEnglish()){
					// The raw first character is stored first, so a word starting with anything
					// other than a lowercase a–z keeps it as is. For example, "Apple" keeps "A"
					// and "3D" keeps "3".
					list.get(i).setInitial(list.get(i).getEnglish().substring(0,1));
					if ("abcdefghijklmnopqrstuvwxyz".indexOf(list.get(i).getEnglish().substring(0,1)) == -1) {
						continue;
					}
					// Turns the lowercase letter into upper case by index: "k" is at index 10 of
					// the lowercase alphabet, so the substring (10, 11) of the uppercase alphabet
					// gives "K".
					list.get(i).setInitial("ABCDEFGHIJKLMNOPQRSTUVWXYZ".substring("abcdefghijklmnopqrstuvwxyz".indexOf(list.get(i).getEnglish().substring(0,1)), "abcdefghijklmnopqrstuvwxyz".indexOf(list.get(i).getEnglish().substring(0,1))+1));
				} else {
					String initial = getChineseInitial(list.get(i).getChinese().substring(0,1));
					// A null result means the first character was ASCII, so it is upper-cased and
					// used directly. An empty "" result from getGbkInitial is not null and becomes
					// the initial as it is.
					list.get(i).setInitial(initial == null ? list.get(i).getChinese().substring(0,1).toUpperCase() : initial);
				}
			  	
			}  
			//按首字母排序，"@" 排在最前，"#" 排在最后
			Collections.sort(list,new Comparator<WordListItem>() {  
				public int compare(WordListItem o1, WordListItem o2){  
					// "@" is checked on the left and "#" on the right before the plain string
					// comparison, so "@" groups sort first and "#" groups sort last.
					if(o1.getInitial().equals("@") || o2.getInitial().equals("#")) {
						return -1;
					} else if(o1.getInitial().equals("#") || o2.getInitial().equals("@")) {
						return 1;
					} else {
						return o1.getInitial().compareTo(o2.getInitial());  
					}
				}  
			});
		}  		  
		return list;  
	}  
	
	
	/**
	 * Resets only the flag, the button text and the bottom bar. It neither rebinds the adapter nor
	 * clears selections, so callers reload right after, which rebuilds the adapter and clears
	 * selectedIds.
	 */
	private void exitEditMode(){
		if(editMode){
			editMode = false;
			editButton.setText("编辑");
			bottomLayout.setVisibility(View.GONE);
		}
	}
	
	private void showClearDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(WordsBookActivity.this);
		builder.setTitle("提示");
		// The params are built once when the dialog opens and are captured by the confirm handler.
		final RequestParams params = new RequestParams();
		params.addBodyParameter("compid", BaseApplication.userId+"");
		params.addBodyParameter("rcode", BaseApplication.userRcode);
		builder.setMessage("确定要清空单词本吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			HttpUtils requester = new HttpUtils();
			@Override
			public void onClick(DialogInterface dialog, int which) {
				requester.send(HttpMethod.POST, "https://www.dictionary.example/App/WoreBookClear", params, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							
						}
						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							System.out.println(arg0.result);
							// The list is reloaded only when the response status is "success". A
							// failure callback does nothing, so edit mode and the list stay as
							// they were.
							if(JSONObject.parseObject(arg0.result).getString("status").equals("success")){
								exitEditMode();
								loadWordBook();
							}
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
	
	class WordListAdapter extends BaseAdapter{
		private List<WordListItem> items;
		private LayoutInflater inflater;
		public WordListAdapter(List<WordListItem> items, Context context){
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
			// The row position serves as the id. The item's own id goes into selectedIds instead.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView == null){
				// The view is inflated once per recycled row. Its child views are cached in a
				// ViewHolder stored as the view's tag, so a reused row skips findViewById.
				convertView = inflater.inflate(R.layout.item_wordlist, null);
				viewHolder = new ViewHolder();
				viewHolder.groupTitle = (TextView) convertView.findViewById(R.id.group_title);
				viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
				viewHolder.topText = (TextView) convertView.findViewById(R.id.tv_top);
				viewHolder.bottomText = (TextView) convertView.findViewById(R.id.tv_bottom);
				viewHolder.dateText = (TextView) convertView.findViewById(R.id.date);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final WordListItem item = items.get(position);
			
			// 判断是否是英文词条
			if (item.getIsEnglish()) {
				viewHolder.topText.setText(item.getEnglish());
				viewHolder.bottomText.setText(item.getChinese());
			} else {
				viewHolder.topText.setText(item.getChinese());
				viewHolder.bottomText.setText(item.getEnglish());
			}
			
			if(editMode){
				viewHolder.checkBox.setVisibility(View.VISIBLE);
				// A new listener is attached on each bind because a recycled view can move to a
				// different item. It captures the final item for this position.
				viewHolder.checkBox.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(((CheckBox)v).isChecked()){
							item.setSelected(true);
							// A boxed Integer is passed so that remove(Object) drops the id value
							// rather than treating it as a list index.
							selectedIds.add(new Integer(item.getId()));
						}else{
							item.setSelected(false);
							selectedIds.remove(new Integer(item.getId()));
						}
					}
				});
			}else{
				viewHolder.checkBox.setVisibility(View.GONE);
			}
			// This runs after the listener is set, but setChecked does not fire an
			// OnClickListener, so binding does not change selectedIds.
			viewHolder.checkBox.setChecked(item.isSelected());
			viewHolder.groupTitle.setText(item.getInitial());
			viewHolder.dateText.setText(item.getAddTime());
			// A header shows only where the initial differs from the previous row. Row 0 never
			// shows its own header, because the pinned groupTitleView above the list shows the
			// initial of the first visible row instead.
			if(position == 0 || items.get(position).getInitial().equals(items.get(position - 1).getInitial())){
				viewHolder.groupTitle.setVisibility(View.GONE);
			}else{
				viewHolder.groupTitle.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
		class ViewHolder{
			TextView groupTitle;
			CheckBox checkBox;
			TextView topText;
			TextView bottomText;
			TextView dateText;
		}
	}
	private void deleteSelected(){
		StringBuffer sb = new StringBuffer();
		// With nothing checked, the method shows a toast and sends no request.
		if(selectedIds.size() == 0){
			Toast.makeText(WordsBookActivity.this, "您未选中任何条目", Toast.LENGTH_SHORT).show();
			return;
		}else{
			for(int i=0;i<selectedIds.size();i++){
				// Joins ids without a trailing comma: [3, 7, 12] becomes "3,7,12".
				sb.append(selectedIds.get(i)).append(i == selectedIds.size() - 1 ? "" : ",");
			}
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("compid", BaseApplication.userId+"");
		params.addBodyParameter("rcode", BaseApplication.userRcode);
		params.addBodyParameter("idList", sb.toString());
		new HttpUtils()
				.send(HttpMethod.POST, "https://www.dictionary.example/App/WoreBookDele", params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// On any successful response, whatever its status, the selection is
						// dropped and the list reloaded. editMode is left on, so the rebuilt rows
						// still show checkboxes.
						selectedIds.clear();
						loadWordBook();
					}
				});
	}
	
	private void loadWordBook() {
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("加载数据中");
		progressDialog.setCancelable(true);
		RequestParams params = new RequestParams();
		params.addBodyParameter("compid", BaseApplication.userId + "");
		params.addBodyParameter("rcode", BaseApplication.userRcode);
		params.addBodyParameter("pageIndex", "1");
		// Asks for page 1 with a page size of 10000, so the whole book normally arrives in a
		// single request.
		params.addBodyParameter("pageSize", "10000");
		new HttpUtils().send(HttpMethod.POST, "https://www.dictionary.example/App/WordBookList", params, new RequestCallBack<String>() {
			public void onSuccess(ResponseInfo<String> arg0) {
				if (progressDialog != null) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
				System.out.println("@@@@@@@@@@@@@@@@+" + arg0.result);
				JSONArray jsonArray = JSONObject.parseObject(arg0.result).getJSONArray("data");
				if (jsonArray != null) {
					fetchedItems.clear();
					// Reloaded items replace the old objects, so ids checked earlier would no
					// longer match any row.
					selectedIds.clear();
					fetchedItems.addAll(JSONObject.parseArray(jsonArray.toJSONString(), WordListItem.class));
					displayedItems.clear();
					// fetchedItems is sorted in place, and displayedItems receives the same
					// objects in sorted order.
					displayedItems.addAll(sortByInitial(fetchedItems));
					// A new adapter is created on every load rather than notifying the old one, so
					// the adapter field always points at the list currently shown.
					adapter = new WordListAdapter(displayedItems, WordsBookActivity.this);
					listView.setAdapter(adapter);
					listView.setOnScrollListener(new OnScrollListener() {
						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState) {
						}
						@Override
						public void onScroll(AbsListView view, int firstVisibleItem,
								int visibleItemCount, int totalItemCount) {
							// Guards against the list reporting positions past the end of
							// displayedItems.
							if (firstVisibleItem < displayedItems.size()) {
								groupTitleView.setText(displayedItems.get(firstVisibleItem).getInitial());
							}
						}
					});
					listView.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// Passes the item's dict id and language flag to the details screen.
							// onResume reloads the list when the user comes back.
							startActivity(
	    							new Intent(WordsBookActivity.this,WordsBookDetailsActivity.class).putExtra("id", displayedItems.get(position).getDictId()).putExtra("isEnglish",displayedItems.get(position).getIsEnglish())
	    						);
						}
					});
					
		        } else {
		        	adapter = new WordListAdapter(items, WordsBookActivity.this);
					listView.setAdapter(adapter);
					groupTitleView.setVisibility(View.GONE);
		        }
				// Applies to both branches and to the failure path, so an empty result or a failed
				// load shows the "no data" layout.
				listView.setEmptyView(emptyView);
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (progressDialog != null) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
				Toast.makeText(WordsBookActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				listView.setEmptyView(emptyView);
			}

		});

	}

	/**
	 * Unchecks every displayed item and forgets all ids. In the edit toggle it runs right after
	 * notifyDataSetChanged, so the rebind on the next layout pass already sees the cleared flags.
	 */
	public void clearSelection(){
		for(int i=0;i<displayedItems.size();i++) {
			displayedItems.get(i).setSelected(false);
		}
		selectedIds.clear();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_words_book);
		groupTitleView = (TextView) findViewById(R.id.group_title);
		listView = (ListView) findViewById(R.id.mListView);
		titleView = (TextView) findViewById(R.id.title);
		emptyView = (LinearLayout) findViewById(R.id.nodata);
		backButton = (ImageView) findViewById(R.id.back_button);
		editButton = (Button) findViewById(R.id.edit);
		titleView.setText("单词本");
		editButton.setVisibility(View.VISIBLE);
		bottomLayout = (LinearLayout) findViewById(R.id.layout_ll);
		clearAllView = (TextView) findViewById(R.id.clear_all);
		deleteSelectedView = (TextView) findViewById(R.id.delete_selected);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		editButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty fetchedItems also means no adapter has been built from server data, so
				// this check keeps the adapter calls below from running on null.
				if(fetchedItems.size() == 0){
					Toast.makeText(WordsBookActivity.this, "暂无收藏，无法编辑", Toast.LENGTH_SHORT).show();
				}else{
					if(editMode){
						editMode = false;
						((Button)v).setText("编辑");
						adapter.notifyDataSetChanged();
						clearSelection();
						bottomLayout.setVisibility(View.GONE);
					}else{
						editMode = true;
						adapter.notifyDataSetChanged();
						((Button)v).setText("取消");
						bottomLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		clearAllView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showClearDialog();
			}
		});
		deleteSelectedView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteSelected();
			}
		});
	}
	
	@Override
	protected void onResume() {
		// Runs on the first start and again every time the screen returns to the foreground, so
		// the list always reflects the server state.
		loadWordBook();
		super.onResume();
	}

}
