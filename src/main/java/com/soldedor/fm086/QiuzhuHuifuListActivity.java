/*
 * Shows one help request as a list header with its date and text, then fetches every reply to that
 * request from the server and lists each reply's text, author, date and review state. When the
 * screen is opened with type 3, it also shows a reply box; huifu posts the typed text as the
 * request's translation, and the success dialog's confirm button calls loadReplies again so the
 * new reply appears. onCreate reads the intent extras and builds the header before the first
 * loadReplies, because the asynchronous callback later attaches its adapter to the same listView.
 */
package com.soldedor.fm086;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.beans.Huifuqiuzhu;
import com.soldedor.fm086.beans.Woyihuifu;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

public class QiuzhuHuifuListActivity extends Activity {
	private ListView listView;
	private List<Woyihuifu> replies;
	private LinearLayout noDataLayout;
	private int helpId;
	private ImageView backButton;
	private TextView timeView;
	private TextView contentView;
	private String time;
	private String content;
	private int type;
	private Huifuqiuzhu helpItem;
	private TextView titleView;
	private EditText replyEdit;

	/**
	 * Parses the text as an array, writes it back out as JSON and binds that string to a list of
	 * Woyihuifu objects, so every element must map onto Woyihuifu's fields.
	 */
	public static List<Woyihuifu> parseReplies(String json) {
		JSONArray jsonArray = JSON.parseArray(json);
		String res = jsonArray.toJSONString();
		return JSON.parseArray(res, Woyihuifu.class);
	}

