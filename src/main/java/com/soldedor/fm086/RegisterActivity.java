/*
 * Runs the registration screen: the user enters a phone number, asks for a verification code, then
 * submits the code and a password. onClick checks the fields and then calls requestVerifyCode or
 * submitRegister, or shows one short toast. Both requests are POSTs through xUtils x.http(), and
 * their JSON replies are read for status, Msg and ErrorCode. ErrorCode "1" opens a popup that
 * offers login. A sent code starts a 60-second countdown on the get-code label, and a successful
 * registration saves the returned user data and closes the screen. onCreate must call
 * setContentView before initView, because every field is bound with findViewById.
 */
package com.soldedor.fm086;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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

/**
 * 注册界面
 */
public class RegisterActivity extends BaseActivity {

    /**
     * Read trimmed by validation and by both requests, so the code request and registration always
     * send the same number.
     */
    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText passwordEdit;
    /**
     * Tapping this label asks for a code; CodeCountDownTimer disables it and rewrites its text
     * while the countdown runs.
     */
    private TextView getCodeText;
    private CheckBox showPasswordBox;
    private Button registerButton;
    /**
     * Anchor for the go-to-login popup, which is dropped just below the title bar.
     */
    private LinearLayout titleLayout;

    /**
     * onClick calls this only after TelNumMatch accepts the trimmed phone. Alongside the phone it
     * sends "vcode", an MD5 of the same trimmed phone joined to a fixed suffix.
     */
    private void requestVerifyCode() {
        RequestParams req = new RequestParams("https://www.materials-app.example/App/GetVerifyCode2");
        req.addBodyParameter("mobile", phoneEdit.getText().toString().trim());
        req.addBodyParameter("vcode", Md5.md5(phoneEdit.getText().toString().trim() + "VCODE_SALT_PLACEHOLDER"));
        req.addBodyParameter("domain", "耐材杂志");
        x.http().request(HttpMethod.POST, req, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    // The body is parsed again for each key that is read.
                    String status = JSON.parseObject(result).getString("status");
                    String msg = JSON.parseObject(result).getString("Msg");
                    String errorCode = JSON.parseObject(result).getString("ErrorCode");
                    if ("success".equals(status)) {
                        // Total 60000 ms with 1000 ms ticks; a new, unstored timer starts on each
                        // success, but the label stays unclickable until onFinish.
                        new CodeCountDownTimer(60000, 1000).start();
                    } else {
                        // ErrorCode "1" gets the login popup instead of the server's Msg; every
                        // other failure toasts Msg.
                        if ("1".equals(errorCode)) {
                            showGoLoginPopup();
                        } else {
                            ToastHelper.showToast(msg);
                        }
                    }
                } else {
                    // A null body gets the same server_fail toast as a network error.
                    Toast.makeText(BaseApplication.instance, getResources().getString(R.string.server_fail), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(BaseApplication.instance, getResources().getString(R.string.server_fail), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Inflates go_login as a full-screen popup. Cancel dismisses it; login opens LoginsActivity
     * without dismissing the popup or finishing this screen.
     */
    private void showGoLoginPopup() {
        View view = getLayoutInflater().inflate(R.layout.go_login, null, false);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // ColorDrawable(0) is fully transparent, so the popup layout draws its own backdrop.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.showAsDropDown(titleLayout);
        popupWindow.setFocusable(false);
        TextView txtCancel, txtLogin;
        txtCancel = (TextView) view.findViewById(R.id.txtCancel);
        txtLogin = (TextView) view.findViewById(R.id.txtLogin);
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        txtLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(LoginsActivity.class);
            }
        });
    }

    /**
     * Called only when phone, code and password are all non-empty. It sends them trimmed, along
     * with empty name and mail, a fixed src of "2", the domain and the app version.
     */
    private void submitRegister() {
        RequestParams req = new RequestParams("https://www.materials-app.example/App/register");
        req.addBodyParameter("name", "");
        req.addBodyParameter("mobile", phoneEdit.getText().toString().trim());
        req.addBodyParameter("mail", "");
        req.addBodyParameter("code", codeEdit.getText().toString().trim());
        req.addBodyParameter("pwd", passwordEdit.getText().toString().trim());
        req.addBodyParameter("src", "2");
        req.addBodyParameter("domain", "耐材杂志");
        req.addBodyParameter("version", BaseApplication.appVersion);
        x.http().request(HttpMethod.POST, req, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String result) {
                // An empty body is treated like a null one and shows server_fail.
                if (!TextUtils.isEmpty(result)) {
                    String status = JSON.parseObject(result).getString("status");
                    String msg = JSON.parseObject(result).getString("Msg");
                    String data = JSON.parseObject(result).getString("data");
                    String errorCode = JSON.parseObject(result).getString("ErrorCode");
                    if ("success".equals(status)) {
                        // Saves the returned data string before the success toast, so the user
                        // info is stored even if the screen is closed.
                        BaseApplication.instance.saveUserInfo(data);
                        ToastHelper.showToast(getResources().getString(R.string.Registration));
                        // Closing is delayed 500 ms on a separate thread after the success toast;
                        // if the sleep is interrupted, finish is skipped and the screen stays
                        // open.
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
                    } else if ("1".equals(errorCode)) {
                        showGoLoginPopup();
                    } else {
                        ToastHelper.showToast(msg);
                    }
                } else {
                    ToastHelper.showToast(getResources().getString(R.string.server_fail));
                }
                // Logs the raw body for every outcome, including null.
                Timber.d("@@@@@@@@@@" + result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastHelper.showToast(getResources().getString(R.string.server_fail));
                Timber.d("@@@@@@@@@@" + ex);
            }

        });
    }

