/*
 * Lets a signed-in user change their password. The save button runs a local check chain: all three
 * fields must be non-empty, the new password must differ from the old one, the confirmation must
 * match, and the MD5 of the old password must equal BaseApplication.userRcode. Only then does
 * changePassword post the user id, rcode and both trimmed passwords. On a success status the
 * returned data replaces the cached user info and the screen closes about a second later.
 * Otherwise the server's message, or a generic failure text, is toasted.
 */
package com.soldedor.fm086;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.soldedor.fm086.base.BaseActivity;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.utils.Md5;
import com.soldedor.fm086.utils.Timber;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * @Description: 修改密码
 */
public class ChangePasswordActivity extends BaseActivity {

    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    private Button saveButton;

    /**
     * Reads the trimmed field values again at send time, so the request carries what the fields
     * hold now.
     */
    private void changePassword() {
        RequestParams params;
        params = new RequestParams("https://www.portal.example/App/ModifyPw");
        params.addBodyParameter("compid", "" + BaseApplication.userId);
        params.addBodyParameter("rcode", BaseApplication.userRcode);
        params.addBodyParameter("oldpw", oldPasswordEdit.getText().toString().trim());
        params.addBodyParameter("newpw", newPasswordEdit.getText().toString().trim());

        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    // fastjson keys are case-sensitive, so "Msg" must match the response exactly.
                    // The object is parsed once per field.
                    String status = JSON.parseObject(result).getString("status");
                    String msg = JSON.parseObject(result).getString("Msg");
                    String data = JSON.parseObject(result).getString("data");
                    if (status.equals("success")) {
                        //修改个人信息
                        BaseApplication.instance.saveUserInfo(data);
                        Toast.makeText(BaseApplication.instance, msg, Toast.LENGTH_LONG).show();
                        // Closing is delayed by one second on a separate thread so the toast has
                        // time to show first.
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
                        Toast.makeText(BaseApplication.instance, msg, Toast.LENGTH_LONG).show();
                    }
                    // Logs the raw response for both status outcomes, but not when result is null.
                    Timber.d("@@@@@@@@@"+result);
                } else {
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

    @Override
    protected void initViews() {
        super.initViews();
        titleView.setText(R.string.change_password);
        oldPasswordEdit = (EditText) findViewById(R.id.editPassword);   //旧密码
        newPasswordEdit = (EditText) findViewById(R.id.editNewPassword);    //新密码
        confirmPasswordEdit = (EditText) findViewById(R.id.editNewPasswordQueRen);
        saveButton = (Button) findViewById(R.id.btnSave);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks run in order and stop at the first failure, so only one toast appears
                // per tap. Trimmed text is compared throughout, so leading and trailing spaces
                // never count.
                if (TextUtils.isEmpty(oldPasswordEdit.getText().toString().trim())) {
                    Toast.makeText(BaseApplication.instance, getResources().getString(R.string.password), Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(newPasswordEdit.getText().toString().trim())) {
                    Toast.makeText(BaseApplication.instance, getResources().getString(R.string.new_password), Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(confirmPasswordEdit.getText().toString().trim())) {
                    Toast.makeText(BaseApplication.instance, getResources().getString(R.string.password_again), Toast.LENGTH_LONG).show();
                } else if (oldPasswordEdit.getText().toString().trim().equals(newPasswordEdit.getText().toString().trim())) {
                    Toast.makeText(BaseApplication.instance, getResources().getString(R.string.password_error), Toast.LENGTH_LONG).show();
                } else if (confirmPasswordEdit.getText().toString().trim().equals(newPasswordEdit.getText().toString().trim())) {
                    // The old password is verified locally by hashing the typed text and comparing
                    // it with userRcode. A mismatch never reaches the server.
                    if (BaseApplication.userRcode.equals(Md5.md5(oldPasswordEdit.getText().toString().trim()))) {
                        changePassword();
                    } else {
                        Toast.makeText(BaseApplication.instance, getResources().getString(R.string.password_is_wrong), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(BaseApplication.instance, getResources().getString(R.string.password_not_match), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        BaseApplication.instance.addActivity(this);
        initViews();
    }

    /**
     * Only forwards to the base class, because the save button has its own listener.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

    }
}