	/**
	 * Asks for page 1 with a page size of 10000, so one request returns all replies up to that
	 * count.
	 */
	private void loadReplies() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("compid", BaseApplication.userId + "");
		params.addBodyParameter("rcode", BaseApplication.userRcode);
		params.addBodyParameter("srcVal", "ANDROID");
		params.addBodyParameter("pageIndex", "1");
		params.addBodyParameter("pageSize", "10000");
		params.addBodyParameter("seekhelpID", helpId + "");
		HttpUtils httpHelper = new HttpUtils();
		String url = "https://www.wordbook.example/App/ReplyRecords";
		httpHelper.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(QiuzhuHuifuListActivity.this, "网络异常",
								Toast.LENGTH_SHORT).show();
						listView.setEmptyView(noDataLayout);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println(responseInfo.result);
						JSONObject jsonObject = null;
						try {
							jsonObject = JSON.parseObject(responseInfo.result);
							String data = jsonObject.getString("data");
							int totalCount = jsonObject.getIntValue("totalCount");
							// The adapter is only replaced when the server reports replies; with a
							// count of 0, whatever the list showed before stays in place.
							if (totalCount > 0) {
								replies = parseReplies(data);
								listView.setAdapter(new ReplyAdapter(
										QiuzhuHuifuListActivity.this, replies));
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(QiuzhuHuifuListActivity.this,
									"数据异常", Toast.LENGTH_SHORT).show();
						}
						// Runs after both a good parse and a caught parse error, so the no-data
						// layout is always registered once a response arrives.
						listView.setEmptyView(noDataLayout);
					}

				});
	}

    public void showSuccessDialog(Context context,Class<?> cls,String from,String prompt,String jifen){

        // The dialog body is inflated here and attached with zero padding below, so the layout
        // fills the dialog edge to edge.
        final View addView = LayoutInflater.from(context).inflate(R.layout.addjifen, null);
        TextView content=(TextView) addView.findViewById(R.id.content);
        TextView jifenText=(TextView) addView.findViewById(R.id.jifen);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // The message is fixed HTML, which renders the points value in red.
        content.setText(Html.fromHtml("回复求助已完成，审核通过后积分<font color=\"#ff0000\">+50</font>"));
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

               // Reloads the whole list so the reply just posted appears with its review state.
               loadReplies();

            }
        });

        AlertDialog dialog = builder.create();
        dialog.setView(addView, 0, 0, 0, 0);
        dialog.show();
    }


	/**
	 * Sends the user's reply to the request in helpItem, together with the session id, rcode and
	 * user name held in BaseApplication.
	 */
	public void huifu(View v) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("compid", BaseApplication.userId + "");
		params.addBodyParameter("rcode", BaseApplication.userRcode);
		params.addBodyParameter("srcVal", "ANDROID");
		params.addBodyParameter("seekhelpID", helpItem.getId() + "");
		params.addBodyParameter("source_dict", BaseApplication.userName);
		params.addBodyParameter("version", BaseApplication.appVersion);
		String chinese = "";
		String english = "";
		// When getIsEN() is 0, the request text from the intent goes in chinese and the typed
		// reply goes in english; any other value swaps them. For example, with isEN 1, typed text
		// "abc" is sent as chinese and the request text as english.
		if (helpItem.getIsEN() == 0) {

			chinese = this.content;
			english = this.replyEdit.getText().toString().trim();
		} else {
			chinese = this.replyEdit.getText().toString().trim();
			english = this.content;
		}

		params.addBodyParameter("chinese", chinese);
		params.addBodyParameter("english", english);

		HttpUtils httpHelper = new HttpUtils();
		String url = "https://www.wordbook.example/App/Reply4Help";
		httpHelper.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(QiuzhuHuifuListActivity.this, "网络异常",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println(responseInfo.result);



						try {


                               // If the response has no status field, status is null and the
                               // equals call below throws, which the catch turns into the
                               // data-error toast.
                               String status = JSON.parseObject(responseInfo.result).getString("status");
                               String msg = JSON.parseObject(responseInfo.result).getString("Msg");

                            if (status.equals("success")) {

                                // The input is cleared before the dialog opens, so the same text
                                // cannot be resent by tapping again.
                                replyEdit.setText("");
                                showSuccessDialog(QiuzhuHuifuListActivity.this, WoyihuifuActivity.class,
                                        "huifusuccess", "回复求助已完成，审核通过后积分", "+50");

                            }else{
                                Toast.makeText(QiuzhuHuifuListActivity.this, msg,
                                        Toast.LENGTH_SHORT).show();
                            }






						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(QiuzhuHuifuListActivity.this,
									"数据异常", Toast.LENGTH_SHORT).show();
						}
					}

				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qiuzhu_huifu_list);
		// A missing id gives 0, and a missing type gives 3, which opens the screen in reply mode
		// with the reply box visible.
		helpId = getIntent().getIntExtra("id", 0);
		type = getIntent().getIntExtra("type", 3);
		time = getIntent().getStringExtra("time");
		content = getIntent().getStringExtra("content");
		helpItem = (Huifuqiuzhu) getIntent().getSerializableExtra("Huifuqiuzhu");
		noDataLayout = (LinearLayout) findViewById(R.id.nodata);
		titleView=(TextView)findViewById(R.id.title);
		replyEdit=(EditText) findViewById(R.id.editword);

		backButton = (ImageView) findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		listView = (ListView) findViewById(R.id.listView2);
		listView.setDividerHeight(0);
		View headView = LayoutInflater.from(this).inflate(R.layout.view_head,
				null);
		timeView = (TextView) headView.findViewById(R.id.time);
		contentView = (TextView) headView.findViewById(R.id.content);
		try {
			// Keeps only the text before the first "T", so a timestamp written as date, "T", time
			// shows just its date; a null time throws, the exception is ignored, and the field
			// stays blank.
			timeView.setText(time.split("T")[0]);
		} catch (Exception e) {
		}
		contentView.setText(content);
		// The header is added before any adapter is set, since on older Android versions
		// addHeaderView fails once setAdapter has run.
		listView.addHeaderView(headView);

		loadReplies();

		// Types 1 and 2 only change the title; type 3 also reveals the reply panel, and any other
		// value leaves the title and panel as the layout defines them.
		switch(type){
			case 1:
				titleView.setText("回复历史");
				break;
			case 2:
				titleView.setText("求助历史");
				break;
			case 3:
				titleView.setText("生词互动");
				findViewById(R.id.linearhuifu).setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * Binds each reply to a reused row view, reading every field straight from the list given at
	 * construction.
	 */
	class ReplyAdapter extends BaseAdapter {
		private List<Woyihuifu> replies;
		private LayoutInflater inflater;

		public ReplyAdapter(Context context, List<Woyihuifu> replies) {
			this.replies = replies;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null list counts as empty instead of failing.
			return replies == null ? 0 : replies.size();
		}

		@Override
		public Object getItem(int position) {
			return replies.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Inflates only when there is no recycled row, so every field below must be set again
			// each time to overwrite values left by an earlier position.
			if (convertView == null) {
				v = inflater.inflate(R.layout.item_qiuzhuhuifu, null);
			}
			TextView timeText = (TextView) v.findViewById(R.id.time);
			TextView contentText = (TextView) v.findViewById(R.id.content);
			TextView state=(TextView) v.findViewById(R.id.state);
            TextView author=(TextView) v.findViewById(R.id.name);
            author.setText(replies.get(position).getReplier());

			// Shows the half of the reply that is the answer: the English text when the request
			// was Chinese (isEN 0), and the Chinese text otherwise, matching how huifu fills the
			// two fields.
			if (replies.get(position).getIsEN() == 0) {

				contentText.setText(replies.get(position).getEnglish());

			} else {
				contentText.setText(replies.get(position).getChinese());

			}

			state.setTextColor(Color.parseColor("#FF0000"));
			// An audit_val of 0 shows approved, 1 shows not yet reviewed, and any other value
			// shows rejected; all three use red text.
			if (replies.get(position).getAudit_val() == 0) {


				state.setText("审核通过");

			} else if (replies.get(position).getAudit_val() == 1) {
				state.setText("未审核");
			} else {
				state.setText("审核未通过");
			}


			try {
				// A null addtime throws; the exception is ignored, which leaves a recycled row
				// showing the date of its earlier position.
				timeText.setText(replies.get(position).getAddtime().split("T")[0]);
			} catch (Exception e) {
			}
			author.setText(replies.get(position).getReplier());

			return v;
		}

	}
}
