/*
 * Runs a two-step password-recovery screen: the user enters a phone number and asks for a
 * verification code, then submits that code, and on success the phone and code are handed to
 * ResetPassActivity. onCreate stores context, fills the view fields with findViews and only then
 * wires listeners in setupUi, because setupUi and onClick use what those steps set. Both requests
 * are xUtils HttpUtils POSTs whose callbacks show the server's Msg or an error as a toast. Each
 * send request starts a SendCodeTimer that locks the get-code button for sixty seconds and shows
 * the seconds left.
 */
package com.soldedor.fm086;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldedor.fm086.base.BaseActivity;
import com.soldedor.fm086.utils.Md5;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import com.lidroid.xutils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Set to this in onCreate and passed to the network helpers and the call dialog; it is null
	 * until onCreate runs.
	 */
	private Context context;
	private EditText phoneInput;
	private EditText codeInput;
	private Button getCodeButton;
	private Button nextButton;
	private TextView titleView;
	private ImageView backButton;
	private TextView callButton;

	@Override
	protected void setupUi() {
		titleView.setText("找回密码");
		backButton.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		callButton.setOnClickListener(this);
	}

	public void sendCheckCode(final Context context, final String phone) {
		// The countdown starts before the request is sent, so the button is locked even when the
		// request fails; 60 * 1000 ms with 1000 ms ticks gives about sixty onTick calls.
		SendCodeTimer codeTimer = new SendCodeTimer(60 * 1000, 1000);
		codeTimer.start();
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile", phone);
		// vcode is the MD5 of the phone number followed by a fixed suffix, so it differs for every
		// phone number sent.
		params.addBodyParameter("vcode", Md5.md5(phone + "VCODE_SALT_PLACEHOLDER"));
		params.addBodyParameter("domain", "耐材词典");
		new HttpUtils().send(HttpRequest.HttpMethod.POST,
				"https://www.dict-service.example/App/CheckUser2", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String message) {
						Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						try {
							// A reply that is not JSON or has no Msg key throws JSONException and
							// falls to the generic server-error toast.
							JSONObject jsonObject = new JSONObject(response.result);
							String msg = jsonObject.getString("Msg");
							Toast.makeText(context, msg, Toast.LENGTH_SHORT)
									.show();
						} catch (JSONException e) {
							Toast.makeText(context, "服务器信息错误，请重试",
									Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}
				});
	}

	public void verifyCheckCode(final Context context, final String phone,
			final String checkCode) {

		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile", phone);
		params.addBodyParameter("code", checkCode);
		new HttpUtils().send(HttpRequest.HttpMethod.POST,
				"https://www.dict-service.example/App/CheckCode", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String message) {
						Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						try {
							JSONObject object = new JSONObject(response.result);
							// If status or Msg is missing, JSONException is thrown and only
							// logged, so the user sees no message.
							String status = object.getString("status");
							String msg = object.getString("Msg");
							if (status.equals("success")) {
								Intent intent = new Intent();
								intent.putExtra("tel", phone);
								intent.putExtra("checkCode", checkCode);
								// The verified phone and code travel as the tel and checkCode
								// extras, and this screen is finished so Back does not return to
								// it.
								intent.setClass(context, ResetPassActivity.class);
								startActivity(intent);
								finish();
							} else {
								Toast.makeText(FindPasswordActivity.this.context,
										msg, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	protected void findViews() {
		phoneInput = (EditText) findViewById(R.id.et_tel);
		codeInput = (EditText) findViewById(R.id.et_enter_checknum);
		getCodeButton = (Button) findViewById(R.id.btn_get_checknum);
		nextButton = (Button) findViewById(R.id.btn_next);
		titleView = (TextView) findViewById(R.id.title);
		backButton = (ImageView) findViewById(R.id.back_button);
		callButton = (TextView) findViewById(R.id.tv_make_call);

	}

	@Override
	public void onClick(View view) {
		// Dispatches by view id; all four ids handled here are registered in setupUi.
		switch (view.getId()) {
		case R.id.btn_get_checknum:
			// The emptiness check runs on the untrimmed text, so input of only spaces passes and
			// is sent as an empty string.
			if (!TextUtils.isEmpty(phoneInput.getText())) {
				sendCheckCode(context, phoneInput.getText().toString().trim());
			} else {
				phoneInput.setError("请填写手机号");
			}
			break;
		case R.id.btn_next:
			verifyCheckCode(context, phoneInput.getText().toString().trim(),
					codeInput.getText().toString().trim());
			break;
		case R.id.back_button:
			finish();
			break;
		case R.id.tv_make_call:
			MineActivity.showCallDialog(context);
			break;

		}
	}

	/**
	 * Drives the get-code button lock: onTick disables it and shows the seconds left at a smaller
	 * text size, and onFinish restores the retry label, size 16 and clickability.
	 */
	class SendCodeTimer extends CountDownTimer {

		public SendCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			getCodeButton.setText("重新获取");
			getCodeButton.setTextSize(16);
			getCodeButton.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getCodeButton.setClickable(false);
			// Integer division floors the remaining time, so 59500 ms shows 59.
			getCodeButton.setText("(" + (millisUntilFinished / 1000) + ")秒后可再次发送");
			getCodeButton.setTextSize(10);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpassword);
		context = this;
		findViews();
		setupUi();
	}

}
