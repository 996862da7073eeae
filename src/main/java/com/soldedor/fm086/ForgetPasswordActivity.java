/*
 * Resets a forgotten password on one screen: the phone number, SMS code and new password are
 * entered here and sent together. A get-code tap validates the phone and posts it to CheckUser2
 * through the xUtils3 x.http() client, and only a success status starts a sixty-second
 * ResendCodeTimer that disables the get-code text. A save tap checks that all three fields are
 * non-empty and posts them to ResetPassword; on success a toast is shown and the screen closes
 * after a short delay. setupUi both finds the views and wires the listeners, and onClick passes
 * each click to BaseActivity before handling its own ids.
 */
package com.soldedor.fm086;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.soldedor.fm086.base.BaseActivity;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.utils.Md5;
import com.soldedor.fm086.utils.TelNumMatch;
import com.soldedor.fm086.utils.Timber;
import com.soldedor.fm086.widgets.ToastHelper;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ForgetPasswordActivity extends BaseActivity {
	private EditText phoneInput;
	private EditText codeInput;
	private EditText passwordInput;
	private TextView getCodeView;
	private CheckBox showPasswordBox;
	private Button saveButton;

	/**
	 * Reads the phone from the field when called, so the value sent is the one onClick has just
	 * validated.
	 */
	private void requestCode() {
		RequestParams requestParams = new RequestParams(
				"https://www.dict-service.example/App/CheckUser2");
		requestParams.addBodyParameter("mobile", phoneInput.getText().toString().trim());
		// vcode is the MD5 of the trimmed phone number followed by a fixed suffix.
		requestParams.addBodyParameter("vcode",
				Md5.md5(phoneInput.getText().toString().trim()
						+ "VCODE_SALT_PLACEHOLDER"));
		requestParams.addBodyParameter("domain", "耐材杂志");
		x.http().request(HttpMethod.POST, requestParams,
				new Callback.CommonCallback<String>() {
					@Override
					public void onCancelled(Callback.CancelledException cancelled) {

					}

					@Override
					public void onError(Throwable error, boolean isOnCallback) {
						Toast.makeText(
								BaseApplication.instance,
								getResources().getString(R.string.server_fail),
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onFinished() {
					}

					@Override
					public void onSuccess(String result) {
						// Each lookup parses result again with fastjson; the timer starts only on
						// a success status, so a rejected number leaves the get-code text
						// clickable and shows the server's Msg instead.
						if (result != null) {
							String status = JSON.parseObject(result).getString(
									"status");
							String msg = JSON.parseObject(result).getString("Msg");
							if (status.equals("success")) {
								// Unlike the send-time timer elsewhere, the countdown begins only
								// after the server accepts the request; 60 * 1000 ms with 1000 ms
								// ticks.
								new ResendCodeTimer(60 * 1000, 1000).start();
							} else {
								Toast.makeText(BaseApplication.instance, msg,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(
									BaseApplication.instance,
									getResources().getString(
											R.string.server_fail),
									Toast.LENGTH_LONG).show();
						}

					}
				});
	}

	/**
	 * Sends the trimmed phone, code and new password in one POST; callers are expected to have
	 * checked that each field is non-empty, as onClick does.
	 */
	private void resetPassword() {
		RequestParams requestParams = new RequestParams(
				"https://www.dict-service.example/App/ResetPassword");
		requestParams.addBodyParameter("mobile", phoneInput.getText().toString().trim());
		requestParams.addBodyParameter("code", codeInput.getText().toString().trim());
		requestParams.addBodyParameter("NewPassWord", passwordInput.getText().toString()
				.trim());

		x.http().request(HttpMethod.POST, requestParams, new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(Callback.CancelledException cancelled) {

			}

			@Override
			public void onError(Throwable error, boolean isOnCallback) {
				ToastHelper.showToast(getResources().getString(
						R.string.server_fail));
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				if (result != null) {
					String status = JSON.parseObject(result).getString("status");
					String data = JSON.parseObject(result).getString("data");
					String msg = JSON.parseObject(result).getString("Msg");
					String IntegralMsg = JSON.parseObject(result).getString(
							"IntegralMsg");
					String totalCount = JSON.parseObject(result).getString(
							"totalCount");
					String errorCode = JSON.parseObject(result).getString(
							"ErrorCode");
					// status alone decides between the success toast with a delayed close and
					// showing the server's Msg.
					if (status.equals("success")) {
						ToastHelper.showToast(getResources().getString(
								R.string.password_successfully));

						// 稍等片刻再关闭页面
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(500);
									finish();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();
					} else {
						ToastHelper.showToast(msg);
					}
				} else {
					ToastHelper.showToast(getResources().getString(
							R.string.server_fail));
				}
				// Logs the raw reply, including a null one, after either branch has run.
				Timber.d("@@@@@@@@" + result);
			}
		});
	}

	@Override
	protected void setupUi() {
		super.setupUi();
		// titleText is inherited from BaseActivity, and the view lookups below must finish before
		// any listener is attached.
		titleText.setText(R.string.forgetpass);
		phoneInput = (EditText) findViewById(R.id.editPhoneNumber);
		codeInput = (EditText) findViewById(R.id.editVerificationcode);
		passwordInput = (EditText) findViewById(R.id.editPassword);
		getCodeView = (TextView) findViewById(R.id.txtGetVerificationcCode);
		showPasswordBox = (CheckBox) findViewById(R.id.chBoxShowPassword);
		saveButton = (Button) findViewById(R.id.btnSave);
		// The listener is this activity, so these taps reach onClick below.
		codeInput.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		getCodeView.setOnClickListener(this);

		// Checked shows the password as plain text; unchecked masks it again.
		showPasswordBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					passwordInput
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
				} else {
					passwordInput
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
				}
				// Keeps the cursor at the end of the text after the transformation method changes.
				passwordInput.setSelection(passwordInput.getText().toString()
						.length());
			}
		});
	}

	@Override
	public void onClick(View v) {
		// BaseActivity gets the click first, then this switch handles this screen's own ids.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.txtGetVerificationcCode:
			// The empty check comes first, then the TelNumMatch format check; only a phone that
			// passes both triggers requestCode.
			if (TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
				Toast.makeText(ForgetPasswordActivity.this,
						getResources().getString(R.string.the_email),
						Toast.LENGTH_SHORT).show();
			} else if (!TelNumMatch.isValidPhoneNumber(phoneInput.getText()
					.toString().trim())) {
				Toast.makeText(ForgetPasswordActivity.this,
						getResources().getString(R.string.correct_email),
						Toast.LENGTH_SHORT).show();
			} else {
				requestCode();
			}
			break;
		case R.id.btnSave:
			// Each empty field shows its own prompt and breaks out, so at most one prompt appears
			// and resetPassword runs only when all three fields are filled.
			if (TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
				ToastHelper.showToast(getResources().getString(
						R.string.the_email));
				break;
			}
			if (TextUtils.isEmpty(codeInput.getText().toString().trim())) {
				ToastHelper.showToast(getResources().getString(
						R.string.verification_code));
				break;
			}
			if (TextUtils.isEmpty(passwordInput.getText().toString().trim())) {
				ToastHelper.showToast(getResources().getString(
						R.string.new_password));
				break;
			}
			resetPassword();
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		// Registers this screen in the application's activity list before setupUi wires the views.
		BaseApplication.instance.addActivity(this);
		setupUi();
	}

	/**
	 * Counts down on the get-code text: onTick disables it and shows the seconds left in the start
	 * color, and onFinish restores the label, the finish color and clickability.
	 */
	class ResendCodeTimer extends CountDownTimer {

		public ResendCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			getCodeView.setText(R.string.code);
			getCodeView.setTextColor(getResources().getColor(
					R.color.color_code_finish));
			getCodeView.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getCodeView.setClickable(false);
			// Integer division floors the remaining time, so 59500 ms shows 59.
			getCodeView.setText(millisUntilFinished / 1000 + "秒后重试");
			getCodeView.setTextColor(getResources().getColor(
					R.color.color_code_start));

		}

	}

}
