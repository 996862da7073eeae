/*
 * Shows dictionary translation results for one search word in a list, fetched by POST and parsed
 * with fastjson into TranslateResult items. onCreateView builds the list and its adapter over the
 * shared results list, then starts loadTranslations. It also wires the no-result view's help and
 * expand buttons. Tapping a row records the click and makes it the selected row, which the adapter
 * expands with copy, correction and add-to-word-book actions. Adding to the word book posts to the
 * server and then calls refreshTranslations, so the collected state is re-read. Login state and
 * user fields come from static BaseApplication fields, and actions that need login open
 * LoginActivity instead.
 */
package com.soldedor.fm086.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.soldedor.fm086.ExpandVocabularyActivity;
import com.soldedor.fm086.JiucuoActivity;
import com.soldedor.fm086.LoginActivity;
import com.soldedor.fm086.R;
import com.soldedor.fm086.SearchActivity;
import com.soldedor.fm086.WordHelpListActivity;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.beans.TranslateResult;
import com.soldedor.fm086.utils.IsEnglishUtil;
import com.soldedor.fm086.widgets.ClearEditText;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.lidroid.xutils.HttpUtils;

/**
 * The lint suppression covers the constructor that takes a search word; the class declares no
 * no-argument constructor.
 */
@SuppressLint("ValidFragment")
public class TranslateFragment2 extends Fragment {
	/**
	 * Owned here and passed by reference to the adapter, so clear and addAll below change what the
	 * list shows; each change must be followed by notifyDataSetChanged.
	 */
	private List<TranslateResult> results=new ArrayList<TranslateResult>();
	private ListView resultList;
	private TranslateResultAdapter adapter;
	private String searchWord;
	private View noResultView;
	/**
	 * Created only in loadTranslations, while the refreshTranslations callbacks dismiss it too, so
	 * loadTranslations must have run before any refresh.
	 */
	private ProgressDialog progressDialog;
	private ClearEditText searchEditText;
	/**
	 * Holds the most recently shown copy dialog so that the tap on its text can dismiss it.
	 */
	AlertDialog copyDialog;
	/**
	 * Static, so it is shared by every instance of this fragment; onCreateView resets it to 0, row
	 * taps set it, and the adapter expands only the row at this index.
	 */
	public static int selectedPosition;
	public static boolean isEnglishQuery;
	/**
	 * 1 when isEnglishQuery is true, else 0; sent as the isEnglish parameter when adding to the
	 * word book.
	 */
	public static int englishFlag;
	/**
	 * The search word is supplied only here and drives the query, the help request and the expand
	 * screen.
	 */
	public TranslateFragment2(String searchWord){
		this.searchWord=searchWord;
		
	}
	
