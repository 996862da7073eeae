/*
 * Sets a new password after a phone check, using the tel and checkCode extras from the launching
 * screen. onCreate stores those extras, then bindViews looks up the views and initViews sets the
 * title and click listeners. A confirm tap checks that both fields are filled and equal before
 * resetPassword posts mobile, code and NewPassWord. On a success status it broadcasts the
 * "ResetPW" action and closes.
 */
package com.soldedor.fm086;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;

import com.soldedor.fm086.base.BaseActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPassActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backButton;
	private TextView titleView;
	private EditText newPasswordInput;
	private EditText confirmPasswordInput;
	private Button confirmButton;
	private String tel;
	private String checkCode;
	private Context context;

	/**
	 * The server's Msg is shown as a toast for every parsed reply, success or not. A reply without
	 * status or Msg throws JSONException, which is only printed, so the screen stays open.
	 */
	private void resetPassword(final Context context, String tel,
			String checkCode, String newPassword) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile", tel);
		params.addBodyParameter("code", checkCode);
		params.addBodyParameter("NewPassWord", newPassword);
		HttpUtils httpRequester = new HttpUtils();
		httpRequester.send(HttpRequest.HttpMethod.POST,
				"https://www.trade-site.example/App/ResetPassword", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						try {
							System.out.println(responseInfo.result);
							JSONObject rootJson = new JSONObject(responseInfo.result);
							String status = rootJson.getString("status");
							String msg = rootJson.getString("Msg");
							Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
							if (status.equals("success")) {
								// Any receiver registered for the "ResetPW" action is notified
								// before this screen finishes.
								Intent intent = new Intent("ResetPW");
								sendBroadcast(intent);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				});

	}

	@Override
	protected void initViews() {
		titleView.setText("重置密码");
		backButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}

	protected void bindViews() {
		titleView = (TextView) findViewById(R.id.title);
		backButton = (ImageView) findViewById(R.id.back_button);
		newPasswordInput = (EditText) findViewById(R.id.et_newpassword);
		confirmPasswordInput = (EditText) findViewById(R.id.et_confirmnewpass);
		confirmButton = (Button) findViewById(R.id.btn_confirm);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			ResetPassActivity.this.finish();
			break;
		case R.id.btn_confirm:
			// If either field is empty, "密码不能为空" is shown. Two filled but different values, such
			// as "abc1" and "abc2", show the mismatch toast and nothing is sent.
			if (TextUtils.isEmpty(newPasswordInput.getText())
					|| TextUtils.isEmpty(confirmPasswordInput.getText())) {
				Toast.makeText(context, "密码不能为空", Toast.LENGTH_SHORT).show();
			} else {
				if (newPasswordInput.getText().toString()
						.equals(confirmPasswordInput.getText().toString())) {
					resetPassword(context, tel, checkCode,
							confirmPasswordInput.getText().toString());
				} else
					Toast.makeText(context, "两次输入的密码不一致", Toast.LENGTH_SHORT)
							.show();
			}
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpassword);
		// context is this activity; every toast uses it, and it is passed into resetPassword.
		context = this;
		tel = this.getIntent().getStringExtra("tel");
		checkCode = this.getIntent().getStringExtra("checkCode");
		// bindViews must run before initViews, because initViews uses the view fields that
		// bindViews fills.
		bindViews();
		initViews();
	}
}
