/*
 * Shows and edits the signed-in user's profile. Every field is read from static values on
 * BaseApplication, and server replies are written back into those values. onCreate fills the form
 * through initViews and then initData, and taps go through onClick to save, log out, go back or
 * pick an avatar. A successful save copies the returned record into BaseApplication and stores the
 * source field locally in the "laiyuan" preferences. A picked photo comes back through
 * onActivityResult, which compresses and uploads it and then reloads the avatar from the returned
 * logo URL.
 */
package com.soldedor.fm086;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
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

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so the single onClick below serves the four views that
 * initData registers: back, save, logout and the avatar row.
 */
public class MyBaseInfoActivity extends BaseActivity implements View.OnClickListener{
    public static boolean isInfoChanged = false;
    /**
     * Opened on the "laiyuan" file in initData, where prefsEditor is also created once and then
     * reused by every successful save, so initData must run before saveProfile can commit.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
		/** 标题*/
		private TextView  titleText;
		/** 返回图标*/
		private ImageView  backButton;
		/**
		 * Created in onCreate before initData, because initData immediately displays the current
		 * avatar with it; the upload callback reuses it to show the new one.
		 */
		private BitmapUtils avatarLoader;
		/** 姓名*/
		private EditText nameEdit;
		/** 手机号码*/
		private EditText telEdit;
		/** 电子邮件*/
		private EditText emailEdit;
		/** 工作单位*/
		private EditText companyEdit;
		/** 头像*/
		private ImageView headImage;
		/** 保存*/
		private Button saveButton;
		private RelativeLayout headImageLayout;	
		private RelativeLayout unitNameLayout;	
		private TextView nameLabel;
		private TextView unitLabel;
		private Button logoutButton;
		private EditText sourceEdit;
		private EditText weixinEdit;
		/**
		 * Holds the activity so that dialogs and toasts built inside anonymous callbacks can get a
		 * Context without qualifying this.
		 */
		private Context mContext;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_mybaseinfo);
			mContext=this;
			// The order matters: the loader must exist and initViews must have found the views
			// before initData writes into them.
			avatarLoader=  new BitmapUtils(this);
			initViews();
			initData();
			System.out.println(BaseApplication.userType);
		}

		protected void initViews() {
			nameLabel=(TextView) findViewById(R.id.t1);
			titleText=(TextView) findViewById(R.id.title);
			backButton=(ImageView) findViewById(R.id.back_button);
			nameEdit=(EditText) findViewById(R.id.et_name);
			telEdit=(EditText) findViewById(R.id.et_tel);
			emailEdit=(EditText) findViewById(R.id.et_email);
			companyEdit=(EditText) findViewById(R.id.et_companyName);
			headImage=(ImageView) findViewById(R.id.im_headImage);
			saveButton=(Button) findViewById(R.id.btn_save);
			headImageLayout=(RelativeLayout) findViewById(R.id.ll_HeadImage);
			unitLabel=(TextView) findViewById(R.id.tv1);
			unitNameLayout=(RelativeLayout) findViewById(R.id.ll_UnitName);
			logoutButton=(Button) findViewById(R.id.btn_logout);
			sourceEdit=(EditText) findViewById(R.id.et_citiaolaiyuan);
			weixinEdit=(EditText) findViewById(R.id.et_weixinhao);
		}

		@Override
		protected void initData() {
			prefs=getSharedPreferences("laiyuan", MODE_PRIVATE);
			prefsEditor=prefs.edit();
			titleText.setText("基本资料");
			backButton.setOnClickListener(this);
			// The source field prefers the locally stored "CTLY" value; if that is empty and the
			// user is logged in it falls back to userName; otherwise it keeps the layout's default
			// text. For example, with "" stored and loggedIn true, it shows userName.
			String ctlyText=prefs.getString("CTLY", "");
			if(!TextUtils.isEmpty(ctlyText))
			{
				sourceEdit.setText(ctlyText);
			}else if(BaseApplication.loggedIn)
			{
				sourceEdit.setText(BaseApplication.userName);
			}
			// Only userType 1 is treated as a person, and the name field then shows userName;
			// every other value takes the company branch.
			if(BaseApplication.userType==1){
				nameLabel.setText("姓名");
				unitLabel.setText("姓名");
				nameEdit.setText(BaseApplication.userName);
			}else{
				nameLabel.setText("");
				unitLabel.setText("单位名称");
				// In the company branch the name field shows companyName and cannot be edited, and
				// the unit row is hidden. saveProfile still reads nameEdit, so it posts the
				// company name under "name".
				nameEdit.setEnabled(false);
				unitNameLayout.setVisibility(View.GONE);
				nameEdit.setText(BaseApplication.companyName);
			}
			weixinEdit.setText(BaseApplication.userWeixin);
			telEdit.setText(BaseApplication.userMobile);
			emailEdit.setText(BaseApplication.userMail);
			companyEdit.setText(BaseApplication.companyName);
			saveButton.setOnClickListener(this);
			logoutButton.setOnClickListener(this);
			headImageLayout.setOnClickListener(this);
			String imgUrl=BaseApplication.userLogo;
            System.out.println("@@@@@@@@@@@@@@@@+"+imgUrl);
			// userLogo may already carry the "?t=" suffix added by a previous upload in this
			// session.
			avatarLoader.display(headImage, imgUrl);
		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			//退出登录
			case R.id.btn_logout:
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("提示");
				builder.setMessage("确定要退出登录吗？");
				// Only the positive button logs out; the negative listener is empty, so that
				// button just closes the dialog.
				builder.setPositiveButton("退出",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// 推出登录												
						logout();
						
					}
				}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						
					}
				});
				builder.create().show();
			}
			break;
			//返回
			case R.id.back_button:
				finish();
				break;
			//保存
			case R.id.btn_save:
				
				saveProfile();
				break;
			//选择头像
			case R.id.ll_HeadImage:
				Intent intent = new Intent();
				intent.setClass(MyBaseInfoActivity.this, SelectPicActivity.class);
				// Request code 1 has to match the case in onActivityResult, or the picked photo is
				// never handled.
				startActivityForResult(intent, 1);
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
				// Only RESULT_OK continues; if the picker is cancelled, the current avatar stays
				// as it is.
				if (resultCode == RESULT_OK) {
					String path = data.getStringExtra("photo_path");
					// The upload sends this compressed file under the "image1" name, not the photo
					// at the original path.
					File imageFile=BitmapUtil.getCompressedBitmapFile(mContext, path, "image1");
						uploadAvatar(imageFile);
				}
				break;
			}
		}
		
		/**
		 * Posts compid, rcode and the image file. The file goes as the "filename" part of the
		 * request body, so the request is multipart. The progress dialog can be cancelled, but
		 * that does not stop the request.
		 */
		private void uploadAvatar(final File imageFile) {
			final ProgressDialog progressDialog=new ProgressDialog(mContext);
			progressDialog.setMessage("修改中...");
			progressDialog.setCancelable(true);
			progressDialog.show();
			
			HttpUtils httpRequester=new HttpUtils();
			RequestParams requestParams=new RequestParams();
			requestParams.addBodyParameter("compid", "" + BaseApplication.userId);
			requestParams.addBodyParameter("rcode",BaseApplication.userRcode );
			requestParams.addBodyParameter("filename",imageFile);
			/** 目标URL */
			String URL="https://www.termbase.example/App/AvatarUpload";
			/** 请求方式 */
			HttpRequest.HttpMethod method=HttpRequest.HttpMethod.POST;
			httpRequester.send(method, URL, requestParams, new RequestCallBack<String>() {

				// On failure the dialog is closed but no message is shown, and the avatar and
				// userLogo keep their old values.
				@Override
				public void onFailure(HttpException error, String msg) {
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					System.out.println("asdfasd");
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}
				try {
					JSONObject resultJson = new JSONObject(
							responseInfo
									.result);
					String status = resultJson.getString("status");
					// Only an exact "success" status updates the avatar. The first element of the
					// "data" array holds the new logo path and its timeStampLogo.
					if (status.equals("success")) {
						JSONArray dataJsonArray = resultJson.getJSONArray("data");
                        JSONObject data = dataJsonArray.getJSONObject(0);
                        String time =  data.getString("timeStampLogo");
						// The timestamp is appended as a query string, so "a.png" with time "123"
						// becomes "a.png?t=123". A new upload to the same path then gets a
						// different URL, which keeps the loader from reusing the old cached image.
						BaseApplication.userLogo = data.getString("logo")+"?t="+time;  //头像路径
						BaseApplication.logoTimeStamp =time;


                        avatarLoader.display(headImage,BaseApplication.userLogo);

					}
					// "Msg" is shown whether or not the upload succeeded. If the key is missing,
					// the exception is caught and no toast appears, but any avatar update above
					// has already been applied.
					String msg = resultJson.getString("Msg");
					Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
					System.out.println(msg);
				} catch (Exception e) {
							e.printStackTrace();
						}			
				}
			});
		}
		
		/**
		 * The static login state is cleared before clearLogin and finish, so any screen that reads
		 * loggedIn or userLogo afterwards sees a logged-out user.
		 */
		private void logout() {
			BaseApplication.loggedIn = false;
			BaseApplication.userLogo = "";
			BaseApplication.instance.clearLogin();
			finish();
		}
		
		/**
		 * Sends the trimmed name, mail, company name and weixin fields with the app version. The
		 * phone and source fields are not sent; the source is only stored locally, and only after
		 * the server reports success.
		 */
		private void saveProfile() {
			final ProgressDialog progressDialog=new ProgressDialog(mContext);
			progressDialog.setMessage("请稍候...");
			progressDialog.show();
			String nameEditString=nameEdit.getText().toString().trim();
			String emailEditString=emailEdit.getText().toString().trim();
			String companyEditString=companyEdit.getText().toString().trim();
			
			HttpUtils httpRequester=new HttpUtils();
			RequestParams requestParams=new RequestParams();
			requestParams.addBodyParameter("compid", "" + BaseApplication.userId);
			requestParams.addBodyParameter("rcode",BaseApplication.userRcode );
			requestParams.addBodyParameter("name",nameEditString);
			requestParams.addBodyParameter("mail",emailEditString);
			requestParams.addBodyParameter("companyName",companyEditString);
			requestParams.addBodyParameter("weixin",weixinEdit.getText().toString().trim());
			requestParams.addBodyParameter("version", BaseApplication.appVersion);
			/** 目标URL */
			String URL="https://www.termbase.example/App/Modify";
			/** 请求方式 */
			HttpRequest.HttpMethod method=HttpRequest.HttpMethod.POST;
			httpRequester.send(method, URL, requestParams, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					if(progressDialog.isShowing())
					{progressDialog.dismiss();}
					Toast.makeText(mContext, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if(progressDialog.isShowing())
					{progressDialog.dismiss();}
				System.out.println("@@@@@@@@@@@@@@@@+"+responseInfo.result);
				try {
					JSONObject resultJson=new JSONObject(responseInfo.result);
					String status=resultJson.getString("status");
					String msg=resultJson.getString("Msg");
					// All three keys are read before the status check, so a reply missing any one
					// of them throws. The catch below then swallows it, nothing is updated and no
					// message is shown.
					String integralMsg=resultJson.getString("IntegralMsg");
					if(status.equals("success"))
					{
						 JSONArray dataJsonArray = resultJson.getJSONArray("data");
				            JSONObject data = dataJsonArray.getJSONObject(0);
				            BaseApplication.userName=data.getString("name");
				            BaseApplication.userMail=data.getString("mail");
				            BaseApplication.companyName=data.getString("companyName");
				            BaseApplication.userWeixin = data.getString("weixin");
				            // commit writes synchronously, so the stored "CTLY" value is already
				            // on disk before any later initData reads it.
				            prefsEditor.putString("CTLY", sourceEdit.getText().toString().trim());
				            prefsEditor.commit();
                           
					}
					// When IntegralMsg contains "30积分", the score dialog replaces the toast, and
					// its OK button closes this screen. Any other reply shows Msg and leaves the
					// screen open.
					if(integralMsg.indexOf("30积分")!=-1)
					{
						showScoreDialog(MyBaseInfoActivity.this, null, null, "基本资料完善成功，积分", "+30");
					}else{
						Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				}
			});
		}

	    /**
	     * Inflates the addjifen layout into an AlertDialog whose positive button finishes the
	     * activity. The message is built here from a fixed HTML string, and Html.fromHtml turns
	     * the font tag into a red span around "+30".
	     */
	    public void showScoreDialog(Context context,final Class bclass,String caption,String jifentip,String jifennumber) {
			// LayoutInflater可以获得系统级的服务
			LayoutInflater factory = LayoutInflater.from(context);
			View view = null; // 与Dialog相关联的View
			TextView content;//注释
			TextView jifen;//积分
			view = factory.inflate(R.layout.addjifen, null);
			//获取对象
			content=(TextView) view.findViewById(R.id.content);
			jifen=(TextView) view.findViewById(R.id.jifen);
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			content.setText(Html.fromHtml("基本资料完善成功，积分"+"<font color=\"#ff0000\">+30</font>"));
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			AlertDialog addDialog = builder.create();
			// With zero spacing on all four sides, the inflated layout fills the dialog body.
			addDialog.setView(view, 0, 0, 0, 0);
			addDialog.show();
		}
		
}
