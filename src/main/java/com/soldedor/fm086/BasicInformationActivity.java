/*
 * Presents an account settings menu whose rows open the details, password and phone screens, and
 * offers two ways to end the session. onCreate sets the layout, registers the activity with
 * BaseApplication and calls initViews, which routes every row and the save button to this
 * activity's onClick. onClick picks a target class and falls through to openActivity, or returns
 * early for the two dialog cases. The logout row posts the user id to the server and clears the
 * stored login state only when the reply has a success status. The save button clears login state
 * locally without any request.
 */
package com.soldedor.fm086;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.lidroid.xutils.HttpUtils;

import com.alibaba.fastjson.JSON;
import com.soldedor.fm086.base.BaseActivity;
import com.soldedor.fm086.base.BaseApplication;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * @Description: 基本信息修改
 */
public class BasicInformationActivity extends BaseActivity {

    private RelativeLayout basicInfoLayout;
    private RelativeLayout changePasswordLayout;
    private RelativeLayout changePhoneLayout;
    private Button saveButton;
    private RelativeLayout logoutLayout;
    /**
     * Posts BaseApplication.userId to the logout endpoint. The failure callback is empty, so on a
     * network error nothing changes on screen and the login state stays as it was.
     */
    private void logout() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("i_ui_identifier",  BaseApplication.userId+"");
        new HttpUtils().send(HttpRequest.HttpMethod.POST, "https://api.portal.example/CompanyApp/loginOut", params, new RequestCallBack<Object>() {
            @Override
            public void onFailure(HttpException error, String msg) {
            }
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                // A null result is ignored entirely, so the activity stays open.
                if (responseInfo.result != null) {
                    System.out.println("@@@@@@@@@@@@@@@@+" + responseInfo.result);
                    String status = JSON.parseObject(String.valueOf(responseInfo.result)).getString("status");
                    String msg = JSON.parseObject(String.valueOf(responseInfo.result)).getString("Msg");
                    if (status.equals("success")) {
                        // Clears the in-memory login first, then the persisted copies: the "pass"
                        // entry and the autoLogin flag in the "login" preferences, and the
                        // PassWord entry behind namePwEditor. This keeps the next launch from
                        // signing in automatically.
                        BaseApplication.instance.clearLogin();
                        getSharedPreferences("login", MODE_PRIVATE).edit().remove("pass").putBoolean("autoLogin", false).commit();
                        BaseApplication.namePwEditor.remove("PassWord").commit();
                        finish();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(1000);
                                    finish();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    } else {
                        // Any status other than success still closes the screen, but the stored
                        // login is kept.
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Builds a confirmation dialog for account logout. Only the positive button calls logout; the
     * negative button just dismisses the dialog.
     */
    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("注销账户");
        builder.setMessage("您确定要注销账号吗");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logout();
            }
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    @Override
    protected void initViews() {
        // super.initViews() runs before titleView, a BaseActivity field, is used.
        super.initViews();
        titleView.setText(R.string.baseinfo);    //标题
        basicInfoLayout = (RelativeLayout) findViewById(R.id.relativeLayoutBasicInfo);
        changePasswordLayout = (RelativeLayout) findViewById(R.id.relativeLayoutChangePassword);
        changePhoneLayout = (RelativeLayout) findViewById(R.id.relativeLayoutChangePhone);
        logoutLayout=(RelativeLayout)findViewById(R.id.relativeLayoutZhuXiao);
        // Every clickable row and the save button share this activity as listener, and onClick
        // dispatches on the view id.
        logoutLayout.setOnClickListener(this);
        saveButton = (Button) findViewById(R.id.btnInforSave);
        changePasswordLayout.setOnClickListener(this);
        basicInfoLayout.setOnClickListener(this);
        changePhoneLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before initViews, because initViews looks up its views in this
        // layout.
        setContentView(R.layout.activity_basic_information);
        BaseApplication.instance.addActivity(this);
        initViews();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // clazz stays null in the branches that return. Only the three navigation rows reach
        // openActivity.
        Class clazz = null;
        switch (v.getId()) {
            case R.id.relativeLayoutBasicInfo:
                // A userType of 1 opens the person-details screen; any other value opens the
                // company-details screen.
                if (BaseApplication.userType == 1) {
                    clazz = BasicInfoPersonActivity.class;
                } else {
                    clazz = BasicInfoComActivity.class;
                }
                break;
            case R.id.relativeLayoutChangePassword:
                clazz = ChangePasswordActivity.class;
                break;
            case R.id.relativeLayoutChangePhone:
                clazz = ChangePhotoNumActivity.class;
                break;

            case R.id.relativeLayoutZhuXiao:
                showLogoutDialog();
                return;
            // Despite its id, this button confirms a local sign-out. Confirm clears login state
            // and closes without contacting the server, and cancel does nothing.
            case R.id.btnInforSave:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.Notice));
                builder.setMessage(getResources().getString(R.string.sign_out));
                builder.setPositiveButton(getResources().getString(R.string.Confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //注销...
                        BaseApplication.instance.clearLogin();
                        finish();
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel), null);
                AlertDialog ad = builder.create();
                ad.show();
                return;
            default:
                return;
        }
        openActivity(clazz);
    }
}
