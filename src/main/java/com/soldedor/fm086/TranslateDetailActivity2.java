/*
 * Shows the review outcome for a word as a reason text and a date. When the Intent's kuochongciku
 * flag is true, it fetches both from the details endpoint by word id. Otherwise it shows the
 * audittime and auditDetail extras directly without any request. The title and back button behave
 * as on the other detail screens.
 */
package com.soldedor.fm086;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.beans.TranslateResult;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import com.lidroid.xutils.HttpUtils;

public class TranslateDetailActivity2 extends Activity {

	private TextView titleView;
	private TextView reasonView;
	private TextView dateView;
	private ImageView backButton;
	private ProgressDialog progressDialog;
	private String title;
	private String auditTime;
	private String auditDetail;
	private int wordId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_translate_detail2);
		
		titleView = (TextView) findViewById(R.id.title);
		reasonView = (TextView) findViewById(R.id.yuanyin);
		dateView = (TextView) findViewById(R.id.date);
		
		title = getIntent().getStringExtra("tit");
		if(TextUtils.isEmpty(title)){
			titleView.setText("历史");
		}else{
			titleView.setText(title);
		}
		
		backButton = (ImageView) findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TranslateDetailActivity2.this.finish();
			}

		});
		
		// A missing flag counts as false and selects the Intent-only path.
		if(getIntent().getBooleanExtra("kuochongciku", false)){
			wordId = getIntent().getIntExtra("id", 0);
			loadDetail(wordId);
		}else{
			auditTime = getIntent().getStringExtra("audittime");
			auditDetail = getIntent().getStringExtra("auditDetail");
			
			// A null auditDetail leaves the reason view empty.
			reasonView.setText(auditDetail);
			// A timestamp containing T keeps only the text before the first T. A missing audittime
			// makes indexOf throw, and the catch clears the date view.
			try {
				if (auditTime.indexOf("T") != -1) {
					dateView.setText(auditTime.split("T")[0]);
				}else{
					dateView.setText(auditTime);
				}
			} catch (Exception e) {
				dateView.setText("");
			}
		}
		
		
	}
	
	/**
	 * Sends the same request as the main details screen but reads only the audit fields. On
	 * failure it only closes the dialog.
	 */
	private void loadDetail(int id){
		progressDialog = new ProgressDialog(this);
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
						// A status other than success leaves both views blank.
						if (status.equals("success")) {
							JSON jsonArray = JSON.parseArray(JSON.parseObject(res.result)
									.getString("data"));
							List<TranslateResult> results = JSON.parseArray(jsonArray.toJSONString(),
									TranslateResult.class);
							// Reads only the first element and shows its audit time exactly as
							// received, without the T trimming applied to the Intent value.
							String auditDetail = results.get(0).getAuditDetail();
							String auditTime = results.get(0).getAudittime();
							reasonView.setText(auditDetail);
							dateView.setText(auditTime);
						}						
					}
				});
	}
}
