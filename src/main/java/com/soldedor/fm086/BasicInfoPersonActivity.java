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

import org.xutils.common.Callback$CancelledException;
import org.xutils.f;
import org.xutils.http.HttpMethod;

public class BasicInfoPersonActivity extends BaseActivity {
	// 头像区域
	private CircleImageView avatarView;

	private TextView usernameView;

	private EditText mailEdit;
	private EditText weixinEdit;
	private EditText companyEdit;
	private EditText nameEdit;
	public static boolean pickingAvatar = false;
	private Button saveButton;


	private void uploadAvatar(File fileP) {
		org.xutils.http.e uploadParams = new org.xutils.http.e(
                "http://www.portal.example/App/AvatarUpload");

        uploadParams.a("compid", BaseApplication.userId+"");
        uploadParams.a("rcode", BaseApplication.userRcode);
        uploadParams.a("isLogoOrQRCode", "true");
		uploadParams.a("filename", fileP);
		f.b().a(HttpMethod.POST,
				uploadParams, new org.xutils.common.c<String>() {
					@Override
					public void a() {
					}

					@Override
					public void a(Throwable ex, boolean isOnCallback) {
					}

					@Override
					public void a(Callback$CancelledException cex) {

					}

					@Override
					public void c(String result) {
						if (result != null) {
							String data =  com.alibaba.fastjson.a_2.parseObject(result).getString("data");
							String status = com.alibaba.fastjson.a_2.parseObject(result).getString("status");
							com.alibaba.fastjson.a_2.parseObject(result).getString("Msg");

							if(status.equals("success")){
								BaseApplication.instance.saveUserInfo(data);

                                Toast.makeText(BaseApplication.instance,getResources().getString(R.string.Saved_successfully),Toast.LENGTH_LONG).show();
								if(!TextUtils.isEmpty(BaseApplication.userLogo)){
									f.c().a(avatarView,
											BaseApplication.userLogo);
								}

							}
						} else {

							Toast.makeText(BaseApplication.instance,getResources().getString(R.string.server_fail),Toast.LENGTH_LONG).show();
						}
					}
				});
	}

    private void saveProfile(){
        org.xutils.http.e params = new org.xutils.http.e(
                "http://www.portal.example/App/Modify");

        params.a("compid", BaseApplication.userId+"");
        params.a("rcode", BaseApplication.userRcode);
        params.a("name", nameEdit.getText().toString().trim());
        params.a("mail", mailEdit.getText().toString().trim());
        params.a("weixin", weixinEdit.getText().toString().trim());
        params.a("companyName", companyEdit.getText().toString().trim());

        f.b().a(HttpMethod.POST, params,
                new org.xutils.common.c<String>() {

                    @Override
                    public void a(Callback$CancelledException cex) {

                    }

                    @Override
                    public void a(Throwable ex, boolean isOnCallback) {
                        ToastHelper.showToast(getResources().getString(R.string.server_fail));
                    }

                    @Override
                    public void c(String result) {
                        if (result != null)
                        {
                            String status = com.alibaba.fastjson.a_2.parseObject(result).getString(
                                    "status");
                            String data = com.alibaba.fastjson.a_2.parseObject(result).getString(
                                    "data");
                            String msg = com.alibaba.fastjson.a_2.parseObject(result).getString(
                                    "Msg");
                            com.alibaba.fastjson.a_2.parseObject(result).getString(
                                    "IntegralMsg");
                            com.alibaba.fastjson.a_2.parseObject(result).getString(
                                    "totalCount");
                            com.alibaba.fastjson.a_2.parseObject(result).getString(
                                    "ErrorCode");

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
                    public void a() {

                    }

                });
    }

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		case R.id.imgHead:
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
			if (resultCode == -1) {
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
			b.d.a.b.d.b().a(BaseApplication.userLogo, avatarView);
		} else {
			avatarView.setImageResource(R.drawable.icon_username);
		}
	}
}
