/*
 * Runs a second login screen built on the newer xUtils x.http API and fastjson. Its form is
 * prefilled from BaseApplication.namePwPrefs when both a saved name and a saved password exist.
 * Login posts the trimmed username and the MD5 of the trimmed password. Only a "success" status
 * writes those trimmed values back to namePwPrefs, passes the data string to saveUserInfo and
 * closes the screen; any other outcome shows a toast.
 */
package com.soldedor.fm086;

import android.os.Bundle;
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
import com.soldedor.fm086.utils.Timber;
import com.soldedor.fm086.widgets.ToastHelper;

import org.xutils.common.Callback;
import org.xutils.x;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

public class LoginsActivity extends BaseActivity {

	private EditText usernameEdit;

	private EditText passwordEdit;

	private Button loginButton;

	private TextView forgetPasswordView;

	private TextView registerView;

	private CheckBox showPasswordCheckBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logins);
		// Registers this activity with the application instance before the views are set up.
		BaseApplication.instance.addActivity(this);
		initViews();
	}

	@Override
	protected void initViews() {
		super.initViews();
		// The base initViews is called first so that titleView is available here.
		titleView.setText(R.string.login_btn);

		usernameEdit = (EditText) findViewById(R.id.editLogin);
		passwordEdit = (EditText) findViewById(R.id.editPassword);
		showPasswordCheckBox = (CheckBox) findViewById(R.id.chBoxShowPassword);
		loginButton = (Button) findViewById(R.id.btnLogin);
		forgetPasswordView = (TextView) findViewById(R.id.txtForgetPassword);
		registerView = (TextView) findViewById(R.id.txtRegister);

		loginButton.setOnClickListener(this);
		forgetPasswordView.setOnClickListener(this);
		registerView.setOnClickListener(this);
		showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked shows the password as plain text; unchecked masks it again.
				passwordEdit.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
				// Moves the cursor back to the end of the text after the display mode changes.
				passwordEdit.setSelection(passwordEdit.getText().toString().length());
			}
		});

		//set user name and password if we have
		String userName = BaseApplication.namePwPrefs.getString("UserName", "");
		// Both saved values must be non-empty before anything is filled in, so a lone name is
		// never shown.
		String passWord = BaseApplication.namePwPrefs.getString("PassWord", "");
		if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(passWord)) {
			usernameEdit.setText(userName);
			passwordEdit.setText(passWord);
			usernameEdit.setSelection(usernameEdit.getText().toString().length());
			passwordEdit.setSelection(passwordEdit.getText().toString().length());
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()){
			case R.id.btnLogin:
				// Trimming first makes input made only of spaces count as empty, so no request is
				// sent for it.
				if (TextUtils.isEmpty(usernameEdit.getText().toString().trim())) {
					ToastHelper.showToast(getResources().getString(R.string.your_username));
					return;
				}
				if (TextUtils.isEmpty(passwordEdit.getText().toString().trim())) {
					ToastHelper.showToast(getResources().getString(R.string.your_password));
					return;
				}
				requestLogin();
				break;
			case R.id.txtForgetPassword:
				openActivity(ForgetPasswordActivity.class);
				break;
			case R.id.txtRegister:
				openActivity(RegisterActivity.class);

		}
	}

	/**
	 * The password is trimmed before hashing, so " abc " and "abc" produce the same digest; the
	 * same trimmed text is saved on success.
	 */
	private void requestLogin() {
		RequestParams request = new RequestParams("https://www.service.example/App/Login");
		request.addBodyParameter("username", usernameEdit.getText().toString().trim());
		request.addBodyParameter("password", Md5.md5(passwordEdit.getText().toString().trim()));
		request.addBodyParameter("source", "2");
		request.addBodyParameter("domain", "耐材杂志");
		request.addBodyParameter("version", BaseApplication.appVersion);

		x.http().request(HttpMethod.POST, request, new Callback.CommonCallback<String>() {

			@Override
			public void onFinished() {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Timber.d("@@@@@@@" + ex);
				// The toast uses the application context, so it can still show after this activity
				// has closed.
				Toast.makeText(BaseApplication.instance, getResources().getString(R.string.server_fail), Toast.LENGTH_LONG).show();
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onSuccess(String result) {
				if (result != null) {
					// fastjson returns null for a missing key, and "success".equals(null) is
					// false, so a reply without status takes the error-toast branch.
					String status = JSON.parseObject(result).getString("status");
					String msg = JSON.parseObject(result).getString("Msg");
					String data = JSON.parseObject(result).getString("data");
					if ("success".equals(status)) {
						// Credentials are saved only after the server confirms the login, unlike
						// the form-driven saving on the other login screen.
						BaseApplication.namePwEditor.putString("UserName", usernameEdit.getText().toString().trim());
						BaseApplication.namePwEditor.putString("PassWord", passwordEdit.getText().toString().trim());
						BaseApplication.namePwEditor.commit();
						BaseApplication.instance.saveUserInfo(data);
						ToastHelper.showToast(getResources().getString(R.string.Sign_in));
						finish();
					} else {
						Toast.makeText(BaseApplication.instance, msg, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(BaseApplication.instance, getResources().getString(R.string.server_fail), Toast.LENGTH_LONG).show();
				}

				// Logs the raw reply on every path, including a null one.
				Timber.d("@@@@@@@" + result);

			}
		});
	}
}
