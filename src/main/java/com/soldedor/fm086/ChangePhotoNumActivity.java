/*
 * Changes the account's username to a new phone number after SMS verification. Tapping the
 * get-code text sends the number with an MD5 check value, and on success a 60-second
 * SmsCountdownTimer disables that text and shows the remaining seconds. Save requires a password,
 * a number and a code, checks the password's MD5 against BaseApplication.userRcode locally, then
 * posts the id, rcode, code and number. A success status stores the returned user data and closes
 * the screen. ErrorCode "1" opens a login popup over the layout, and other errors toast the server
 * message.
 */
package com.soldedor.fm086;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.soldedor.fm086.base.BaseActivity;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.utils.Md5;
import com.soldedor.fm086.utils.Timber;
import com.soldedor.fm086.widgets.ToastHelper;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * @Description: 修改手机号
 */
public class ChangePhotoNumActivity extends BaseActivity {

    private EditText passwordEdit;
    private EditText phoneEdit;
    private EditText codeEdit;
    private TextView getCodeView;
    private Button saveButton;
    private LinearLayout rootLayout;

    /**
     * Inner, non-static class, so its callbacks can reach getCodeView. A new instance is created
     * for every successful code request.
     */
    class SmsCountdownTimer extends CountDownTimer {

        public SmsCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            //当倒计时结束时，此方法会被调用
            getCodeView.setText(getResources().getString(R.string.code));
            // Restores the idle size, colour and clickability that onTick changed.
            getCodeView.setTextSize(16);
            getCodeView.setTextColor(Color.parseColor("#3CA0F6"));
            getCodeView.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Clicks are disabled on every tick so no new code can be requested during the
            // countdown.
            getCodeView.setClickable(false);
            // Whole seconds come from integer division: 60000 ms left at the first tick shows 60,
            // and 59400 ms shows 59.
            getCodeView.setText(millisUntilFinished / 1000 + "秒后重试");
            getCodeView.setTextColor(Color.parseColor("#BDBDBD"));
            getCodeView.setTextSize(14);
        }

    }

    /**
     * 验证码
     */
    private void sendVerifyCode() {
        String url = "https://www.portal.example/App/GetVerifyCode2";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("mobile", phoneEdit.getText().toString().trim());
        // vcode is the MD5 of the same trimmed number sent as mobile, with a fixed suffix
        // appended. Both fields are read from phoneEdit together so they match.
        params.addBodyParameter("vcode", Md5.md5(phoneEdit.getText().toString().trim() + "VCODE_SALT_PLACEHOLDER"));
        params.addBodyParameter("domain", "示例站点");

        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    String status = JSON.parseObject(result).getString("status");
                    String msg = JSON.parseObject(result).getString("Msg");
                    if (status.equals("success")) {
                        // 60000 ms in total with a 1000 ms interval gives one tick per second for
                        // a minute.
                        SmsCountdownTimer timer = new SmsCountdownTimer(60000, 1000);
                        timer.start();
                    } else {
                        Toast.makeText(BaseApplication.instance, msg, Toast.LENGTH_LONG).show();

                    }
                } else {
                    // A null body is reported as a server failure, and no countdown starts.
                    Toast.makeText(BaseApplication.instance, getResources().getString(R.string.server_fail), Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(BaseApplication.instance, getResources().getString(R.string.server_fail), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }
        });

    }

    //弹出popupWindow,登陆与注册
    private void showLoginPopup() {
        //加载布局文件
        View v = getLayoutInflater().inflate(R.layout.go_login, null, false);

        // Full-screen popup created focusable. The ColorDrawable(0) background is fully
        // transparent, so the inflated layout shows over the screen.
        final PopupWindow popupWindow = new PopupWindow(v, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        //将弹窗显示在控件的下面
        popupWindow.showAsDropDown(rootLayout);
        popupWindow.setFocusable(false);

        TextView cancel, login;
        cancel = (TextView) v.findViewById(R.id.txtCancel);
        login = (TextView) v.findViewById(R.id.txtLogin);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Login opens LoginsActivity but leaves the popup showing; only cancel dismisses it.
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(LoginsActivity.class);
            }
        });
    }


    /**
     * Sends the number in phoneEdit as the new username together with the typed code. Both are
     * read at send time, not when the code was requested.
     */
    private void changePhone() {
        RequestParams params;
        params = new RequestParams("https://www.portal.example/App/ModifyUserName");
        params.addBodyParameter("compid", "" + BaseApplication.userId);
        params.addBodyParameter("rcode", BaseApplication.userRcode);
        params.addBodyParameter("code", codeEdit.getText().toString().trim());
        params.addBodyParameter("username", phoneEdit.getText().toString().trim());

        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String result) {
                // Unlike the password screen, an empty string is treated like null and reported as
                // a server failure.
                if (!TextUtils.isEmpty(result)) {
                    String status = JSON.parseObject(result).getString("status");
                    String msg = JSON.parseObject(result).getString("Msg");
                    String data = JSON.parseObject(result).getString("data");
                    String errorCode = JSON.parseObject(result).getString("ErrorCode");

                    // Comparing from the literal side gives false rather than a
                    // NullPointerException when status is absent.
                    if ("success".equals(status)) {
                        //修改个人信息
                        BaseApplication.instance.saveUserInfo(data);
                        ToastHelper.showToast(getResources().getString(R.string.Saved_successfully));
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Waits half a second before closing, so the saved toast can
                                    // show first.
                                    Thread.sleep(500);
                                    finish();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();

                    } else {
                        // Only ErrorCode "1" leads to the login popup; any other code shows the
                        // server's Msg text.
                        if (errorCode.equals("1")) {
                            //没有登录，就弹出 popupWindow, 登录与注册
                            showLoginPopup();
                        } else {
                            ToastHelper.showToast(msg);
                        }

                    }
                } else {
                    Toast.makeText(BaseApplication.instance, getResources().getString(R.string.server_fail), Toast.LENGTH_LONG).show();

                }
                // Logged after every outcome, including an empty result.
                Timber.d("@@@@@@@@@@"+result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(BaseApplication.instance, getResources().getString(R.string.server_fail), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }
        });

    }


    @Override
    protected void initViews() {
        super.initViews();
        titleView.setText(R.string.change_phone_num);   //标题
        passwordEdit = (EditText) findViewById(R.id.editLoginPassword);
        phoneEdit = (EditText) findViewById(R.id.editNewPhoneNumber);
        codeEdit = (EditText) findViewById(R.id.editVerificationcode);
        getCodeView = (TextView) findViewById(R.id.txtGetVerificationcCode);
        saveButton = (Button) findViewById(R.id.btnSave);
        rootLayout = (LinearLayout) findViewById(R.id.activity_change_photo_num);

        // Both controls dispatch to onClick by view id.
        getCodeView.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_photo_num);
        BaseApplication.instance.addActivity(this);
        initViews();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Ids other than the two handled here are ignored.
        switch (v.getId()) {
            case R.id.txtGetVerificationcCode:    //获取验证码
                // An empty number shows a prompt instead of sending a request. No format check is
                // done, so any non-empty text is sent.
                if (!TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
                    sendVerifyCode();
                } else {
                    Toast.makeText(BaseApplication.instance, getResources().getString(R.string.the_email), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btnSave:     //保存修改
                // Validation order is password, number, then code; the first empty field gets its
                // toast and nothing is sent.
                if (TextUtils.isEmpty(passwordEdit.getText().toString().trim())) {
                    Toast.makeText(BaseApplication.instance, getResources().getString(R.string.password), Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
                    Toast.makeText(BaseApplication.instance, getResources().getString(R.string.new_email), Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(codeEdit.getText().toString().trim())) {
                    Toast.makeText(BaseApplication.instance, getResources().getString(R.string.verification_code), Toast.LENGTH_LONG).show();
                } else {
                    // As on the password screen, the typed password's MD5 must equal userRcode.
                    // Only a match reaches changePhone.
                    if (Md5.md5(passwordEdit.getText().toString().trim()).equals(BaseApplication.userRcode) ) {
                        changePhone();
                    }else{
                        Toast.makeText(BaseApplication.instance, getResources().getString(R.string.Password_wrong), Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }
}
