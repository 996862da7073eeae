/*
 * Edits the personal profile and avatar. initViews prefills the fields from BaseApplication and
 * shows the current avatar. Tapping the avatar opens SelectPicActivity with request code 1; the
 * returned photo is compressed into a file and uploaded at once. The save button posts the text
 * fields in a separate request. Both requests send compid and rcode, and on success they store the
 * returned user data through BaseApplication.
 */
package com.soldedor.fm086;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.soldedor.fm086.base.BaseActivity;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.utils.BitmapUtil;
import com.soldedor.fm086.utils.Timber;
import com.soldedor.fm086.widgets.CircleImageView;
import com.soldedor.fm086.widgets.ToastHelper;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.x;
import org.xutils.http.HttpMethod;

public class BasicInfoPersonActivity extends BaseActivity {
	// 头像区域
	private CircleImageView avatarView;

	private TextView usernameView;

	private EditText mailEdit;
	private EditText weixinEdit;
	private EditText companyEdit;
	private EditText nameEdit;
	/**
	 * Public static flag set to true when the avatar picker is launched. This class never sets it
	 * back to false.
	 */
	public static boolean pickingAvatar = false;
	private Button saveButton;


	/**
	 * Sends the file in the filename field, with isLogoOrQRCode set to true. Errors, cancels and
	 * any non-success status pass without a message. Only a null reply shows the server-failure
	 * toast.
	 */
	private void uploadAvatar(File avatarFile) {
		org.xutils.http.RequestParams uploadParams = new org.xutils.http.RequestParams(
                "https://www.portal.example/App/AvatarUpload");

        uploadParams.addBodyParameter("compid", BaseApplication.userId+"");
        uploadParams.addBodyParameter("rcode", BaseApplication.userRcode);
        uploadParams.addBodyParameter("isLogoOrQRCode", "true");
		uploadParams.addBodyParameter("filename", avatarFile);
		x.http().request(HttpMethod.POST,
				uploadParams, new org.xutils.common.Callback.CommonCallback<String>() {
					@Override
					public void onFinished() {
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
					}

					@Override
					public void onCancelled(Callback.CancelledException cex) {

					}

					@Override
					public void onSuccess(String result) {
						if (result != null) {
							String data =  com.alibaba.fastjson.JSON.parseObject(result).getString("data");
							String status = com.alibaba.fastjson.JSON.parseObject(result).getString("status");

							if(status.equals("success")){
								BaseApplication.instance.saveUserInfo(data);

                                Toast.makeText(BaseApplication.instance,getResources().getString(R.string.Saved_successfully),Toast.LENGTH_LONG).show();
								// Reads userLogo only after saveUserInfo has stored the reply,
								// then rebinds the avatar view to it when it is non-empty.
								if(!TextUtils.isEmpty(BaseApplication.userLogo)){
									x.image().bind(avatarView,
											BaseApplication.userLogo);
								}

							}
						} else {

							Toast.makeText(BaseApplication.instance,getResources().getString(R.string.server_fail),Toast.LENGTH_LONG).show();
						}
					}
				});
	}

    /**
     * Posts name, mail, weixin and companyName. Status "success" stores the returned data, shows a
     * toast and closes the screen; any other status shows the server's Msg.
     */
    private void saveProfile(){
        org.xutils.http.RequestParams params = new org.xutils.http.RequestParams(
                "https://www.portal.example/App/Modify");

        params.addBodyParameter("compid", BaseApplication.userId+"");
        params.addBodyParameter("rcode", BaseApplication.userRcode);
        params.addBodyParameter("name", nameEdit.getText().toString().trim());
        params.addBodyParameter("mail", mailEdit.getText().toString().trim());
        params.addBodyParameter("weixin", weixinEdit.getText().toString().trim());
        params.addBodyParameter("companyName", companyEdit.getText().toString().trim());

        x.http().request(HttpMethod.POST, params,
                new org.xutils.common.Callback.CommonCallback<String>() {

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ToastHelper.showToast(getResources().getString(R.string.server_fail));
                    }

                    @Override
                    public void onSuccess(String result) {
                        if (result != null)
                        {
                            String status = com.alibaba.fastjson.JSON.parseObject(result).getString(
                                    "status");
                            String data = com.alibaba.fastjson.JSON.parseObject(result).getString(
                                    "data");
                            String msg = com.alibaba.fastjson.JSON.parseObject(result).getString(
                                    "Msg");

                            if (status.equals("success")) {
                                BaseApplication.instance.saveUserInfo(data);
								ToastHelper.showToast(getResources().getString(R.string.Saved_successfully));
                                finish();
                            }
                            else
                            {
                                ToastHelper.showToast(msg);
                            }
                        } else {
                            ToastHelper.showToast(getResources().getString(R.string.server_fail));

                        }

                        Timber.d("@@@@@@@@@"+result);
                    }

                    @Override
                    public void onFinished() {

                    }

                });
    }

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		case R.id.imgHead:
			// Request code 1 is the value onActivityResult matches for the picked photo.
			pickingAvatar = true;
			Intent intent = new Intent();
			intent.setClass(BasicInfoPersonActivity.this, SelectPicActivity.class);
			startActivityForResult(intent, 1);
			break;

		case R.id.btnPersonSave:
			saveProfile();



			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

		case 1:
			// Only an OK result is handled. The photo_path extra is compressed into a file named
			// from "image1" and then uploaded.
			if (resultCode == RESULT_OK) {
					File headFile = BitmapUtil.getCompressedBitmapFile(this, data.getStringExtra("photo_path"), "image1");
					uploadAvatar(headFile);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_basic_info_person);

		BaseApplication.instance.addActivity(this);

		initViews();

		
	}

	@Override
	protected void initViews() {
		super.initViews();
		titleView.setText(R.string.basic_info);
		avatarView = (CircleImageView) findViewById(R.id.imgHead);
		usernameView = (TextView) findViewById(R.id.txtUserNr);
		mailEdit = (EditText) findViewById(R.id.editMail);
		weixinEdit = (EditText) findViewById(R.id.editWeiXin);
		companyEdit = (EditText) findViewById(R.id.editCom);
		nameEdit = (EditText) findViewById(R.id.editName);
		saveButton = (Button) findViewById(R.id.btnPersonSave);
		saveButton.setOnClickListener(this);
		avatarView.setOnClickListener(this);
		companyEdit.setText(BaseApplication.companyName);
		mailEdit.setText(BaseApplication.userMail);
		weixinEdit.setText(BaseApplication.userWeixin);
		usernameView.setText(BaseApplication.userMobile);
		nameEdit.setText(BaseApplication.userName);
		// 设置用户头像
		if (!"".equals(BaseApplication.userLogo)) {
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(BaseApplication.userLogo, avatarView);
		} else {
			avatarView.setImageResource(R.drawable.icon_username);
		}
	}
}
