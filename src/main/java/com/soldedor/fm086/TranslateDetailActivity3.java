/*
 * Shows a word's English and Chinese text taken straight from Intent extras, with no details
 * request, and offers the same add-to-word-book button as the main detail screen. onCreate binds
 * the views and attaches the listeners. It then stores the word id and direction, which the
 * collect request sends later as dictID and isEnglish. A logged-out user is sent to the login
 * screen instead.
 */
package com.soldedor.fm086;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

import com.lidroid.xutils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TranslateDetailActivity3 extends BaseActivity {

	private TextView titleView;
	private ImageView backButton;
	private TextView detailTextOne;
	private TextView detailTextTwo;
	private boolean isEnglish;
	private Context context;
	private HttpUtils requester = new HttpUtils();
	private LinearLayout addToWordlistLayout;
	private int wordId;
	private int englishFlag;
	List<TranslateResult> results;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_translatedetail3);
		initViews();
		initListeners();
		
		wordId = getIntent().getIntExtra("id", 0);
		isEnglish = getIntent().getBooleanExtra("isEnglish", false);
		// In English mode the English text goes on top and the Chinese below; otherwise the two
		// are swapped. The text is shown as passed, and semicolons are not split into lines.
		if (isEnglish) {
			englishFlag = 1;
			detailTextOne.setText(getIntent().getStringExtra("english"));
			detailTextTwo.setText(getIntent().getStringExtra("chinese"));	
		} else {
			englishFlag = 0;
			detailTextTwo.setText(getIntent().getStringExtra("english"));
			detailTextOne.setText(getIntent().getStringExtra("chinese"));
		}
		// Assigned after the listeners exist; they use it only when a click or response arrives.
		context = this;
	
	}
	
	@Override
	protected void initListeners() {
		// The title is always fixed here; no "tit" extra is read.
		titleView.setText("历史");
		
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TranslateDetailActivity3.this.finish();
			}

		});
		
		addToWordlistLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The toast shows only when results holds a first element whose flag is 1;
				// otherwise the request path runs.
				if (results != null && !results.isEmpty() && results.get(0).getIsCollect() == 1) {
					
					Toast.makeText(context, "您已收藏过该词", Toast.LENGTH_SHORT).show();
					
				} else {
					// The add date is year-month-day in the device's default time zone and is
					// captured for the failure log.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					String date = sdf.format(new Date(System.currentTimeMillis()));
					// A logged-out user goes to LoginActivity, and nothing is sent.
					if (BaseApplication.loggedIn) {  //已登录
						
						RequestParams params = new RequestParams();
						params.addBodyParameter("compid", "" + BaseApplication.userId);
						params.addBodyParameter("rcode", BaseApplication.userRcode);
						params.addBodyParameter("srcVal", "ANDROID");
						params.addBodyParameter("dictID", "" + wordId);
						params.addBodyParameter("addTime", date);
						// The value is 1 for English-first and 0 otherwise, taken from onCreate.
						params.addBodyParameter("isEnglish", "" + englishFlag);
						params.addBodyParameter("op", "add");
						requester.send(HttpRequest.HttpMethod.POST, "https://www.wordbook.example/App/WordBookCollect",
								params, new RequestCallBack<String>() {
									
									@Override
									public void onFailure(HttpException arg0, String info) {
										Toast.makeText(context, "网络异常，请重试" + info,
												Toast.LENGTH_SHORT).show();
										Log.i("fail", info + date);
									}
									
									@Override
									public void onSuccess(ResponseInfo<String> res) {				
										
										// The server's Msg text is toasted; malformed JSON is only
										// printed.
										try {
											JSONObject jsonObject = new JSONObject(res.result);
											String msg = jsonObject.getString("Msg");
											Toast.makeText(context, msg,
													Toast.LENGTH_SHORT).show();					
										} catch (JSONException e) {
											e.printStackTrace();
										}
										// The button greys after any successful HTTP reply,
										// whatever Msg said.
										addToWordlistLayout.setBackgroundColor(Color.parseColor("#ACACAC"));			
									}
								});
						
					} else {   //未登录
						startActivity(new Intent(TranslateDetailActivity3.this,LoginActivity.class));
					}
				}
				
				
			}
		});
		
	}

	/**
	 * Must run before initListeners, which uses these views.
	 */
	protected void initViews() {
		titleView = (TextView) findViewById(R.id.title);
		backButton = (ImageView) findViewById(R.id.back_button);
		detailTextOne = (TextView) findViewById(R.id.tv_translate_detail1);
		detailTextTwo = (TextView) findViewById(R.id.tv_translate_detail2);
		addToWordlistLayout = (LinearLayout) findViewById(R.id.ll_add_to_wordlist);
	}
	
	/**
	 * The per-view listeners handle all clicks, so this does nothing.
	 */
	@Override
	public void onClick(View v) {

	}
}
