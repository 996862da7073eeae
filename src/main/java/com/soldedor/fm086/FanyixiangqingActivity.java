/*
 * Shows the translated text of one translation order in a WebView. onCreate sets the title, then
 * bindViews reads the "id" string extra into orderId. loadTranslation then posts orderId with the
 * user's credentials and renders the returned HTML. bindViews must run first, because
 * loadTranslation sends whatever orderId holds.
 */
package com.soldedor.fm086;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;

import com.alibaba.fastjson.JSON;
import com.soldedor.fm086.base.BaseApplication;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class FanyixiangqingActivity extends Activity implements View.OnClickListener {

	private String translation;
	private WebView webView;
	private ImageView backButton;
	private String orderId;
	private List<String> titles =new ArrayList<String>();
	
	/**
	 * 获取翻译
	 */
	private void loadTranslation(){
		// Declared final so the callback can dismiss it. Both the failure and success paths close
		// it before doing anything else.
		final ProgressDialog progress =new ProgressDialog(FanyixiangqingActivity.this);
		progress.setMessage("加载中...");
		progress.setCancelable(true);
		progress.show();
		HttpUtils dataRequest = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("compid",BaseApplication.userId+"");
		params.addBodyParameter("rcode",BaseApplication.userRcode);
		params.addBodyParameter("id",orderId);
		System.out.println("dingDanId"+orderId);
		dataRequest.send(HttpRequest.HttpMethod.POST, "https://www.wordbook.example/App/Translation", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				
				Toast.makeText(FanyixiangqingActivity.this, "无法连接服务器，请重试。。。", Toast.LENGTH_SHORT).show();
				if(progress!=null&&progress.isShowing()){
					progress.dismiss();
				}
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println(responseInfo.result);
				if(progress!=null&&progress.isShowing()){
					progress.dismiss();
				}
				String resultFlag = JSON.parseObject(responseInfo.result).getString("status");
				String msg =JSON.parseObject(responseInfo.result).getString("Msg");
				// On success with a data object, the translation is rendered only if it is
				// non-empty; with no data, the server's Msg is shown instead. A non-success status
				// shows the same toast as a network failure.
				if(resultFlag.equals("success")){
					String data=JSON.parseObject(responseInfo.result).getString("data");
					System.out.println("data"+data);
					if (data!=null) {
						translation=JSON.parseObject(data).getString("translation");
						
						System.out.println("tra"+translation);
						if(translation!=null&&!"".equals(translation)){
						
							// Loads the translation as an HTML string instead of a page URL; the
							// about:blank base URL is what relative links in it resolve against.
							webView.loadDataWithBaseURL("about:blank", translation, "text/html", "utf-8", null);
						}
						
					} else {
					Toast.makeText(FanyixiangqingActivity.this, msg, Toast.LENGTH_SHORT).show();	
					}
				}else{
					Toast.makeText(FanyixiangqingActivity.this, "无法连接服务器，请重试。。。", Toast.LENGTH_SHORT).show();	
					return;
				}
			}
		});
		
	}
	
	private void bindViews(){
		backButton = (ImageView) findViewById(R.id.back_button); 
		backButton.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.yiwen);
		// The intent must carry extras, since getExtras() is dereferenced directly. The id here is
		// a string extra, unlike the int id the history screen reads.
		orderId = getIntent().getExtras().getString("id");
	}
	
	
	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener; any other view id falls to
		// default and does nothing.
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fanyixiangqing);
		TextView title=(TextView) findViewById(R.id.title);
		title.setText("翻译订单");
		
		bindViews();
		loadTranslation();
	}

}
