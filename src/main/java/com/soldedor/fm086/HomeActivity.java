/*
 * Hosts the main screen as a TabActivity with three tabs, each running its own activity, and swaps
 * the custom tab icons when a tab bar item is clicked. On creation it registers with
 * BaseApplication and builds the tabs. It can also repeat the login with stored credentials, which
 * refreshes the user fields held in BaseApplication. It counts launches to decide when to show a
 * rating prompt. Leaving the app takes two back presses within two seconds. SharedPreferences
 * files hold the login credentials, the launch counter and the flag that silences the sign dialog.
 */
package com.soldedor.fm086;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.Toast;

import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.utils.Md5;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONObject;

import com.lidroid.xutils.HttpUtils;

public class HomeActivity extends TabActivity {
	public static final String className = HomeActivity.class.getSimpleName();

	private TabHost tabHost;
	private ImageView wodeIcon, cidianIcon, fanyiIcon;
	private LinearLayout translateTab, mineTab, fanyiTab;
	/**
	 * Time in milliseconds of the last back press that showed the exit hint. It is zero until
	 * then, so the first press always shows the hint.
	 */
	private long lastBackPressTime;

	/**
	 * Continues only when BaseApplication already reports a login and the stored autoLogin
	 * preference is not false; a missing preference counts as enabled.
	 */
	private void autoLogin() {
		SharedPreferences pref = getSharedPreferences("login", MODE_PRIVATE);

		if (BaseApplication.loggedIn) {
			boolean autoLogin = pref.getBoolean("autoLogin", true);
			if (!autoLogin) {
				return;
			}
		} else {
			return;
		}

		// Missing credentials fall back to empty strings, which are still sent to the server.
		String userNameOrTel = pref.getString("name", "");
		String userPass = pref.getString("pass", "");

		login(userNameOrTel, userPass);
		System.out.println("@@@@@@@@@@name" + userNameOrTel);
	}

