/*
 * Runs the login screen: it checks the username and password fields, posts an MD5 hash of the
 * password to the login service, and on success copies the returned user record into static fields
 * on BaseApplication. bindViews must run before initViews, because initViews attaches listeners to
 * the views that bindViews looks up. The "login" preferences hold the remember and auto-login
 * flags plus the saved name and password, which onCreate reads back into the form. The "qiandao"
 * preferences hold one flag that controls whether the sign-in dialog appears after login.
 */
package com.soldedor.fm086;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Static, so code outside this activity can reach it without an instance; the reset broadcast
	 * and the username watcher both clear it, and onCreate may fill it from preferences.
	 */
	public static ClearEditText passwordField;
	private ClearEditText usernameField;
	private CheckBox rememberPassCheckBox, autoLoginCheckBox;
	private Button loginButton;
	private TextView findPasswordView;
	private TextView registerView;
	private ImageView backButton;

	/**
	 * Clears the password field whenever a "ResetPW" broadcast arrives; it is registered in
	 * onCreate and unregistered in onDestroy.
	 */
	BroadcastReceiver resetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			passwordField.setText("");

		}
	};

	/**
	 * Sends the login request asynchronously and returns at once; all further work happens in the
	 * callback on the response.
	 */
	private void login(String name, String pass) {

		// 登录加载进度条
		final ProgressDialog progressDialog = new ProgressDialog(LoginActivity.this);
		progressDialog.setMessage("登录中...");
		progressDialog.setCancelable(true);
		progressDialog.show();
		// md5密码
		final String passwordMd5 = Md5.md5(pass);
		// The server receives only the MD5 digest of the typed password. source and domain are
		// constants, and version comes from BaseApplication.appVersion.
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", name);
		params.addBodyParameter("password", passwordMd5);
		params.addBodyParameter("source", "2");
		params.addBodyParameter("version", BaseApplication.appVersion);
		params.addBodyParameter("domain", "耐材词典");

		HttpUtils httpRequester = new HttpUtils();
		httpRequester.send(HttpRequest.HttpMethod.POST, "https://www.service.example/App/login", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						// The progress dialog was made cancelable, so the user may already have
						// closed it; both callbacks check isShowing before dismissing.
						if (progressDialog.isShowing())
							progressDialog.dismiss();
						Toast.makeText(getBaseContext(), "登录失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						if (progressDialog.isShowing())
							progressDialog.dismiss();
						String result = responseInfo.result;
						System.out.println(result);
						try {
							JSONObject jsonObject;
							jsonObject = new JSONObject(result);
							// org.json getString throws when a key is absent, so a reply lacking
							// status, IntegralMsg or Msg jumps to the catch block and no toast is
							// shown.
							String status = jsonObject.getString("status");

							String integralMsg = jsonObject.getString("IntegralMsg");

							String msg = jsonObject.getString("Msg");

							if (status.equals("success")) {
								// 登陆成功
								JSONArray data = jsonObject.getJSONArray("data");
								// Fields are read only from the first element of data, while
								// saveUserInfo stores the whole array as a string.
								JSONObject item = data.getJSONObject(0);
								BaseApplication.instance.saveUserInfo(data.toString());

								String timeStampLogo = item.getString("timeStampLogo");

								BaseApplication.loggedIn = true;
								BaseApplication.userId = item.getInt("id");

								BaseApplication.userName = item.getString("name");
								BaseApplication.userMobile = item.getString("mobile");
								BaseApplication.userMail = item.getString("mail");
								BaseApplication.userRcode = item.getString("rcode");
								BaseApplication.userWeixin = item.getString("weixin");
								// The timestamp is added as a query parameter, e.g. logo "a.png"
								// with timeStampLogo "123" gives "a.png?t=123".
								BaseApplication.userLogo = item.getString("logo") + "?t=" + timeStampLogo;
								// userType "0" re-reads name; any other value reads companyName,
								// which a type-0 record need not contain.
								if (item.getString("userType").equals("0")) {
									BaseApplication.userName = item.getString("name");
								} else {
									BaseApplication.companyName = item.getString("companyName");
								}
								BaseApplication.logoTimeStamp = timeStampLogo;
								BaseApplication.userType = item.getInt("userType");
								SharedPreferences mysqiandao = getSharedPreferences("qiandao",
										Context.MODE_PRIVATE);

								// An empty IntegralMsg closes the screen at once. Otherwise the
								// sign-in dialog appears unless its "Notishi" flag was stored
								// earlier.
								if (TextUtils.isEmpty(integralMsg)) {
									finish();
								} else {
									boolean haveNotishi = mysqiandao.getBoolean("Notishi", false);

									if (!haveNotishi) {
										showSignInDialog(LoginActivity.this);
									} else {
										finish();
									}
								}

							}
							// Runs for every reply that parses, so Msg is shown on a failed status
							// and also after a success that already called finish or opened the
							// dialog.
							Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Writes the form state to the "login" preferences so that the rule "auto-login implies
	 * remember" also holds on disk.
	 */
	private void saveCredentials() {

		// 若记住密码，保存用户名和密码到preferences
		SharedPreferences pref = getSharedPreferences("login",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		if (autoLoginCheckBox.isChecked()) {
			editor.putBoolean("autoLogin", true);
			editor.putBoolean("rememberPass", true);
			editor.putString("name", usernameField.getText().toString());
			editor.putString("pass", passwordField.getText().toString());
		} else {
			boolean rememberPass = rememberPassCheckBox.isChecked();
			editor.putBoolean("autoLogin", false);
			// With both boxes unchecked, only the rememberPass flag is cleared. Any stored name
			// and pass stay in the file, but onCreate reads them only when rememberPass is true.
			if (!rememberPass) {
				editor.putBoolean("rememberPass", false);

			} else {
				editor.putBoolean("rememberPass", true);
				editor.putString("name", usernameField.getText().toString());
				editor.putString("pass", passwordField.getText().toString());
			}
		}
		editor.commit();
	}

	/**
	 * Wires listeners on views that bindViews has already looked up; a null field here means
	 * bindViews was not called first.
	 */
	@Override
	protected void initViews() {
		// 清空密码栏
		usernameField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// s is the text before the edit, so typing the first character into an empty
				// username clears the password. For example, going from "" to "a" sees length 0.
				if (s.length() == 0) {
					passwordField.setText("");
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		backButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		findPasswordView.setOnClickListener(this);
		// Opens registration and finishes this screen, so going back from registration does not
		// return here.
		registerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openActivity(RegistActivity.class);
				finish();

			}
		});

		// These two listeners keep the boxes consistent: checking auto-login also checks remember,
		// and unchecking remember also unchecks auto-login.
		autoLoginCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							rememberPassCheckBox.setChecked(true);
						}
					}
				});

		rememberPassCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (!isChecked) {
							autoLoginCheckBox.setChecked(false);
						}
					}
				});
	}

	/**
	 * Shows the sign-in prompt from the qiandao layout. Its only button finishes the activity, and
	 * it stores "Notishi" when the layout's checkbox is ticked, which stops the prompt from
	 * appearing again.
	 */
	public void showSignInDialog(Context context) {

		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.qiandao, null);

		final CheckBox checkBox = (CheckBox) layout.findViewById(R.id.checkbox);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (checkBox.isChecked()) {
					SharedPreferences mysqiandao = getSharedPreferences("qiandao", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = mysqiandao.edit();
					editor.putBoolean("Notishi", true);
					editor.commit();
				}
				finish();
			}
		});

		AlertDialog dialog = builder.create();
		// Zero spacing lets the inflated layout fill the dialog's content area.
		dialog.setView(layout, 0, 0, 0, 0);
		dialog.show();
	}

	protected void bindViews() {
		usernameField = (ClearEditText) findViewById(R.id.username);
		passwordField = (ClearEditText) findViewById(R.id.userpassword);
		rememberPassCheckBox = (CheckBox) findViewById(R.id.cb_rememberpass);
		autoLoginCheckBox = (CheckBox) findViewById(R.id.cb_autologin);
		loginButton = (Button) findViewById(R.id.btn_login);
		findPasswordView = (TextView) findViewById(R.id.findpass);
		registerView = (TextView) findViewById(R.id.tv_regist);
		backButton = (ImageView) findViewById(R.id.back_button);
	}

	/**
	 * Login runs only when neither field is empty, and the error is attached to the first empty
	 * field.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_login:
			if (!TextUtils.isEmpty(usernameField.getText())) {
				if (!TextUtils.isEmpty(passwordField.getText())) {
					login(usernameField.getText().toString(), passwordField
							.getText().toString());
					// Called right after the request starts, before any response, so the form
					// state is saved whether or not the login then succeeds.
					saveCredentials();

				} else {
					passwordField.setError("密码不能为空");
				}
			} else {
				usernameField.setError("用户名不能为空");
			}
			break;
		case R.id.findpass:
			openActivity(FindPasswordActivity.class);
			break;
		case R.id.back_button:
			finish();
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		((TextView) findViewById(R.id.title)).setText("登录");
		bindViews();
		initViews();

		// Refills the form only when no session is active and remember was stored. Auto-login is
		// restored only when both the saved name and the saved password are non-empty.
		if (!BaseApplication.loggedIn) {
			SharedPreferences pref = getSharedPreferences("login",
					Context.MODE_PRIVATE);
			if (pref.getBoolean("rememberPass", false)) {
				usernameField.setText(pref.getString("name", ""));
				passwordField.setText(pref.getString("pass", ""));
				rememberPassCheckBox.setChecked(true);
				if (!(TextUtils.isEmpty(usernameField.getText()) || TextUtils
						.isEmpty(passwordField.getText()))) {
					autoLoginCheckBox.setChecked(pref.getBoolean("autoLogin",
							false));
				}

			}
		}

		// Listens for "ResetPW" for the lifetime of this activity, until onDestroy unregisters it.
		IntentFilter filter = new IntentFilter("ResetPW");
		registerReceiver(resetReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(resetReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
