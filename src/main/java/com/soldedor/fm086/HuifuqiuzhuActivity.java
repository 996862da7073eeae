/*
 * Shows the signed-in user's list of help requests for unknown words and lets them post a new one.
 * onStart calls loadHelpList, which posts the user's compid and rcode and binds the parsed rows to
 * listView through MyAdapter. The qiuzhu handler first calls checkExists on the typed word. Only
 * when the server reports the word as absent does it call submitWord, which on success clears the
 * field and reloads the list.
 */
package com.soldedor.fm086;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.beans.Huifuqiuzhu;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import com.lidroid.xutils.HttpUtils;

import org.json.JSONException;

public class HuifuqiuzhuActivity extends Activity {
	private ImageView backButton;
	private TextView titleView;
	private ListView listView;
	private EditText editWord;
	private Context context;
	private List<Huifuqiuzhu> list_huifuqiuzhu;
	private LinearLayout noDataLayout;

	/**
	 * Parses the text into a fastjson array, writes it back out, and binds each element to
	 * Huifuqiuzhu. Input that is not a JSON array therefore throws here, and the caller's catch
	 * turns that into a toast.
	 */
	public static List<Huifuqiuzhu> parseHelpList(String json) { 
		return JSON.parseArray(JSON.parseArray(json).toJSONString(), Huifuqiuzhu.class);
	}

	 private void loadHelpList() {
		 final HttpUtils request = new HttpUtils();
		 RequestParams params = new RequestParams();
		 params.addBodyParameter("compid", BaseApplication.userId + "");
		 params.addBodyParameter("rcode", BaseApplication.userRcode);
		 params.addBodyParameter("srcVal", "ANDROID");
		 params.addBodyParameter("pageIndex", "1");
		 // pageIndex 1 with pageSize 10000 fetches up to 10000 rows as a single page, so no paging
		 // is done.
		 params.addBodyParameter("pageSize", "10000");
		 request.send(HttpRequest.HttpMethod.POST, "https://www.termdict.example/App/Reply4HelpList", params, new RequestCallBack<String>() {

			 @Override
			 public void onSuccess(ResponseInfo<String> responseInfo) {
				 System.out.println(responseInfo.result);
				 try {
					 JSONObject parseObject = JSON.parseObject(responseInfo.result);
					 String data = parseObject.getString("data");
					 int totalCount = parseObject.getIntValue("totalCount");
					 // When totalCount is zero or missing (getIntValue gives 0), no adapter is
					 // set, so any list already shown from an earlier load stays in place.
					 if (totalCount > 0) {
						 list_huifuqiuzhu = parseHelpList(data);
						 listView.setAdapter(new MyAdapter(HuifuqiuzhuActivity.this, list_huifuqiuzhu));
					 }
				 } catch (Exception e) {
					 e.printStackTrace();
					 Toast.makeText(HuifuqiuzhuActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
				 }
				 // Set after success and failure alike, so noDataLayout appears whenever the list
				 // has no adapter or an empty one.
				 listView.setEmptyView(noDataLayout);
			 }
			
			 @Override
			 public void onFailure(HttpException error, String msg) {
				 Toast.makeText(HuifuqiuzhuActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				 listView.setEmptyView(noDataLayout);
			 }
		 });
	}

	/**
	 * Sends the word with the contact name, phone, compid and rcode from BaseApplication. When
	 * loggedIn is false nothing is sent and LoginActivity opens instead.
	 */
	private void submitWord(final Context context, String word) {
		final HttpUtils request = new HttpUtils();
		if (BaseApplication.loggedIn) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("content", word);
			params.addBodyParameter("linkman", BaseApplication.linkman);
			params.addBodyParameter("phone", BaseApplication.userMobile);
			params.addBodyParameter("compid", BaseApplication.userId + "");
			params.addBodyParameter("rcode", BaseApplication.userRcode);
	
			request.send(HttpRequest.HttpMethod.POST, "https://www.termdict.example/App/WordsForHelp", params, new RequestCallBack<String>() {
	
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					System.out.println(responseInfo.result);
					String status = JSON.parseObject(responseInfo.result).getString("status");
					String message = JSON.parseObject(responseInfo.result).getString("Msg");
					if (status.equals("success")) {
						// The message quotes the field's current text rather than the word
						// argument; the field is then cleared and the list reloaded so the new
						// request appears.
						Toast.makeText(context, "您提交的“" + editWord.getText().toString().trim() + "”已添加到回复求助，我们会尽快找到该词解释！", Toast.LENGTH_SHORT).show();
						editWord.setText("");
						loadHelpList();
					} else {
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					}
				}
	
				@Override
				public void onFailure(HttpException error, String msg) {
	
				}
			});
		}else{
			startActivity(new Intent(this, LoginActivity.class));
		}
	}
	