	/**
	 * 记录点击
	 */
	private void recordClick(int id){
		// Posts the tapped result's id; the reply is only printed and failures are ignored, so the
		// UI never waits on or reacts to it.
		RequestParams entity=new RequestParams();
		entity.addBodyParameter("id",""+id);
		new HttpUtils().send(HttpRequest.HttpMethod.POST,
				"https://www.wordlookup.example/App/DClick",entity,new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
					
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						System.out.println(arg0.result);
						}
						
				});
	}
	/**
	 * Tapping the inflated text copies message to the clipboard and closes the dialog; tapping
	 * outside also closes it. The builder only creates the dialog, and the custom view is then set
	 * with zero spacing.
	 */
	private void showCopyDialog(final Context context, String message){
		final String strContent = message;
		LayoutInflater inflater = LayoutInflater.from(context);
		View viewCopy = inflater.inflate(R.layout.copy, null);  
		TextView textCopy=(TextView) viewCopy.findViewById(R.id.textView);
		Builder builder=new AlertDialog.Builder(context);
		textCopy.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                copyToClipboard(strContent, context);
                if (copyDialog != null && copyDialog.isShowing()) {
                    copyDialog.dismiss();
                }
            }

        });
		copyDialog=builder.create();
		copyDialog.setView(viewCopy, 0, 0, 0, 0);
		copyDialog.setCanceledOnTouchOutside(true);
		copyDialog.show();
	}
	
	/*拷贝到剪切板*/
	private void copyToClipboard(String text, Context context) {
		// Uses the android.text ClipboardManager, and leading and trailing whitespace is trimmed
		// before copying.
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(text.trim());
	}
	
	/*提交回复求助*/
	private void submitWordHelp(final Context context,final String word) {
		HttpUtils requester = new HttpUtils();
		// Without login nothing is sent and the login screen opens; otherwise the word is posted
		// with the user's contact and account fields.
		if (BaseApplication.loggedIn) {
			RequestParams entity = new RequestParams();
			entity.addBodyParameter("content", word);
			entity.addBodyParameter("linkman",BaseApplication.linkman);
			entity.addBodyParameter("phone",BaseApplication.userMobile);
			entity.addBodyParameter("compid", ""+BaseApplication.userId);
			entity.addBodyParameter("rcode", BaseApplication.userRcode);
			requester.send(HttpRequest.HttpMethod.POST, "https://www.wordlookup.example/App/WordsForHelp", entity, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					// The reply can arrive after the fragment is detached, when getActivity is
					// null; the same guard appears in each callback here that touches the UI.
					if (getActivity() == null) return;
					System.out.println(arg0.result);
					//返回是否添加单词到回复求助
					String status = JSON.parseObject(arg0.result).getString("status");
					String message = JSON.parseObject(arg0.result).getString("Msg");
					// On success the user sees a toast and is sent to the help list with success
					// set to true; any other status shows the server's Msg text.
					if (status.equals("success")){
						Toast.makeText(context, "您提交的“"+word+"”已添加到回复求助，我们会尽快找到该词解释！", Toast.LENGTH_SHORT).show();
						//跳转到回复求助列表
						startActivity(new Intent(getActivity(),WordHelpListActivity.class).putExtra("success", true));
					}else {
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}else {
			startActivity(new Intent(getActivity(),LoginActivity.class));
		}
	}
	
	/**添加到生词本*/
	public void addToWordBook(int isEnglish,int dictId,View view)
	{
			HttpUtils requester=new HttpUtils();
			// Today's date in yyyy-MM-dd form is sent as addTime.
			SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd");
			String dateString=formatter.format(new Date(System.currentTimeMillis()));
			if(BaseApplication.loggedIn){
			RequestParams entity=new RequestParams();
			entity.addBodyParameter("compid", ""+BaseApplication.userId);
			entity.addBodyParameter("rcode", BaseApplication.userRcode);
			entity.addBodyParameter("srcVal","ANDROID");
			entity.addBodyParameter("dictID", ""+dictId);
			entity.addBodyParameter("addTime", dateString);
			entity.addBodyParameter("isEnglish", ""+isEnglish);
			entity.addBodyParameter("op", "add");
			
			requester.send(HttpRequest.HttpMethod.POST, "https://www.wordlookup.example/App/WordBookCollect", entity, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					if (getActivity() == null) return;
					Toast.makeText(getActivity(), "网络异常，请重试"+arg1, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					if (getActivity() == null) return;
					try {
						System.out.println(arg0.result);
						JSONObject jsonObject=new JSONObject(arg0.result);
						String message=jsonObject.getString("Msg");
						// Re-fetches the same search so the collected row gets its new isCollect
						// value and its add button turns grey; it uses searchWord, not an
						// argument.
						refreshTranslations(searchWord);
						Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			});
		}else {
			startActivity(new Intent(getActivity(),LoginActivity.class));
		}
	}
	/**
	 * 加载查询结果
	 */
	public void loadTranslations(String keyWord){
		// A fresh dialog replaces the field each call; being cancelable, the user can close it
		// with back while the request runs.
		progressDialog=new ProgressDialog(getActivity());
		progressDialog.setMessage("正在加载");
		progressDialog.setCancelable(true);
		progressDialog.show();
		RequestParams entity=new RequestParams();
		entity.addBodyParameter("keyword",keyWord);
		// Always page 1 with page size 100; no later pages are requested anywhere here.
		entity.addBodyParameter("pageindex","1");
		entity.addBodyParameter("pageSize","100");
		entity.addBodyParameter("srcVal", "ANDROID");
		entity.addBodyParameter("version", BaseApplication.appVersion);
		if (BaseApplication.loggedIn) {
			entity.addBodyParameter("compid",""+BaseApplication.userId);
			entity.addBodyParameter("rcode",""+BaseApplication.userRcode);
		}
		HttpUtils requester=new HttpUtils();
		requester.send(HttpRequest.HttpMethod.POST, "https://www.wordlookup.example/App/DTranslationTop", entity, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (getActivity() == null) return;
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_SHORT).show();
				// The empty view is attached only once a reply or failure arrives, so the
				// no-result view does not show while loading.
				resultList.setEmptyView(noResultView);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				if (getActivity() == null) return;
				System.out.println(arg0.result);
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Results are cleared before the status check, so any non-success status leaves an
				// empty list and the empty view appears.
				results.clear();
				String status=JSON.parseObject(arg0.result).getString("status");
				if(status.equals("success")){
					String data=JSON.parseObject(arg0.result).getString("data");
					// The data array is serialised again and parsed into TranslateResult objects,
					// for example a data array of three entries yields three rows.
					JSONArray result=JSON.parseArray(data);
					results.addAll(JSON.parseArray(result.toJSONString(),TranslateResult.class));
					adapter.notifyDataSetChanged();
				}else {
					adapter.notifyDataSetChanged();
				}
				//增加无结果显示视图
				resultList.setEmptyView(noResultView);
			}
			
		});
	}
	
	/**
	 * 刷新查询结果数据
	 */
	public void refreshTranslations(String keyWord){
		// Sends the same request as loadTranslations but shows no progress dialog, keeps the
		// current rows on network failure and leaves the empty view alone.
		RequestParams entity=new RequestParams();
		entity.addBodyParameter("keyword",keyWord);
		entity.addBodyParameter("pageindex","1");
		entity.addBodyParameter("pageSize","100");
		entity.addBodyParameter("srcVal", "ANDROID");
		entity.addBodyParameter("version", BaseApplication.appVersion);
		if (BaseApplication.loggedIn) {
			entity.addBodyParameter("compid",""+BaseApplication.userId);
			entity.addBodyParameter("rcode",""+BaseApplication.userRcode);
		}
		HttpUtils requester=new HttpUtils();
		requester.send(HttpRequest.HttpMethod.POST, "https://www.wordlookup.example/App/DTranslationTop", entity, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (getActivity() == null) return;
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				if (getActivity() == null) return;
				System.out.println("search"+arg0.result);
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				
				String status=JSON.parseObject(arg0.result).getString("status");
				if(status.equals("success")){
					String data=JSON.parseObject(arg0.result).getString("data");
					JSONArray result=JSON.parseArray(data);
					// Rows are replaced only after a reply is parsed, so the old list stays
					// visible during the request.
					results.clear();
					results.addAll(JSON.parseArray(result.toJSONString(),TranslateResult.class));
					adapter.notifyDataSetChanged();
				}else {
					// A non-success status empties the list.
					results.clear();
					adapter.notifyDataSetChanged();
				}
				
			}
			
		});
		
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_translate_result, container,false);
		resultList=(ListView) view.findViewById(R.id.translate_resultlist);
		// Sets the static query flags from the search word before the adapter is built, since the
		// adapter and later word-book requests read them.
		isEnglishQuery = IsEnglishUtil.isEnglish(searchWord);
		if (isEnglishQuery){
			englishFlag =1;
		}else {
			englishFlag =0;
		}
		//Set Adapter
		adapter=new TranslateResultAdapter(getActivity(), results, isEnglishQuery);
		resultList.setAdapter(adapter);
		// The request is asynchronous, so noResultView, assigned just below, is set before its
		// reply is handled.
		loadTranslations(searchWord);
		noResultView=view.findViewById(R.id.translate_noresultview);
		
		/*修改TextView中的部分字符串颜色*/
		TextView textView=(TextView) noResultView.findViewById(R.id.tv_label);
		String tip=textView.getText().toString();
		//提示语中第19到23个字符标为红色
		SpannableStringBuilder spannableString = new SpannableStringBuilder(tip);
		ForegroundColorSpan redspan=new ForegroundColorSpan(Color.RED);
		// Colors characters at index 19 through 22 of the label red; the label text must be at
		// least 23 characters long or setSpan throws.
		spannableString.setSpan(redspan, 19, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(spannableString);
		
		Button helpButton = (Button)noResultView.findViewById(R.id.to_word_help);
		Button expandButton = (Button)noResultView.findViewById(R.id.to_word_expand);
		
		//求助按钮点击绑定监听
		helpButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				submitWordHelp(getActivity(),searchWord);
			}
		});
		
		//词汇拓展按钮点击绑定监听
		expandButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ExpandVocabularyActivity.class);
				intent.putExtra("word", searchWord);
				intent.putExtra("flag", "translate");
				startActivity(intent);
				
			}
		});
		
		//默认选中第0项
		selectedPosition=0;
		resultList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v,
					int  position, long  id) {
				// The click record uses the tapped row's result id, then the redraw expands only
				// the new selectedPosition row.
				recordClick(results.get(position).getId());
				selectedPosition=position;
				adapter.notifyDataSetChanged();
			}
		});
		return view;
	}

	/**
	 * Renders each TranslateResult as two text lines, with the query's language on top when
	 * englishFirst is true; only the row at selectedPosition shows its action area.
	 */
	class TranslateResultAdapter extends BaseAdapter {

		private List<TranslateResult> items;
		private Context context;
		/**
		 * Reused by every getView call; it only points to the holder of the row being bound at
		 * that moment.
		 */
		ItemViewHolder holder = null;
		private boolean englishFirst;

		public TranslateResultAdapter(Context context,
				List<TranslateResult> items, boolean isEnglish) {
			this.items = items;
			this.context = context;
			this.englishFirst = isEnglish;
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
			// Row ids are list positions, not result ids.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Views are looked up once on inflation and cached in the tag, so recycled rows skip
			// findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.translate_resultlist_item, parent, false);
				holder = new ItemViewHolder();
				holder.divider = convertView.findViewById(R.id.line);
				holder.itemText = (TextView) convertView
						.findViewById(R.id.item_textview);
				holder.jiucuoLayout = (LinearLayout) convertView.findViewById(R.id.jiucuo);
				holder.addToBookLayout = (LinearLayout) convertView.findViewById(R.id.tianjiadaodanciben);
				holder.container = (LinearLayout) convertView.findViewById(R.id.linearlayout);
				holder.itemBackground = (LinearLayout) convertView.findViewById(R.id.item_bg);
				holder.sourceLayout = (LinearLayout) convertView.findViewById(R.id.laiyuan_layout);
				holder.itemText2 = (TextView) convertView
						.findViewById(R.id.item_textview2);
				holder.sourceText = (TextView) convertView
						.findViewById(R.id.laiyuan);
				holder.sourceText0 = (TextView) convertView
						.findViewById(R.id.laiyuan0);
				holder.sourceText2 = (TextView) convertView
						.findViewById(R.id.laiyuan2);
				convertView.setTag(holder);

			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}
			
			if(englishFirst){
				holder.itemText.setText(items.get(position).getEnglish());
				// Both full-width and ASCII semicolons become line breaks, for example "a；b;c"
				// shows as three lines.
				holder.itemText2.setText(items.get(position).getChinese().replaceAll("；", "\n").replaceAll(";", "\n"));
			}else {
				holder.itemText.setText(items.get(position).getChinese());
				holder.itemText2.setText(items.get(position).getEnglish().replaceAll("；", "\n").replaceAll(";", "\n"));
			}
			
			holder.sourceText.setTextColor(Color.parseColor("#939393"));
			// Listeners are attached only for the selected row; they capture position and read
			// items at click time.
			if(position == selectedPosition){
				holder.itemText2.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View arg0) {
						if (englishFirst) {
							// Copies the second-line text, which is Chinese for an English query
							// and English otherwise.
							showCopyDialog(getActivity(), items.get(position).getChinese());
						} else {
							showCopyDialog(getActivity(),items.get(position).getEnglish());
						}
						// Returning false leaves the long press unconsumed.
						return false;
					}
				});
				
				holder.container.setVisibility(View.VISIBLE);
				holder.itemBackground.setBackgroundColor(Color.parseColor("#F6F6F6"));
				holder.sourceLayout.setVisibility(View.VISIBLE);
				holder.divider.setVisibility(View.VISIBLE);
				holder.jiucuoLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// When logged in, the correction screen gets both texts, the result id and
						// the query-language flag.
						if(BaseApplication.loggedIn){
							//需要传递的中英文单词
							startActivity(new Intent(getActivity(),JiucuoActivity.class).putExtra("Chinese", items.get(position).getChinese()).putExtra("English", items.get(position).getEnglish()).putExtra("id", items.get(position).getId()).putExtra("isEnglish",isEnglishQuery));
						}else{
							startActivity(new Intent(getActivity(),LoginActivity.class));
						}
					}
				});
				// A non-zero isCollect marks an entry already collected: grey background, and a
				// tap shows a toast instead of sending a request.
				if(items.get(position).getIsCollect()!=0){
					holder.addToBookLayout.setBackgroundColor(Color.parseColor("#ACACAC"));//虚化背景表明已收藏
				}else{
					holder.addToBookLayout.setBackgroundColor(Color.parseColor("#0185F1"));
				}
				holder.addToBookLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if(BaseApplication.loggedIn){
							if(items.get(position).getIsCollect()!=0){
								//已收藏，仅作提示
								Toast.makeText(context, "您已收藏过该词", Toast.LENGTH_SHORT).show();
							}else{
									// englishFlag, not englishFirst, supplies the language value
									// sent to the server.
									addToWordBook(englishFlag,items.get(position).getId(),v);
							}
						}else {
							startActivity(new Intent(getActivity(),LoginActivity.class));
						}
					}
				});
				
			}else{
				// Non-selected rows hide the action area and divider and use a white background;
				// this reset matters because a recycled view may have been the expanded row.
				holder.sourceLayout.setVisibility(View.GONE);
				holder.container.setVisibility(View.GONE);
				holder.itemBackground.setBackgroundColor(Color.parseColor("#FFFFFF"));
				holder.divider.setVisibility(View.GONE);
			}
			
			return convertView;
		}

		/**
		 * Caches the row's views found on inflation, stored as the row view's tag.
		 */
		class ItemViewHolder {
			TextView itemText;
			TextView itemText2;
			LinearLayout jiucuoLayout;
			LinearLayout addToBookLayout;
			LinearLayout container;
			LinearLayout itemBackground;
			LinearLayout sourceLayout;
			TextView sourceText;
			TextView sourceText0;
			TextView sourceText2;
			View divider;
		}

	}

}
