/*
 * Splash screen that starts a background auto-login from saved credentials, then after two seconds
 * opens either the guide or the home screen. The login request is asynchronous and is not waited
 * for, so navigation can happen before or after it finishes. A successful login fills the static
 * user fields on BaseApplication. The navigated flag ensures that at most one next screen is
 * started.
 */
package com.soldedor.fm086;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.utils.Md5;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class WelecomeActivity extends Activity {

    /**
     * This is an instance field, so it is false again in every new instance of this activity.
     */
    boolean autoLoginAttempted = false;
    /**
     * Set by open so that any later handler message does nothing.
     */
    boolean navigated=false;

    // 1000 opens the home screen, 1001 opens the guide
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    openHome();
                    break;
                case 1001:
                    openGuide();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        if (!autoLoginAttempted) {
            autoLoginAttempted = true;
            autoLogin();
        }
        // GuidePagerAdapter marks the first run done
        boolean isFirstIn = getSharedPreferences("first_pref", MODE_PRIVATE).getBoolean("isFirstIn", true);
        // If the key is missing, the default of true means first run. First run sends 1001 and
        // opens the guide, otherwise 1000 opens home, both after a 2000 ms delay.
        handler.sendEmptyMessageDelayed(isFirstIn ? 1001 : 1000, 2000);
    }

    private void openHome() {
        open(HomeActivity.class);
    }

    private void openGuide() {
        open(GuideActivity.class);
    }

    private void open(Class<?> cls) {
        // Whichever call arrives first wins, and later calls return here without starting
        // anything.
        if (navigated) {
            return;
        }
        navigated = true;
        startActivity(new Intent(this, cls));
        // Finishing removes the splash screen from the back stack, so Back does not return to it.
        finish();
    }

    private void autoLogin() {

        SharedPreferences prefs =
                getSharedPreferences("login", MODE_PRIVATE);
        // Skipped when a login already happened in this process.
        if (!BaseApplication.loggedIn) {
            // Auto-login runs only when the flag is stored as true; a missing flag defaults to
            // false. Missing credentials default to empty strings.
            boolean autoLogin = prefs.getBoolean("autoLogin", false);
            if (autoLogin) {
                String username = prefs.getString("name", "");
                String password = prefs.getString("pass", "");
                login(username, password);
            }
        }

    }

    private void login(String username, String password) {
        // The stored password is hashed with Md5.md5 here, and only the hash is sent.
        String pass = Md5.md5(password);
        RequestParams requestParams = new RequestParams();

        requestParams.addBodyParameter("username", username);

        requestParams.addBodyParameter("password", pass);

        HttpUtils httpRequester = new HttpUtils();
        httpRequester.send(HttpRequest.HttpMethod.POST,
                "https://www.appserver.example/App/login",
                requestParams,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Transport or HTTP errors only show a short toast; no retry is made.
                        Toast.makeText(getBaseContext(), "登录失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        try {
                            // The response must be a JSON object with a status string; only the
                            // exact value "success" counts as a login.
                            JSONObject jsonObjAll = new JSONObject(responseInfo.result);
                            String status = jsonObjAll.getString("status");
                            if (status.equals("success")) {
                                JSONArray jArray = jsonObjAll
                                        .getJSONArray("data");

                                // Only the first element of data is used. An empty array throws
                                // here and lands in the catch below without a toast.
                                JSONObject jObj = jArray.getJSONObject(0);

                                String timeStampLogo = jObj
                                        .getString("timeStampLogo");

                                // Each getString or getInt throws on a missing key, which stops
                                // the remaining assignments.
                                BaseApplication.loggedIn = true;
                                BaseApplication.userId = jObj.getInt("id");
                                BaseApplication.userName = jObj.getString("name");
                                BaseApplication.userMobile = jObj.getString("mobile");
                                BaseApplication.userMail = jObj.getString("mail");
                                BaseApplication.userRcode = jObj.getString("rcode");

                                BaseApplication.userWeixin = jObj.getString("weixin");
                                // The timestamp is appended as a query parameter, for example logo
                                // a.png and timestamp 123 give a.png?t=123.
                                BaseApplication.userLogo = jObj.getString("logo") + "?t=" + timeStampLogo;
                                BaseApplication.companyName = jObj.getString("companyName");


                                BaseApplication.logoTimeStamp = timeStampLogo;
                                BaseApplication.userType = jObj.getInt("userType");

                            } else {
                                // Any other status value shows the failure toast.
                                Toast toast = Toast.makeText(getBaseContext(),
                                        "登录失败", Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        } catch (Exception e1) {
                            // Parse errors are only printed, and the user sees nothing.
                            e1.printStackTrace();
                        }

                    }
                });
    }

}