	/**
	 * Asks the server whether keyword already has an entry and reports the answer through
	 * callback. The callback is not called when the reply is not valid JSON or the request fails;
	 * a failure only shows a toast.
	 */
	public static void checkExists(final Context context, final String keyword, final WordHelpActivity.WordExistsCallback callback) {
		final HttpUtils request = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("keyword", keyword);
		request.send(HttpRequest.HttpMethod.POST, "https://www.termdict.example/App/isExists", params, new RequestCallBack<String>() {
	
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					org.json.JSONObject jsonObject = new org.json.JSONObject(responseInfo.result);
					System.out.println(responseInfo.result);
					Boolean exists = false;
					// A status of "error" is read as the word existing; any other status is
					// reported as absent.
					if (jsonObject.getString("status").equals("error")) {
						exists = true;
					}
					callback.onResult(exists);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
 	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huifuqiuzhu);
		listView = (ListView) findViewById(R.id.listView1);
		listView.setDividerHeight(0);
 		backButton = (ImageView) findViewById(R.id.back_button);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText("生词互动");
		context = this;
		noDataLayout = (LinearLayout) findViewById(R.id.nodata);
		editWord = (EditText) findViewById(R.id.editword);


		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HuifuqiuzhuActivity.this.finish();
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Loading here rather than in onCreate refreshes the list each time the screen becomes
		// visible again, such as after returning from login.
		loadHelpList();
	}

	
	/**
	 * Takes a View so it can serve as a click handler. An empty field only shows a prompt;
	 * otherwise the word goes to the existence check and, if absent, is submitted, with the text
	 * read again inside the callback.
	 */
	public void qiuzhu(View view){
		if (!TextUtils.isEmpty(editWord.getText())) {
			checkExists(context, editWord.getText().toString(), new WordHelpActivity.WordExistsCallback() {
				
				@Override
				public void onResult(Boolean exists) {
					if (exists) {
						Toast.makeText(context, "词库中已有该词释义", Toast.LENGTH_SHORT).show();
					}else{
						submitWord(context, editWord.getText().toString());
					}
					
				}
			});
		}else {
			Toast.makeText(this, "请输入需要求助的词", Toast.LENGTH_SHORT).show();
		}
	}
	
	class MyAdapter extends BaseAdapter{

		private List<Huifuqiuzhu> list;
		private LayoutInflater mInflater ;
		public MyAdapter(Context context, List<Huifuqiuzhu> list) {
			super();
			this.list = list;
			this.mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			// A null list counts as empty.
			return list == null?0:list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Reuses convertView when the list recycles a row and inflates a new one only when
			// none is given.
			if (convertView==null) {
				view = mInflater.inflate(R.layout.item_huifuqiuzhu, null);
			}
			TextView content = (TextView) view.findViewById(R.id.content);
			TextView time = (TextView) view.findViewById(R.id.time);
			TextView replyNum = (TextView) view.findViewById(R.id.replyNum);
			replyNum.setText("("+list.get(position).getReplyNum()+")");
			content.setText(list.get(position).getContent());
			try {
				// Keeps the part of addtime before the first "T", which for a timestamp in that
				// form is the date. A null addtime throws and is caught, leaving the time text
				// unchanged.
				time.setText(list.get(position).getAddtime().split("T")[0]);
			} catch (Exception e) {
			}
			
			// Each getView call installs a fresh listener on the whole list. It looks up the
			// tapped row by position in this adapter's list and passes the row's id, content, time
			// and the whole Huifuqiuzhu to QiuzhuHuifuListActivity, which requires Huifuqiuzhu to
			// be Serializable or Parcelable.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int p, long arg3) {
					Huifuqiuzhu huifuqiuzhu = list.get(p);
					startActivity(new Intent(HuifuqiuzhuActivity.this, QiuzhuHuifuListActivity.class)
							.putExtra("id", list.get(p).getId())
							.putExtra("content", list.get(p).getContent())
							.putExtra("time", list.get(p).getAddtime())
							.putExtra("Huifuqiuzhu", huifuqiuzhu));
					
				}
			});
			
			return view;
		}
		
	}


	

}
