/*
 * Shows one dictionary word in full and lets a logged-in user add it to their word book. onCreate
 * binds the views, wires the title and click handlers, reads the word id and direction from the
 * launching Intent, then posts to the details endpoint. The success callback fills the two text
 * views, tints the add button by the collect flag and builds the source line. The add button posts
 * to the collect endpoint with wordId and englishFlag, which onCreate sets after the listeners are
 * attached but before any click can run. The results field is shared by the load callback and the
 * click handler, and stays null until a load succeeds.
 */
package com.soldedor.fm086;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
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

public class TranslateDetailActivity extends BaseActivity {

	private TextView titleView;
	private ImageView backButton;
	private TextView detailTextOne;
	private TextView detailTextTwo;
	private boolean isEnglish;
	private Context context;
	private HttpUtils requester = new HttpUtils();
	private LinearLayout addToWordlistLayout;
	private int wordId;
	/**
	 * Holds isEnglish as 1 or 0 because the collect request sends it as a string body parameter.
	 */
	private int englishFlag;
	/**
	 * Filled only by a successful details load; the add button reads its first element's collect
	 * flag.
	 */
	List<TranslateResult> results;
	private String title;
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_translatedetail);
		initViews();
		initListeners();
		
		// A missing extra yields id 0, which is still sent to both endpoints.
		wordId = getIntent().getIntExtra("id", 0);
		isEnglish = getIntent().getBooleanExtra("isEnglish", false);
		if (isEnglish) {
			englishFlag = 1;
		} else {
			englishFlag = 0;
		}
		// Set after initListeners, which is fine because the listeners read context only when a
		// click or callback runs.
		context = this;
		loadDetail(wordId);
	
	}
	
	/**
	 * Shows a cancelable dialog and posts the word id with the user's compid and rcode. Cancelling
	 * hides the dialog but the request still completes, so both callbacks check isShowing before
	 * dismissing.
	 */
	private void loadDetail(int id){
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("正在加载");
		progressDialog.setCancelable(true);
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", "" + id);
		params.addBodyParameter("compid", "" + BaseApplication.userId);
		params.addBodyParameter("rcode", BaseApplication.userRcode);
		params.addBodyParameter("srcVal", "ANDROID");
		new HttpUtils().send(HttpRequest.HttpMethod.POST,
				"https://www.wordbook.example/App/DDetails", params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// On failure only the dialog is closed; no message is shown and the views
						// keep their layout text.
						if(progressDialog.isShowing()){
							progressDialog.dismiss();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> res) {
						if(progressDialog.isShowing()){
							progressDialog.dismiss();
						}
						System.out.println(res.result);
						// 状态码
						String status = JSON.parseObject(res.result).getString("status");
						// Any status other than success leaves every view unchanged.
						if (status.equals("success")) {
							// The data field is read as a string, parsed as an array, serialized
							// again and then mapped to TranslateResult objects; only the first
							// element is used.
							JSON jsonArray = JSON.parseArray(JSON.parseObject(res.result)
									.getString("data"));
							results = JSON.parseArray(jsonArray.toJSONString(),
									TranslateResult.class);
							// Returns before the publisher is read, so an empty list leaves the
							// text, button colour and source line as laid out.
							if (results.isEmpty()) return;
							String publisher = results.get(0).getPublisher();
							// The headword goes on top and the other language below. Both ASCII
							// and full-width semicolons become line breaks, so "a;b；c" is shown on
							// three lines.
							if (isEnglish) {
								detailTextOne.setText(results.get(0).getEnglish());
								detailTextTwo.setText(results.get(0).getChinese().replaceAll(";", "\n").replaceAll("；", "\n"));	
							} else {
								detailTextOne.setText(results.get(0).getChinese());
								detailTextTwo.setText(results.get(0).getEnglish().replaceAll(";", "\n").replaceAll("；", "\n"));
							}
							
								// A flag of 1 turns the button grey, any other value blue; the
								// click handler checks the same flag.
								if (results.get(0).getIsCollect() == 1) {
									
									addToWordlistLayout.setBackgroundColor(Color.parseColor("#ACACAC"));
								} else {
									addToWordlistLayout.setBackgroundColor(Color.parseColor("#0185F1"));
						
								}
							
							
							
							//来源显示
							TextView laiyuan = (TextView) findViewById(R.id.laiyuan);
							// The source line is built from three views: a prefix, the publisher
							// name and a suffix.
							TextView laiyuan0 = (TextView) findViewById(R.id.laiyuan0);
							TextView laiyuan2 = (TextView) findViewById(R.id.laiyuan2);
							laiyuan.setTextColor(Color.parseColor("#939393"));
							// Three cases. This publisher name gets a "from" prefix and no suffix,
							// "匿名" gets user-provided wording, and any other name gets the
							// provided-by wording with the name recoloured blue, replacing the
							// grey set above.
							if (publisher.equals("refractories window")) {
								laiyuan0.setText("来源于：");
								laiyuan2.setText("");
								laiyuan.setText(publisher);
							} else if (publisher.equals("匿名")) {
								
								laiyuan0.setText("由");
								laiyuan2.setText("用户提供");
								laiyuan.setText(publisher);
							} else {
								
								laiyuan0.setText("由");
								laiyuan2.setText("提供");
								laiyuan.setText(publisher);
								laiyuan.setTextColor(Color.parseColor("#3774F3"));
							}
							
							
						}						
					}
				});
	}
	
	@Override
	protected void initListeners() {
		title = getIntent().getStringExtra("tit");
		// A null or empty "tit" extra falls back to "历史".
		if(TextUtils.isEmpty(title)){
			titleView.setText("历史");
		}else{
			titleView.setText(title);
		}
		
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TranslateDetailActivity.this.finish();
			}

		});
		
		addToWordlistLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The already-collected toast needs a loaded first result with flag 1. Before the
				// load finishes, or after it fails, results is null and the request is sent.
				if (results != null && !results.isEmpty() && results.get(0).getIsCollect() == 1) {
					
					Toast.makeText(context, "您已收藏过该词", Toast.LENGTH_SHORT).show();
					
				} else {
					// The add date is year-month-day in the device's default time zone.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					String date = sdf.format(new Date(System.currentTimeMillis()));
					// A logged-out user is sent to LoginActivity, and the add is not retried on
					// return.
					if (BaseApplication.loggedIn) {  //已登录
						
						RequestParams params = new RequestParams();
						params.addBodyParameter("compid", "" + BaseApplication.userId);
						params.addBodyParameter("rcode", BaseApplication.userRcode);
						params.addBodyParameter("srcVal", "ANDROID");
						params.addBodyParameter("dictID", "" + wordId);
						params.addBodyParameter("addTime", date);
						params.addBodyParameter("isEnglish", "" + englishFlag);
						params.addBodyParameter("op", "add");
						requester.send(HttpRequest.HttpMethod.POST, "https://www.wordbook.example/App/WordBookCollect",
								params, new RequestCallBack<String>() {
									
									@Override
									public void onFailure(HttpException arg0, String info) {
										Toast.makeText(context, "网络异常，请重试" + info,
												Toast.LENGTH_SHORT).show();
										// The captured date is logged with the failure text.
										Log.i("fail", info + date);
									}
									
									@Override
									public void onSuccess(ResponseInfo<String> res) {				
										
										// The server's Msg field is shown as a toast; a parse
										// failure is only printed.
										try {
											JSONObject jsonObject = new JSONObject(res.result);
											String msg = jsonObject.getString("Msg");
											Toast.makeText(context, msg,
													Toast.LENGTH_SHORT).show();					
										} catch (JSONException e) {
											e.printStackTrace();
										}
										// The button turns grey after any successful HTTP reply,
										// even when Msg could not be read. results is not updated
										// here.
										addToWordlistLayout.setBackgroundColor(Color.parseColor("#ACACAC"));			
									}
								});
						
					} else {   //未登录
						startActivity(new Intent(TranslateDetailActivity.this,LoginActivity.class));
					}
				}
				
				
			}
		});
		
	}

	
	/**
	 * Must run before initListeners, which dereferences these fields.
	 */
	protected void initViews() {
		titleView = (TextView) findViewById(R.id.title);
		backButton = (ImageView) findViewById(R.id.back_button);
		detailTextOne = (TextView) findViewById(R.id.tv_translate_detail1);
		detailTextTwo = (TextView) findViewById(R.id.tv_translate_detail2);
		addToWordlistLayout = (LinearLayout) findViewById(R.id.ll_add_to_wordlist);
	}
	
	/**
	 * Clicks are handled by the listeners set in initListeners, so this method does nothing.
	 */
	@Override
	public void onClick(View v) {

	}
}
