/*
 * Lets a logged-in user change their password. The old and new values are posted with the user id
 * and rcode, and on success the rcode the server returns replaces BaseApplication.userRcode, so
 * later requests use the new value. onCreate sets the layout, then calls bindViews and then
 * initViews, which relies on the fields bindViews filled. The server's message is shown as a toast
 * whether the change succeeds or not.
 */
package com.soldedor.fm086;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldedor.fm086.base.BaseActivity;
import com.soldedor.fm086.base.BaseApplication;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {
	private TextView titleView;
	private ImageView backButton;
	private EditText oldPassword,newPassword;
	private Button saveButton;

	/**
	 * Shows a cancelable progress dialog and sends both inputs trimmed of surrounding whitespace.
	 * Each callback dismisses the dialog only if it is still showing, since the user may already
	 * have cancelled it.
	 */
	private void submitPasswordChange(){
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("请稍候...");
		dialog.setCancelable(true);
		dialog.show();
		final String oldpw = oldPassword.getText().toString().trim();
		final String newpw = newPassword.getText().toString().trim();

		RequestParams params = new RequestParams();
		params.addBodyParameter("compid",""+ BaseApplication.userId);
		params.addBodyParameter("rcode",BaseApplication.userRcode);
		params.addBodyParameter("oldpw",oldpw);
		params.addBodyParameter("newpw",newpw);
		HttpUtils http = new HttpUtils();
		http.send(
				HttpRequest.HttpMethod.POST,"https://www.sample-dict.example/App/ModifyPw",params,
				new RequestCallBack<String>() {
					public void onFailure(HttpException error, String msg) {
						if(dialog.isShowing()) dialog.dismiss();
						Toast.makeText(ModifyPasswordActivity.this, "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
					}

					public void onSuccess(ResponseInfo<String> responseInfo) {
						if(dialog.isShowing()) dialog.dismiss();
						try{
							// A missing key or a malformed body throws into the catch below, which
							// prints the error and shows no toast.
							JSONObject jsonObj = new JSONObject(responseInfo.result);
							String status = jsonObj.getString("status");
							String message = jsonObj.getString("Msg");
							if (status.equals("success")) {
								JSONArray data = jsonObj.getJSONArray("data");
								// The first element of data carries the replacement rcode. A reply
								// whose data is a one-element array with an rcode field stores
								// that field as the session rcode.
								BaseApplication.userRcode = data.getJSONObject(0).getString("rcode");
								Toast.makeText(ModifyPasswordActivity.this, message, Toast.LENGTH_SHORT).show();

							}else{
								Toast.makeText(ModifyPasswordActivity.this, message, Toast.LENGTH_SHORT).show();
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	protected void initViews() {
		titleView.setText("修改密码");
		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
	}


	protected  void bindViews(){
		titleView = (TextView)findViewById(R.id.title);
		backButton = (ImageView)findViewById(R.id.back_button);

		oldPassword = (EditText)findViewById(R.id.et_oldpass);
		newPassword = (EditText)findViewById(R.id.et_newpass);
		saveButton = (Button)findViewById(R.id.btn_save);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		// Logged-out users are sent to LoginActivity instead of submitting.
		case R.id.btn_save:
			if(BaseApplication.loggedIn){
				submitPasswordChange();
			}else{
				Intent loginIntent = new Intent(this, LoginActivity.class);
				this.startActivity(loginIntent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifypassword);
		bindViews();
		initViews();
	}


}