    @Override
    protected void initView() {
        super.initView();
        titleText.setText(R.string.register_title);
        phoneEdit = (EditText) findViewById(R.id.editPhoneNumber);
        codeEdit = (EditText) findViewById(R.id.editVerificationcode);
        passwordEdit = (EditText) findViewById(R.id.editPassword);
        getCodeText = (TextView) findViewById(R.id.txtGetVerificationcCode);
        showPasswordBox = (CheckBox) findViewById(R.id.chBoxShowPassword);
        registerButton = (Button) findViewById(R.id.btnRegister);
        titleLayout = (LinearLayout) findViewById(R.id.linearLayoutTitle);
        codeEdit.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        getCodeText.setOnClickListener(this);
        showPasswordBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Switching the transformation method moves the cursor, so it is put back at the
                // end of the password.
                passwordEdit.setSelection(passwordEdit.getText().toString().length());
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        String toastContent = "";
        switch (v.getId()) {
            case R.id.btnRegister:
                // Checks run in the order phone, code, password, and only the first gap is
                // reported. For example, with the phone filled and the code empty, the
                // verification_code toast shows even if the password is also empty.
                if (!TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
                    if (TextUtils.isEmpty(codeEdit.getText().toString().trim())) {
                        toastContent = getResources().getString(R.string.verification_code);
                    } else if (TextUtils.isEmpty(passwordEdit.getText().toString().trim())) {
                        toastContent = getResources().getString(R.string.your_password);
                    } else {
                        submitRegister();
                        return;
                    }
                } else {
                    toastContent = getResources().getString(R.string.the_email);
                }
                break;
            case R.id.txtGetVerificationcCode:
                if (!TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
                    // An empty phone and an invalid phone get different messages; a request goes
                    // out only for a valid one.
                    boolean flag = TelNumMatch.isValidPhoneNumber(phoneEdit.getText().toString().trim());
                    if (flag) {
                        requestVerifyCode();
                        return;
                    } else {
                        toastContent = getResources().getString(R.string.correct_email);
                    }
                } else {
                    toastContent = getResources().getString(R.string.the_email);
                }
                break;
            default:
                return;
        }
        Toast.makeText(this, toastContent, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_register);
        BaseApplication.instance.addActivity(this);
        initView();
    }

    /**
     * Inner class, so it can reach getCodeText directly.
     */
    class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Restores the label, the 16-size text and the blue color, and makes the label clickable
         * again.
         */
        @Override
        public void onFinish() {
            getCodeText.setText(R.string.code);
            getCodeText.setTextSize(16);
            getCodeText.setTextColor(Color.parseColor("#3CA0F6"));
            getCodeText.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division shows whole seconds left: 42700 ms shows "42秒后重试". Clickability is
            // cleared again on every tick.
            getCodeText.setClickable(false);
            getCodeText.setText(millisUntilFinished / 1000 + "秒后重试");
            getCodeText.setTextColor(Color.parseColor("#BDBDBD"));
            getCodeText.setTextSize(14);
        }
    }
}
