/*
 * Shows one cooperation record, chosen by the "id" intent extra, and lets a logged-in user
 * collect, un-collect or share it. Each onResume starts LoadDetailTask, which fetches JSON, stores
 * status, data and msg, parses data into items and fills the views from the first element only.
 * The collect button runs CollectTask, which posts to the collect endpoint. A reply saying the
 * record is already collected chains a CancelCollectTask with op=remove, so one tap works as a
 * toggle. The fields items and status are written by the load task on the UI thread, and both
 * click handlers check them.
 */
package com.soldedor.fm086;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.beans.JishuhezuoXQ;
import com.soldedor.fm086.utils.PostUtils;
import com.soldedor.fm086.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JishuhezuoActivity extends Activity {
	private String articleId;
	/**
	 * Starts empty rather than null so the equals check in the collect handler works before any
	 * load finishes; a null fetch result sets it to "error", and a later load overwrites it from
	 * the JSON.
	 */
	private String status = "";
	private String data = "";
	private String msg = "";
	public ProgressDialog progressDialog;
	private String isCollect;
	private LinearLayout shareButton;
	private LinearLayout collectButton;
	private TextView collectText;
	private ImageView collectIcon;
	private TextView titleView;//题目
	private TextView userView;//联系人
	private TextView phoneView;//电话
	private TextView mobileView;//手机
	private TextView companyView;//公司
	private TextView contentView;//合作内容
	private TextView experienceView;//经验说明
	/**
	 * Null until a load returns data; every reader uses element 0 only.
	 */
	private List<JishuhezuoXQ> items;
	
	/**
	 * Parses the text as a JSON array, serialises it back and binds each element to JishuhezuoXQ
	 * through fastjson.
	 */
	public static List<JishuhezuoXQ> parseItems(String source) {
		JSONArray jsonArray = JSON.parseArray(source);
		return JSON.parseArray(jsonArray.toJSONString(), JishuhezuoXQ.class);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jishuhezuo);

		collectText=(TextView) findViewById(R.id.is);
		shareButton=(LinearLayout) findViewById(R.id.fenxiang);
		collectButton=(LinearLayout) findViewById(R.id.shoucang);
		Intent it =getIntent();
		// The same id goes into the load URL, the share URL and both collect posts.
		articleId=it.getStringExtra("id");
		collectIcon=(ImageView) findViewById(R.id.collect);
		titleView=(TextView) findViewById(R.id.title);
		userView=(TextView) findViewById(R.id.user);
		phoneView=(TextView) findViewById(R.id.phone);
		mobileView=(TextView) findViewById(R.id.mob);
		companyView=(TextView) findViewById(R.id.company);
		contentView = (TextView) findViewById(R.id.hezuoneirong);
		experienceView = (TextView) findViewById(R.id.jingyanshuoming);
		
		collectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(BaseApplication.loggedIn)
				{
					// Collecting needs a login, a last load that did not return null, and parsed
					// items; otherwise a toast explains why nothing happens.
					if(!status.equals("error") && items != null){					new CollectTask().execute("");}
					else{
						Toast.makeText(JishuhezuoActivity.this, "无法收藏", Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(JishuhezuoActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
				}
			}
		});
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				// Sharing is ignored until items exists, because the shared title comes from
				// items.get(0).
				if (items == null) return;
				String url="http://m.catalog.example/Cooperation/"+articleId;
				// 126 is the same value the collect posts send as categoryVal.
				JishubiaozhunActivity.share(url,items.get(0).getTitle(), JishuhezuoActivity.this, articleId,126);
			}
		});
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
	protected void onResume() {
		// Running in onResume means the record and its collected state are fetched again every
		// time the activity returns to the foreground. Logged-in users also send compid, rcode and
		// srcVal; anonymous requests carry only coopid.
		if(BaseApplication.loggedIn)
		{
			new LoadDetailTask().execute("https://www.catalog.example/App/CooperationDetail"+"?coopid="+articleId+"&compid="+BaseApplication.userId+"&rcode="+BaseApplication.userRcode+"&srcVal=ANDROID");
		}else{
			new LoadDetailTask().execute("https://www.catalog.example/App/CooperationDetail"+"?coopid="+articleId);
		}
		super.onResume();
	}
	class LoadDetailTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			System.out.println(params[0]);
			// Runs off the UI thread; a null return is handled in onPostExecute.
			return InformationActivity.fetchText(params[0]);
		}
		@Override
		protected void onPostExecute(String result1) {
			if (result1 != null) {
				System.out.println(result1);
				// The response is parsed once per key. When data is null the views keep what they
				// showed before.
				data = JSON.parseObject(result1).getString("data");
				status = JSON.parseObject(result1).getString("status");
				msg = JSON.parseObject(result1).getString("Msg");
				if (data != null) {
					items = parseItems(data);					
					titleView.setText(items.get(0).getTitle());
					userView.setText(items.get(0).getName());
					phoneView.setText(items.get(0).getPhone());
					mobileView.setText(items.get(0).getMobile());
					companyView.setText(items.get(0).getCompany());
					contentView.setText(Html.fromHtml(items.get(0).getContent()));
					experienceView.setText(Html.fromHtml(items.get(0).getExperience()));

					// "0" shows the uncollected icon and label; any other value shows the
					// collected state.
					isCollect=items.get(0).getIsCollect();
					if (isCollect.equals("0")) {
						collectIcon
								.setBackgroundResource(R.drawable.shoucang);
						collectText.setText("收藏");
					}else{
						collectIcon
								.setBackgroundResource(R.drawable.yishoucang);
						collectText.setText("已收藏");
					}
				}
			}
			else{
				status="error";
			}
			// Dismissed on both branches, so the dialog opened in onPreExecute never stays up
			// after a reply.
			progressDialog.dismiss();
			super.onPostExecute(result1);
		}
		@Override
		protected void onPreExecute() {
			// Cancelling only closes the dialog; the task keeps running and still calls dismiss
			// when it ends.
			progressDialog = ProgressDialog
					.show(JishuhezuoActivity.this, "", "正在加载", false,
							true, new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									dialog.dismiss();
								}
							});
			super.onPreExecute();
		}
	}
	class CollectTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// compid is concatenated with "" to turn userId into a String. articleTitle is built
			// as "[way] title", so way "A" and title "B" give "[A] B".
			Map<String, String> param = new HashMap<String, String>();
			param.put("compid", "" + BaseApplication.userId);
			param.put("rcode", BaseApplication.userRcode);
			param.put("srcVal", "ANDROID");
			param.put("categoryVal", "126");
			param.put("articleID", articleId);
			param.put("articleTitle",
					"["+items.get(0).getWay()+"] "+ items.get(0).getTitle());
			param.put("addTime", Utils.getCurrentTime2());
			return PostUtils.submitPostData(
					"https://www.catalog.example/App/MaterialCollect", param, "utf-8");
		}
		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				System.out.println(result);
				// The reply is matched by substring, not parsed. Success text switches to the
				// collected state, text containing "已收藏" sends a removal, and any other reply
				// changes nothing.
				if (result.indexOf("收藏成功") != -1) {
					collectIcon.setBackgroundResource(R.drawable.yishoucang);
					collectText.setText("已收藏");
					Toast.makeText(JishuhezuoActivity.this, "收藏成功",
							Toast.LENGTH_SHORT).show();
				} else if (result.indexOf("已收藏") != -1) {
					// already collected: toggle off
					new CancelCollectTask().execute("");
				}
			}
			super.onPostExecute(result);
		}
	}
	class CancelCollectTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// Same fields as CollectTask plus op=remove, posted to the same endpoint.
			Map<String, String> param = new HashMap<String, String>();
			param.put("compid", "" + BaseApplication.userId);
			param.put("rcode", BaseApplication.userRcode);
			param.put("srcVal", "ANDROID");
			param.put("categoryVal", "126");
			param.put("articleID", articleId);
			param.put("articleTitle", "["+items.get(0).getWay()+"] "+ items.get(0).getTitle());
			param.put("op", "remove");
			param.put("addTime", Utils.getCurrentTime2());
			return PostUtils.submitPostData(
					"https://www.catalog.example/App/MaterialCollect", param, "utf-8");
		}
		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				System.out.println(result);
				// Unlike CollectTask, the reply here is parsed as JSON and Msg is compared
				// exactly; only "取消收藏" resets the icon and label.
				if ("取消收藏".equals(JSON.parseObject(result).getString("Msg"))) {
					collectIcon.setBackgroundResource(R.drawable.shoucang);
					collectText.setText("收藏");
					Toast.makeText(JishuhezuoActivity.this, "取消收藏",
							Toast.LENGTH_SHORT).show();
				}
			}
			super.onPostExecute(result);
		}
	}
}
