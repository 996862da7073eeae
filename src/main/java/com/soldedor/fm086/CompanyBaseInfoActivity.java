/*
 * Shows and edits the logged-in user's profile, filling its fields from static values held in
 * BaseApplication. Saving posts the name, mail and weixin fields to the Modify endpoint. On
 * success it copies the returned values back into BaseApplication and stores the source text
 * locally in preferences. Tapping the head image opens SelectPicActivity for a result.
 * onActivityResult then compresses the chosen picture and uploads it, refreshing the shown avatar.
 * Logout clears the static login state and closes the screen after a confirmation dialog.
 */
package com.soldedor.fm086;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldedor.fm086.base.BaseActivity;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.utils.BitmapUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.BitmapUtils;

public class CompanyBaseInfoActivity extends BaseActivity implements OnClickListener {
	private TextView titleView;
	private ImageView backButton;
	private EditText nameEdit;
	private EditText telEdit;
	private EditText emailEdit;
	private ImageView headImage;
	private Button saveButton;
	private RelativeLayout headImageLayout;
	private RelativeLayout unitNameLayout;
	private Context context;
	private Button logoutButton;
	private BitmapUtils imageLoader;
	private EditText sourceEdit;
	private EditText weixinEdit;
	/**
	 * The "laiyuan" preferences hold only the key "CTLY", the source text. It is stored on the
	 * device and never sent in any request here.
	 */
	SharedPreferences preferences;
	SharedPreferences.Editor editor;

	
	/**
	 * Sends the file as the "filename" body part. On success it appends "?t=" plus the returned
	 * timeStampLogo to the logo URL. This gives each upload a distinct URL, so the loader fetches
	 * the new picture instead of showing the one it holds for the old URL.
	 */
	private void uploadAvatar(File file) {
		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("修改中...");
		dialog.setCancelable(true);
		dialog.show();
		HttpUtils request = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("compid", BaseApplication.userId + "");
		params.addBodyParameter("rcode", BaseApplication.userRcode);
		params.addBodyParameter("filename", file);
		request.send(HttpRequest.HttpMethod.POST, "https://www.wordbook.example/App/AvatarUpload", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				System.out.println("asdfasd");

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					if (object.getString("status").equals("success")) {
						JSONObject data = object.getJSONArray("data").getJSONObject(0);
						String timeStamp = data.getString("timeStampLogo");
						System.out.println("@@@@@@@@@@@@@@@@+修改加t");
						BaseApplication.userLogo = data.getString("logo")+"?t="+timeStamp;
						BaseApplication.logoTimeStamp=timeStamp;
						imageLoader.display(headImage,
								BaseApplication.userLogo);
					}
					// Msg is shown whether or not the status was success. A missing key or bad
					// JSON is caught below, so no message appears in that case.
					String msg = object.getString("Msg");
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					System.out.println(msg);					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Purely local: it clears the static flags and the stored login through clearLogin without
	 * contacting the server.
	 */
	private void logout() {
		BaseApplication.loggedIn = false;
		BaseApplication.userLogo="";
		BaseApplication.instance.clearLogin();
		finish();
	}
	
	/**
	 * The name field's text is sent as both "name" and "companyName". The phone field is shown but
	 * not sent.
	 */
	private void saveInfo() {
		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("请稍候...");
		dialog.show();
		final String unit =nameEdit.getText().toString().trim();
		final String mail = emailEdit.getText().toString().trim();
		RequestParams params = new RequestParams();
		params.addBodyParameter("compid", BaseApplication.userId + "");
		params.addBodyParameter("rcode", BaseApplication.userRcode);
		params.addBodyParameter("name", unit);
		params.addBodyParameter("mail", mail);
		params.addBodyParameter("companyName", unit);
		params.addBodyParameter("weixin", weixinEdit.getText().toString().trim());
		HttpUtils request = new HttpUtils();
		request.send(HttpRequest.HttpMethod.POST, "https://www.wordbook.example/App/Modify",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						Toast.makeText(context, "网络异常，请稍后再试",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						try {
							JSONObject object = new JSONObject(responseInfo.result);
							String status = object.getString("status");
							String msg = object.getString("Msg");
							
							if (status.equals("success")) {
								 JSONArray dataArray = object.getJSONArray("data");
								 JSONObject dataObj = dataArray.getJSONObject(0);
								BaseApplication.userName = dataObj
										.getString("name");
								BaseApplication.userMail = dataObj
										.getString("mail");
								BaseApplication.companyName =dataObj.getString("companyName");
								BaseApplication.userWeixin=dataObj.getString("weixin");
								// The source text is written only after the server reports
								// success, so a failed save keeps the previously stored value.
								editor.putString("CTLY", sourceEdit.getText().toString().trim());
								editor.commit();
							}
							Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
							// The toast is shown before finishing, so the server message still
							// appears. The screen closes only on success, letting the user retry
							// otherwise.
							if (status.equals("success")) {
								finish();
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.btn_save:
			saveInfo();
			break;
		// Request code 1 is the value onActivityResult checks for the picked picture.
		case R.id.ll_HeadImage:
			Intent intent = new Intent();
			intent.setClass(this, SelectPicActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.btn_logout:
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("提示");
			builder.setMessage("确定要退出登录吗？");
			builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					logout();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					
				}
			});
			AlertDialog dialog = builder.create();
			// With no break here, control falls into default, which only breaks.
			dialog.show();
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_base_info);
		// Must be set before initViews and initData. It also serves as the owner of every dialog
		// and toast in the request callbacks.
		context = this;
		imageLoader = new BitmapUtils(
				this);
		// initViews must come first because initData uses the view fields it assigns.
		initViews();
		initData();
	}

	@Override
	protected void initData() {
		titleView.setText("基本资料");
		backButton.setOnClickListener(CompanyBaseInfoActivity.this);
		telEdit.setText(BaseApplication.userMobile);
		emailEdit.setText(BaseApplication.userMail);
		nameEdit.setText(BaseApplication.companyName);
		saveButton.setOnClickListener(CompanyBaseInfoActivity.this);
		logoutButton.setOnClickListener(CompanyBaseInfoActivity.this);
		headImageLayout.setOnClickListener(this);
		// After an upload userLogo carries the "?t=" suffix, so reopening the screen loads the
		// newest picture.
		imageLoader.display(headImage, BaseApplication.userLogo);
	}

	protected void initViews() {
		titleView = (TextView)findViewById(R.id.title);
		backButton = (ImageView)findViewById(R.id.back_button);
		nameEdit = (EditText)findViewById(R.id.et_name);
		telEdit = (EditText)findViewById(R.id.et_tel);
		emailEdit = (EditText)findViewById(R.id.et_email);
		headImage = (ImageView)findViewById(R.id.im_headImage);
		saveButton = (Button)findViewById(R.id.btn_save);
		headImageLayout = (RelativeLayout)findViewById(R.id.ll_HeadImage);
		unitNameLayout =(RelativeLayout)findViewById(R.id.ll_UnitName);
		logoutButton = (Button)findViewById(R.id.btn_logout);
		sourceEdit = (EditText)findViewById(R.id.et_citiaolaiyuan);
		weixinEdit = (EditText)findViewById(R.id.et_weixinhao);
		preferences = getSharedPreferences("laiyuan", Activity.MODE_PRIVATE);
		// One editor is created here and reused by saveInfo for every commit.
		editor = preferences.edit();

		
		// The source field is filled in this order: the stored CTLY value if it is non-empty,
		// otherwise userName when logged in, otherwise the field keeps whatever the layout gives
		// it.
		final String ctly = preferences.getString("CTLY", "");
		if(!TextUtils.isEmpty(ctly)){
			sourceEdit.setText(ctly);
		}else{
			if (BaseApplication.loggedIn) {
				sourceEdit.setText(BaseApplication.userName);
			}
		}

		weixinEdit.setText(BaseApplication.userWeixin);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or any other request code leaves the avatar untouched. The "photo_path"
		// extra is compressed into a file under the name "image1" before uploading.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			String picPath = data.getStringExtra("photo_path");
			uploadAvatar(BitmapUtil.getCompressedBitmapFile(context, picPath, "image1"));
		}
	}
}
