/*
 * Shows one saved translation record and lets the user add it to the word book, open the
 * correction screen or delete the record. onCreate reads the "id" and "isEnglish" extras, and
 * loadDetails posts the id with the user's credentials. Its callback fills two text views and the
 * source label from the first TranslateResult. The results list is shared state: the load callback
 * writes it, and the collect and correction click handlers read it, so they must cope with it
 * being null or empty until the load returns. isEnglish picks which language is shown on top, and
 * languageCode carries the same choice as 0 or 1 for the collect request.
 */
package com.soldedor.fm086;

import android.app.Activity;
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

import org.json.JSONException;
import org.json.JSONObject;

public class FanyihistoyrDetailsActivity extends Activity{
	private ProgressDialog progressDialog;
	private TextView titleView;
	private ImageView backButton;
	private TextView translateView1;	// 翻译参考1
	private TextView translateView2;	// 翻译参考2
	private LinearLayout feedbackLayout;// 纠错View
	private LinearLayout collectLayout;	// 收藏View
	private HttpUtils dataRequest =new HttpUtils();
	private Button deleteButton;
	/**
	 * Null until loadDetails succeeds; only element 0 is ever read.
	 */
	List<TranslateResult> results;
	private boolean isEnglish = false;
	private int dictId;
	/**
	 * 1 when isEnglish is true, otherwise 0; sent as the "isEnglish" body parameter when
	 * collecting.
	 */
	private int languageCode;
	private Context context;
	
