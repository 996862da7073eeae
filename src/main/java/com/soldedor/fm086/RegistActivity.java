/*
 * Lets a new user register with a mobile number, an SMS verification code and a password.
 * requestVerifyCode checks the number, posts it together with an MD5 token, and starts a 60-second
 * lockout on the code button unless the server answers "error". submitRegistration checks the
 * fields in a fixed order, posts them, and on "success" copies the returned profile into
 * BaseApplication's static fields before closing. onCreate must call initViews before
 * bindListeners, because bindListeners uses the view fields that initViews assigns.
 */
package com.soldedor.fm086;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;

import com.soldedor.fm086.base.BaseActivity;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.utils.Md5;
import com.soldedor.fm086.widgets.ClearEditText;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 页面标题。
	 */
	private TextView titleView;

	/**
	 * 返回按钮。
	 */
	private ImageView backButton;

	/**
	 * 手机号码输入框。
	 */
	private ClearEditText phoneEdit;

	/**
	 * 验证码输入框。
	 */
	private ClearEditText codeEdit;

	/**
	 * 获取验证码按钮。
	 */
	private Button codeButton;

	/**
	 * 密码输入框。
	 */
	private ClearEditText passwordEdit;

	/**
	 * 第二次输入密码的输入框。
	 */
	private ClearEditText confirmEdit;

	/**
	 * 注册按钮。
	 */
	private Button registButton;

	/**
	 * 去登陆的链接。
	 */
	private TextView loginLink;

	/**
	 * 请求工具。
	 */
	private HttpUtils httpHelper = new HttpUtils();

	/**
	 * 请求验证码。
	 */
	private void requestVerifyCode() {
		if (!TextUtils.isEmpty(phoneEdit.getText())) {
			// The number must be "1" followed by exactly ten digits, so 11 characters with no
			// spaces or prefix; because no spaces can pass, the trim calls below have no effect on
			// an accepted number.
			if (phoneEdit.getText().toString().matches("^1[0-9]{10}$")) {

				// Counts down 60000 ms in 1000 ms steps; it is created here but only started once
				// the server accepts the request.
				final CodeCountDownTimer timer = new CodeCountDownTimer(60000, 1000);

                String url = "https://www.wordbook.example/App/GetVerifyCode2";
                RequestParams params = new RequestParams();
                params.addBodyParameter("mobile", phoneEdit.getText().toString().trim());
                // The server receives both the trimmed number and the MD5 of that number with a
                // fixed suffix appended.
                params.addBodyParameter("vcode", Md5.md5(phoneEdit.getText().toString().trim() + "VCODE_SALT_PLACEHOLDER"));
                params.addBodyParameter("domain", "耐材词典");
                httpHelper.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            System.out.println(responseInfo.result);
                            JSONObject json = new JSONObject(responseInfo.result);
                            String status=json.getString("status");
                            // Any status other than "error", including an unexpected value, starts
                            // the lockout; the server's Msg is shown in both cases.
                            if (!status.equals("error")){

                                timer.start();
                            }

                            String msg=json.getString("Msg");

                            Toast.makeText(RegistActivity.this,msg,Toast.LENGTH_SHORT).show();

                        } catch (JSONException e) {
                            // A response missing status or Msg throws JSONException, which is only
                            // printed, so no toast appears and the button stays usable.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }

                });

			} else {
				phoneEdit.setError("请正确输入手机号码");
			}
		} else {
			phoneEdit.setError("手机号码不能为空");
		}
	}

	/**
	 * 构建一个计时器。
	 */
	class CodeCountDownTimer extends CountDownTimer {

		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public void onTick(long millisUntilFinished) {
			codeButton.setClickable(false);
			// Integer division gives whole seconds, so 59400 ms remaining shows as 59.
			codeButton.setText("(" + millisUntilFinished / 1000 + ")秒后可再次发送");
			// The smaller text size lets the longer countdown text fit; onFinish restores 16.
			codeButton.setTextSize(10);
		}

		public void onFinish() {
			codeButton.setText("重新获取");
			codeButton.setTextSize(16);
			// The button is blocked again on every tick and only released here when the countdown
			// ends.
			codeButton.setClickable(true);
		}
	}

	/**
	 * 验证信息是否合法，核心的校验逻辑在此处。
	 */
	private void submitRegistration() {
		// Checks run in order (phone, code, password, confirmation), and only the first failing
		// field gets an error message.
		if (!TextUtils.isEmpty(phoneEdit.getText()) && phoneEdit.getText().toString().matches("^1[0-9]{10}$")) {
			if (!TextUtils.isEmpty(codeEdit.getText())) {
				// Accepted lengths are 6 to 15: a 5-character password is rejected, and 15
				// characters pass. The length is measured before trimming, but the trimmed text is
				// what gets sent.
				if (TextUtils.isEmpty(passwordEdit.getText()) || passwordEdit.getText().toString().length() <= 5 || passwordEdit.getText().toString().length() >= 16) {
					passwordEdit.setError("密码不能为空，且密码长度在6-15个字符之间");
				} else if (!TextUtils.isEmpty(confirmEdit.getText()) && confirmEdit.getText().toString().equals(passwordEdit.getText().toString())) {
					final ProgressDialog progressDialog = new ProgressDialog(
							RegistActivity.this);
					progressDialog.setMessage("请稍候...");
					// The user can cancel the dialog, but the request keeps running, and both
					// callbacks dismiss it.
					progressDialog.setCancelable(true);
					progressDialog.show();
                    RequestParams params = new RequestParams();
                    String url = "https://www.wordbook.example/App/register";
                    params.addBodyParameter("name", "");
                    params.addBodyParameter("mobile", phoneEdit.getText().toString().trim());
                    params.addBodyParameter("mail", "");
                    params.addBodyParameter("code", codeEdit.getText().toString().trim());
                    params.addBodyParameter("pwd", passwordEdit.getText().toString().trim());
                    params.addBodyParameter("src", "2");
                    params.addBodyParameter("domain", "耐材词典");
                    params.addBodyParameter("version", BaseApplication.appVersion);
                    httpHelper.send(HttpRequest.HttpMethod.POST, url, params, new
                            RequestCallBack<String>() {

                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    progressDialog.dismiss();


                                    // The status is read with fastjson, while the profile below is
                                    // read with org.json from the same text.
                                    String status= com.alibaba.fastjson.JSON.parseObject(responseInfo.result).getString("status");

                                    if(status.equals("success")){
                                        try {
                                            JSONObject json = new JSONObject(responseInfo.result);
                                            // The profile is taken from the first element of the
                                            // data array.
                                            JSONObject subJson = json.getJSONArray("data").getJSONObject(0);
                                            // Fields are set one by one, so a missing key stops
                                            // partway through with loggedIn and any earlier fields
                                            // already set; the exception is only printed, and the
                                            // success toast and finish still run.
                                            BaseApplication.loggedIn = true;
                                            BaseApplication.userId = subJson.getInt("id");
                                            BaseApplication.userName = subJson.getString("name");
                                            BaseApplication.userMobile = subJson.getString("mobile");
                                            BaseApplication.userMail = subJson.getString("mail");
                                            BaseApplication.userRcode = subJson.getString("rcode");
                                            BaseApplication.userWeixin = subJson.getString("weixin");
                                            BaseApplication.userLogo = subJson.getString("logo");
                                            BaseApplication.companyName = subJson.getString("companyName");
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }

                                        Toast.makeText(RegistActivity.this,"恭喜您，注册成功",Toast.LENGTH_SHORT).show();

                                        finish();

                                    }else{
                                        // On any status other than "success", the server's Msg is
                                        // shown and the form stays open for correction.
                                        String msg= com.alibaba.fastjson.JSON.parseObject(responseInfo.result).getString("Msg");

                                        Toast.makeText(RegistActivity.this,msg,Toast.LENGTH_SHORT).show();
                                    }



                                }

                                @Override
                                public void onFailure(HttpException e, String msg) {
                                    progressDialog.dismiss();
                                    Toast.makeText(RegistActivity.this,
                                            "对不起，网络不太好，请稍后再试",
                                            Toast.LENGTH_SHORT).show();
                                }

                            });
				} else {
					confirmEdit.setError("两次密码不一致");
				}
			} else {
				codeEdit.setError("请输入验证码");
			}
		} else {
			phoneEdit.setError("请输入有效的手机号码");
		}
	}

	@Override
	protected void bindListeners() {
		// Relies on initViews having filled every view field; if called first, these calls would
		// fail on null.
		titleView.setText("注册");
		backButton.setOnClickListener(this);
		codeButton.setOnClickListener(this);
		registButton.setOnClickListener(this);
		loginLink.setOnClickListener(this);
	}

	protected void initViews() {
		titleView = (TextView) findViewById(R.id.title);
		backButton = (ImageView) findViewById(R.id.back_button);
		phoneEdit = (ClearEditText) findViewById(R.id.et_enter_telnum);
		codeEdit = (ClearEditText) findViewById(R.id.et_enter_checknum);
		codeButton = (Button) findViewById(R.id.btn_get_checknum);
		// Returning false passes the touch on, so the normal click handling still reaches onClick.
		codeButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return false;
			}
		});
		passwordEdit = (ClearEditText) findViewById(R.id.et_enter_pass);
		confirmEdit = (ClearEditText) findViewById(R.id.et_confirm_pass);
		registButton = (Button) findViewById(R.id.btn_regist);
		loginLink = (TextView) findViewById(R.id.tv_go_login);
	}

	@Override
	public void onClick(View view) {
		// All four views share this one listener and are told apart by their view id.
		switch (view.getId()) {
			case R.id.back_button:
				finish();
				break;
			case R.id.btn_get_checknum:
				requestVerifyCode();
				break;
			case R.id.btn_regist:
				submitRegistration();
				break;
			case R.id.tv_go_login:
				Intent gologin = new Intent();
				gologin.setClass(RegistActivity.this, LoginActivity.class);
				startActivity(gologin);
				// Closes this screen after opening login, so going back from login does not return
				// to registration.
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		initViews();
		bindListeners();
	}

}
