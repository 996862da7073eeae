/*
 * Shows one saved word-book entry fetched from the server by id, and lets the user delete it or
 * open a correction screen for it. onCreate binds and wires the views first, reads the id and
 * direction from the launching Intent, then calls loadWordDetail, whose POST callback fills the
 * two text views and the source line and caches englishText and chineseText. The correction button
 * forwards those cached texts, so they are null until the load succeeds. The delete button posts a
 * remove request built from wordId and isEnglishFlag, and closes the screen when the server
 * confirms the removal.
 */
package com.soldedor.fm086;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.soldedor.fm086.base.BaseActivity;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.beans.TranslateResult;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class WordsBookDetailsActivity extends BaseActivity {
	private TextView titleView;
	private ImageView backButton;
	private TextView englishView;
	private TextView chineseView;
	private LinearLayout correctionButton;
	private Button addedToWordListButton;
	private Button editButton;
	/**
	 * Tells which language is the headword; when false the two text views are filled the other way
	 * round.
	 */
	private boolean isEnglish;
	/**
	 * Mirrors isEnglish as 1 or 0, because the remove request sends the direction as a numeric
	 * form field.
	 */
	private int isEnglishFlag;
	private ProgressDialog progressDialog;
	/**
	 * Taken from the first result of loadWordDetail; both stay null until that request succeeds.
	 */
	private String englishText, chineseText;
	/**
	 * Falls back to 0 when the Intent has no "id" extra.
	 */
	private int wordId;
	private Context context;

	private HttpUtils requester = new HttpUtils();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wordsbookdetails);
		bindViews();
		setupViews();
		// Read after setupViews but before any request; the listeners only use it once they are
		// clicked.
		wordId = getIntent().getIntExtra("id", 0);
		isEnglish = getIntent().getBooleanExtra("isEnglish", false);
    	if(isEnglish){
    		isEnglishFlag = 1;
    	}else {
			isEnglishFlag = 0;
		}
		// Must be set before loadWordDetail, which builds its ProgressDialog from this context.
		context = this;
		loadWordDetail(wordId);
	}


	/**
	 * Posts the id with the user's session fields and shows a cancelable progress dialog that both
	 * callbacks dismiss. Only a "success" status updates the screen; other statuses and network
	 * failures leave the views unchanged and show no message.
	 */
	private void loadWordDetail(int id) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("正在加载");
		progressDialog.setCancelable(true);
		progressDialog.show();

		RequestParams params = new RequestParams();
		params.addBodyParameter("id", "" + id);
		params.addBodyParameter("compid", "" + BaseApplication.userId);
		params.addBodyParameter("rcode", BaseApplication.userRcode);
		params.addBodyParameter("srcVal", "ANDROID");

		HttpUtils requester = new HttpUtils();
		requester.send(HttpRequest.HttpMethod.POST, "https://www.glossary.example/App/DDetails",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						System.out.println(responseInfo.result);
						JSONObject jsonObject = JSON.parseObject(responseInfo.result);
						String status = jsonObject.getString("status");
						if (status.equals("success")) {
							// The data field is parsed as a list of TranslateResult, and only
							// element 0 is used for every view.
							JSONArray array = JSON.parseArray(JSON.parseObject(responseInfo.result).getString("data"));
							List<TranslateResult> entries = JSON.parseArray(array.toJSONString(),TranslateResult.class);
							chineseText = entries.get(0).getChinese();
							englishText = entries.get(0).getEnglish();
							String publisher = entries.get(0).getPublisher();
							// The second view has both ASCII and full-width semicolons turned into
							// line breaks, so "a;b；c" shows as three lines. When isEnglish is
							// false the roles swap: the Chinese goes on top and the English is the
							// text that gets split.
							if (isEnglish) {
								englishView.setText(entries.get(0).getEnglish());
								chineseView.setText(entries.get(0).getChinese()
										.replaceAll(";", "\n").replaceAll("；", "\n"));
							} else {
								englishView.setText(entries.get(0).getChinese());
								chineseView.setText(entries.get(0).getEnglish()
										.replaceAll(";", "\n").replaceAll("；", "\n"));
							}
							TextView laiyuan = (TextView)findViewById(R.id.laiyuan);
							TextView laiyuan0 = (TextView)findViewById(R.id.laiyuan0);
							TextView laiyuan2 = (TextView)findViewById(R.id.laiyuan2);
							// Grey is the default source colour; only the last branch overrides it
							// with blue.
							laiyuan.setTextColor(Color.parseColor("#939393"));
							// The fixed publisher name gets a "from" prefix and an empty suffix,
							// the anonymous marker gets user-provided wording, and any other
							// publisher gets "provided by" wording in blue.
							if(publisher.equals("refractories window")){
								laiyuan0.setText("来源于：");
								laiyuan2.setText("");
								laiyuan.setText(publisher);
							}else if(publisher.equals("匿名")){
								laiyuan0.setText("由");
								laiyuan2.setText("用户提供");
								laiyuan.setText(publisher);
							}else {
								laiyuan0.setText("由");
								laiyuan2.setText("提供");
								laiyuan.setText(publisher);
								laiyuan.setTextColor(Color.parseColor("#3774F3"));
							}
						}

					}
				});

	}

	/**
	 * Must run before setupViews, which dereferences every field set here.
	 */
	protected void bindViews() {
		editButton = (Button)findViewById(R.id.edit);
		titleView = (TextView)findViewById(R.id.title);
		backButton = (ImageView)findViewById(R.id.back_button);
		englishView = (TextView)findViewById(R.id.tv_translate_detail1);
		chineseView = (TextView)findViewById(R.id.tv_translate_detail2);
		// The layout view with id ll_add_to_wordlist is what opens the correction screen in
		// setupViews.
		correctionButton = (LinearLayout)findViewById(R.id.ll_add_to_wordlist);
		addedToWordListButton = (Button)findViewById(R.id.btn_added_to_wordlist);
	}

	@Override
	protected void setupViews() {
		titleView.setText("我的单词本");
		editButton.setVisibility(View.VISIBLE);
		editButton.setText("删除");
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				removeFromWordBook();
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		correctionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logged-in users get JiucuoActivity with the cached texts, direction and id;
				// everyone else is sent to LoginActivity instead.
				if(BaseApplication.loggedIn){
					startActivity(new Intent(WordsBookDetailsActivity.this,
							JiucuoActivity.class)
							.putExtra("Chinese", chineseText)
							.putExtra("English", englishText)
							.putExtra("isEnglish", isEnglish)
							.putExtra("id", wordId));
				}else {
					startActivity(new Intent(WordsBookDetailsActivity.this,
							LoginActivity.class));
				}
			}
		});
	}

	/**
	 * Left empty; every click on this screen goes through the listeners set in setupViews.
	 */
	@Override
	public void onClick(View v) {

	}

	/**
	 * Posts a remove operation for wordId with the current date and the 1/0 direction flag, using
	 * the requester field. The server's Msg is always toasted, but the screen closes only when Msg
	 * equals the removal text checked below; any other message leaves it open.
	 */
	private void removeFromWordBook() {
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("正在取消收藏");
		dialog.setCancelable(true);
		dialog.show();
		// Formats with the device's default time zone, giving a year-month-day string.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		final String date = dateFormat.format(new Date(System
				.currentTimeMillis()));
		RequestParams params = new RequestParams();
		params.addBodyParameter("compid", "" + BaseApplication.userId);
		params.addBodyParameter("rcode", BaseApplication.userRcode);
		params.addBodyParameter("srcVal", "ANDROID");
		params.addBodyParameter("dictID", "" + wordId);
		params.addBodyParameter("addTime", date);
		params.addBodyParameter("isEnglish", "" + isEnglishFlag);
		params.addBodyParameter("op", "remove");
		requester.send(HttpRequest.HttpMethod.POST,
				"https://www.glossary.example/App/WordBookCollect", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// The toast appends the library's error message to the retry text.
						Toast.makeText(context, "网络异常，请重试" + arg1, Toast.LENGTH_SHORT).show();
						Log.i("fail", arg1 + date);
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						JSONObject jsonObject = JSON.parseObject(responseInfo.result);
						String msg = jsonObject.getString("Msg");
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
						if(msg.equals("取消收藏")){
							// Hiding the delete button first keeps it from being pressed again
							// while finish() is pending.
							editButton.setVisibility(View.GONE);
							finish();
						}
						
					}

				});

		
	}
}