	/**
	 * Shows a cancelable progress dialog, then posts the record id with compid, rcode and srcVal.
	 * Both callbacks dismiss the dialog; a failure shows no message and leaves the views as laid
	 * out.
	 */
	private void loadDetails(int id){
		
		progressDialog =new ProgressDialog(context);
		progressDialog.setMessage("正在加载");
		progressDialog.setCancelable(true);
		progressDialog.show();
		
		RequestParams params=new RequestParams();
		params.addBodyParameter("id", id+"");
		params.addBodyParameter("compid",BaseApplication.userId+"");
		params.addBodyParameter("rcode",BaseApplication.userRcode);
		params.addBodyParameter("srcVal","ANDROID");
		HttpUtils dataRequest =new HttpUtils();
		dataRequest.send(HttpRequest.HttpMethod.POST, "https://www.wordbook.example/App/DDetails", params, new RequestCallBack<String>() {
		

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				System.out.println(arg0.result);
				// res code.
				String resCode =JSON.parseObject(arg0.result).getString("status");
				
				// Any status other than "success" leaves results and the views unchanged.
				if(resCode.equals("success")){
					// 翻译参考.
					JSON resDataJson =JSON.parseArray(JSON.parseObject(arg0.result).getString("data"));
					// Re-parses the "data" array into TranslateResult objects. For an empty array,
					// results becomes an empty list and the method returns before touching any
					// view, so the click handlers still treat the record as not loaded.
					results =JSON.parseArray(resDataJson.toJSONString(), TranslateResult.class);
					if (results.isEmpty()) return;
					String resource=results.get(0).getPublisher();
					// The top view gets the source-language term and the bottom view lists its
					// senses. Both ASCII and full-width semicolons become line breaks, so "a;b；c"
					// shows as three lines.
					if(isEnglish){
						
						translateView1.setText(results.get(0).getEnglish());
						
						translateView2.setText(results.get(0).getChinese().replaceAll(";", "\n").replaceAll("；", "\n"));
						
					}else{

						translateView1.setText(results.get(0).getChinese());
						
						translateView2.setText(results.get(0).getEnglish().replaceAll(";", "\n").replaceAll("；", "\n"));	
					}
					// An isCollect of 1 greys the collect button; any other value leaves it blue.
					// The collect callback sets the same grey after a request.
					if (results.get(0).getIsCollect() == 1){
						collectLayout.setBackgroundColor(Color.parseColor("#ACACAC"));
					}else{
						collectLayout.setBackgroundColor(Color.parseColor("#0185F1"));
					}
					TextView ly=(TextView) findViewById(R.id.laiyuan);
					TextView ly0=(TextView) findViewById(R.id.laiyuan0);
					TextView ly2=(TextView) findViewById(R.id.laiyuan2);
					ly.setTextColor(Color.parseColor("#939393"));
					// Picks the wording around the publisher name: one fixed publisher gets only a
					// prefix, "匿名" gets a user-supplied phrasing, and any other publisher gets the
					// generic phrasing plus blue text. The last branch sets the text itself and
					// returns early; the first two fall through to the shared setText below.
					if (resource.equals("refractories window")) {
						ly0.setText("来源于：");
						ly2.setText("");
					}else if (resource.equals("匿名")) {
						ly0.setText("由");
						ly2.setText("用户提供");
					} else {
						ly0.setText("由");
						ly2.setText("提供");
						ly.setText(resource);
						ly.setTextColor(Color.parseColor("#3774F3"));
						return;
					}
					ly.setText(resource);
				
					
				}
				
			}
		});
		
	}
	
	/**
	 * 绑定View
	 */
	private void bindViews(){
		// The shared header edit button is reused here as the delete button.
		deleteButton = (Button) findViewById(R.id.edit);
		deleteButton.setVisibility(View.VISIBLE);
		deleteButton.setText("删除");
		titleView = (TextView) findViewById(R.id.title);
		backButton = (ImageView) findViewById(R.id.back_button);
		translateView1 = (TextView) findViewById(R.id.tv_translate_detail1);
		translateView2 = (TextView) findViewById(R.id.tv_translate_detail2);
		collectLayout = (LinearLayout) findViewById(R.id.tianjiadaodanciben);
		feedbackLayout = (LinearLayout) findViewById(R.id.jiucuo);
	}
	
	/**
	 * 设置监听器
	 */
	private void setListeners(){
		titleView.setText("我的翻译");
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		collectLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a loaded result with isCollect 1 stops the request. If the details have not
				// loaded yet, the add request is still sent using dictId from the intent.
				if (results != null && !results.isEmpty() && results.get(0).getIsCollect() == 1){
					Toast.makeText(context, "您已收藏过该词", Toast.LENGTH_SHORT).show();
				} else {
					//发送添加至单词本请求。
					SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
					// Day-granular date in yyyy-MM-dd form, sent as addTime.
					final String date=formatter.format(new Date(System.currentTimeMillis()));
					// A user who is not logged in is sent to LoginActivity; the add is not retried
					// after login.
					if(BaseApplication.loggedIn) {//登陆
						RequestParams params=new RequestParams();
						params.addBodyParameter("compid",BaseApplication.userId+"");
						params.addBodyParameter("rcode",BaseApplication.userRcode);
						params.addBodyParameter("srcVal","ANDROID");
				        params.addBodyParameter("dictID",dictId+"");
				        params.addBodyParameter("addTime",date);
				        params.addBodyParameter("isEnglish",languageCode+"");
				        params.addBodyParameter("op","add");
				        
						dataRequest.send(HttpRequest.HttpMethod.POST, "https://www.wordbook.example/App/WordBookCollect", params, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException arg0, String arg1) {
								Toast.makeText(context, "网络异常，请重试"+arg1, Toast.LENGTH_SHORT).show();
								Log.i("fail", arg1+date);
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								String json = arg0.result;
								try {

									// If the reply lacks "Msg" or is not JSON, the exception is
									// printed and no toast appears, but the button is still greyed
									// below.
									JSONObject jsonObject = new JSONObject(json);
									String msg = jsonObject.getString("Msg");
									
									Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
								} catch (JSONException e) {
									e.printStackTrace();
								}
								collectLayout.setBackgroundColor(Color.parseColor("#ACACAC"));
							}
				        });	
					} else {
						startActivity(new Intent(FanyihistoyrDetailsActivity.this,LoginActivity.class));
					}		
				}
				
			}
		});
		
		feedbackLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Correction needs a loaded result. The intent passes both texts, the language
				// direction and dictId.
				if (results == null || results.isEmpty()) return;
				startActivity(new Intent(FanyihistoyrDetailsActivity.this, JiucuoActivity.class).putExtra("Chinese", results.get(0).getChinese()).putExtra("English", results.get(0).getEnglish()).putExtra("isEnglish", isEnglish).putExtra("id",dictId));
			}
		});
		
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteRecord();
			}
		});	
	}


	/**
	 * Posts dictId as a single-entry idList under the translation category. Only the exact server
	 * message "删除成功" hides the delete button; any other message is just shown as a toast.
	 */
	public void deleteRecord(){
		HttpUtils dataRequest =new HttpUtils();
		RequestParams params=new RequestParams();
		params.addBodyParameter("compid",BaseApplication.userId+"");
		params.addBodyParameter("rcode",BaseApplication.userRcode);
		params.addBodyParameter("categroyName","词典翻译");
		params.addBodyParameter("idList", dictId + "");
		dataRequest.send(HttpRequest.HttpMethod.POST, "https://www.wordbook.example/App/TrackDataDele", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(FanyihistoyrDetailsActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				System.out.println(arg0.result);
				String msg =JSON.parseObject(arg0.result).getString("Msg");
				Toast.makeText(FanyihistoyrDetailsActivity.this, msg, Toast.LENGTH_SHORT).show();
				if(msg.equals("删除成功")) {
					deleteButton.setVisibility(View.GONE);
				}		
			}
		});
	}   
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fanyihistoyr_details);
		bindViews();
		setListeners();
		// Defaults to 0 when the extra is absent.
		dictId = getIntent().getIntExtra("id", 0);
		isEnglish = getIntent().getBooleanExtra("isEnglish", false);
		if (isEnglish) {
			languageCode = 1;
		} else {
			languageCode = 0;
		}
		// Must be set before loadDetails, which builds its ProgressDialog from it. The listeners
		// registered earlier read it only when clicked, after onCreate has finished.
		context = FanyihistoyrDetailsActivity.this;
		loadDetails(dictId);
	}
}