	// ---------------------------------自动登录
	private void login(String userNameOrTel, String userPass) {

		// The password is sent as the MD5 digest returned by the Md5 helper, not as typed.
		final String passMd5 = Md5.md5(userPass);

		RequestParams params = new RequestParams();
		params.addBodyParameter("username", userNameOrTel);
		params.addBodyParameter("password", passMd5);
		params.addBodyParameter("version", BaseApplication.appVersion);

		HttpUtils requester = new HttpUtils();
		requester.send(HttpRequest.HttpMethod.POST,
				"https://www.dict-service.example/App/login", params,
				new RequestCallBack<String>() {

					// A failed request is ignored, leaving the user fields in BaseApplication
					// unchanged.
					@Override
					public void onFailure(HttpException error, String msg) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							System.out.println(responseInfo.result);
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							// org.json getString throws when a key is missing. A response without
							// status, IntegralMsg or Msg therefore skips the update and lands in
							// the catch block. The Msg value itself is discarded.
							String status = jsonObject.getString("status");
							String signMessage = jsonObject
									.getString("IntegralMsg");
							jsonObject.getString("Msg");

							if (status.equals("success")) {
								// Only the first object in the data array is used as the user
								// record.
								JSONObject dataObj = jsonObject.getJSONArray(
										"data").getJSONObject(0);
								String timeStampLogo = dataObj
										.getString("timeStampLogo");
								BaseApplication.loggedIn = true;
								BaseApplication.userId = dataObj.getInt("id");
								BaseApplication.userName = dataObj
										.getString("name");
								BaseApplication.userMobile = dataObj
										.getString("mobile");
								BaseApplication.userMail = dataObj
										.getString("mail");
								BaseApplication.userRcode = dataObj
										.getString("rcode");
								BaseApplication.userWeixin = dataObj
										.getString("weixin");

								// The logo URL gets a "?t=" query holding the logo timestamp; for
								// example, a timestamp of 42 turns "a.png" into "a.png?t=42", so a
								// changed timestamp gives a different URL.
								BaseApplication.userLogo = dataObj
										.getString("logo")
										+ ("?t=" + timeStampLogo);

								String userType = dataObj.getString("userType");
								// A userType of "0" reads the name again, and any other type also
								// stores companyName. userType is read twice: as a string for this
								// test and as an int below.
								if (userType.equals("0")) {
									BaseApplication.userName = dataObj.getString("name");
								} else {
									BaseApplication.companyName = dataObj
											.getString("companyName");
								}
								BaseApplication.logoTimeStamp = timeStampLogo;
								BaseApplication.userType = dataObj
										.getInt("userType");
								SharedPreferences preferences = getSharedPreferences(
										"qiandao", MODE_PRIVATE);
								boolean qiandao = preferences.getBoolean(
										"Notishi", false);
								// The sign dialog appears only when the server sent a non-empty
								// IntegralMsg and Notishi has not been stored as true.
								if (!TextUtils.isEmpty(signMessage) && !qiandao) {
									showSignDialog(HomeActivity.this);
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

	}

	private void initViews() {

		wodeIcon = (ImageView) findViewById(R.id.image_wode);
		cidianIcon = (ImageView) findViewById(R.id.image_cidian);
		fanyiIcon = (ImageView) findViewById(R.id.image_fanyi);
		translateTab = (LinearLayout) findViewById(R.id.home_tab_translate);
		mineTab = (LinearLayout) findViewById(R.id.home_tab_mine);
		fanyiTab = (LinearLayout) findViewById(R.id.home_tab_fanyi);

	}

	/**
	 * Counts calls in the showCount preferences and shows the rating dialog on every eighth call.
	 * Example: starting from 0, calls one to seven raise the count to 7, and the eighth call shows
	 * the dialog and resets it to 0. Choosing to rate later stores 8 over that reset. No branch
	 * handles values above 7, so from then on the prompt never appears again.
	 */
	private void showRatingPrompt(Context context) {
		SharedPreferences preferences = getSharedPreferences("showCount",
				MODE_PRIVATE);
		final SharedPreferences.Editor editor = preferences.edit();
		int count = preferences.getInt("count", 0);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("感谢您对耐材词典的支持，给个五星好评吧！");
		builder.setPositiveButton("马上评价",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						editor.putInt("count", 8);
						editor.commit();
						// Opens the store details page for this package through a market: URI in a
						// new task.
						Uri uri = Uri.parse("market://details?id="
								+ getPackageName());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);

					}
				}).setNegativeButton("残忍拒绝",
				new DialogInterface.OnClickListener() {

					// Declining does nothing, so the counter keeps the 0 written when the dialog
					// was shown and the cycle starts over.
					@Override
					public void onClick(DialogInterface dialog, int which) {


					}
				});
		AlertDialog dialog = builder.create();
		if (count < 7) {
			count += 1;
			editor.putInt("count", count);
		} else if (count == 7) {
			dialog.show();
			editor.putInt("count", 0);
		}
		editor.commit();
	}

	/**
	 * Each tab gets a tag, and every handler below switches tabs by tag rather than by index.
	 */
	private void setupTabs() {
		tabHost = getTabHost();

		Intent translateIntent = new Intent(this, TranslateActivity.class);
		Intent mineIntent = new Intent(this, MineActivity.class);
		Intent fanyiIntent = new Intent(this, ZhuanYeFanYiActivity.class);

		TabHost.TabSpec translateSpec = tabHost
				.newTabSpec("MAIN_ACTIVITY2")
				.setIndicator("MAIN_ACTIVITY2")
				.setContent(translateIntent);
		TabHost.TabSpec mineSpec = tabHost
				.newTabSpec("MAIN_ACTIVITY3")
				.setIndicator("MAIN_ACTIVITY3")
				.setContent(mineIntent);
		TabHost.TabSpec fanyiSpec = tabHost
				.newTabSpec("MAIN_ACTIVITY4")
				.setIndicator("MAIN_ACTIVITY4")
				.setContent(fanyiIntent);

		tabHost.addTab(translateSpec);
		tabHost.addTab(mineSpec);
		tabHost.addTab(fanyiSpec);

		// An intent extra fanhui set to true opens on the third tab and sets the icons to match.
		// Otherwise the first tab is selected and the icons keep the backgrounds from the layout.
		if (getIntent().getBooleanExtra("fanhui", false) == true) {
			tabHost.setCurrentTabByTag("MAIN_ACTIVITY4");
			cidianIcon.setBackgroundResource(R.drawable.cidian2);
			wodeIcon.setBackgroundResource(R.drawable.wode);
			fanyiIcon.setBackgroundResource(R.drawable.zhuanyefanyi2);
		} else {
			tabHost.setCurrentTabByTag("MAIN_ACTIVITY2");
		}
		// Each handler sets all three icon backgrounds, not just its own, so no icon keeps the
		// drawable from the tab selected before.
		translateTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				tabHost.setCurrentTabByTag("MAIN_ACTIVITY2");
				cidianIcon.setBackgroundResource(R.drawable.cidian);
				wodeIcon.setBackgroundResource(R.drawable.wode);
				fanyiIcon.setBackgroundResource(R.drawable.zhuanyefanyi);
			}
		});
		mineTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				tabHost.setCurrentTabByTag("MAIN_ACTIVITY3");
				cidianIcon.setBackgroundResource(R.drawable.cidian2);
				wodeIcon.setBackgroundResource(R.drawable.wode2);
				fanyiIcon.setBackgroundResource(R.drawable.zhuanyefanyi);
			}
		});
		fanyiTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				tabHost.setCurrentTabByTag("MAIN_ACTIVITY4");
				cidianIcon.setBackgroundResource(R.drawable.cidian2);
				wodeIcon.setBackgroundResource(R.drawable.wode);
				fanyiIcon.setBackgroundResource(R.drawable.zhuanyefanyi2);
			}
		});
	}

	// -------------弹窗
	public void showSignDialog(Context context) {
		// Builds the dialog from the qiandao layout with no padding around it. If its checkbox is
		// ticked on confirm, Notishi is stored as true in the qiandao preferences, and login
		// checks that flag before showing this dialog again.
		View contentView;
		final CheckBox checkBox;
		LayoutInflater li = LayoutInflater.from(context);
		contentView = li.inflate(R.layout.qiandao, null);
		checkBox = (CheckBox) contentView.findViewById(R.id.checkbox);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						if (checkBox.isChecked()) {
							SharedPreferences preferences = getSharedPreferences(
									"qiandao", MODE_PRIVATE);
							SharedPreferences.Editor editor = preferences.edit();
							editor.putBoolean("Notishi", true);
							editor.commit();
						}
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.setView(contentView, 0, 0, 0, 0);
		alertDialog.show();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		int action = event.getAction();

		if ((keyCode == KeyEvent.KEYCODE_BACK)&& (action == KeyEvent.ACTION_DOWN)) {
			// The double-press logic runs only when the current tab's activity has no fragments on
			// its back stack; otherwise the event goes to the default handling. Example: after a
			// hint at 9000 ms, a press at 10000 ms is within 2000 ms and exits, while a press at
			// 12000 ms shows the hint again and starts a new window.
			if (getCurrentActivity().getFragmentManager().getBackStackEntryCount() == 0) {
				if (System.currentTimeMillis() - lastBackPressTime > 2000) {
					Toast.makeText(HomeActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
					lastBackPressTime = System.currentTimeMillis();

				} else {
					// Before exiting, nccdTJ is stored as false in its own preferences file, then
					// BaseApplication's exitApp is called.
					SharedPreferences pre = BaseApplication.instance
							.getSharedPreferences("nccdTJ", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = pre.edit();
					editor.putBoolean("nccdTJ", false);
					editor.commit();
					BaseApplication.instance.exitApp();

				}
				// Consuming the event stops the default back handling from also running for this
				// press.
				return true;
			}

		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		BaseApplication.instance.addActivity(this);

		initViews();
		// initViews must run first, because setupTabs uses the icon and tab views it looks up.
		setupTabs();
		// autoLogin checks this same flag again itself.
		if (BaseApplication.loggedIn) {
			autoLogin();
		}
		System.out.println("@@@@@@@@@@@@@@@"
				+ "BaseApplication.userTel"+BaseApplication.userMobile);
		System.out.println("@@@@@@@@@@@@@@@"
				+ " BaseApplication.UserRcode"
				+BaseApplication.userRcode);

		// Runs on every creation of this activity, and that is what advances the launch counter.
		showRatingPrompt(this);
	}

}
