/*
 * Shows one technical-information article (tp=5), chosen by the "id" intent extra: its title, date
 * and view count, plus its HTML body in a WebView, with a collect toggle on an icon. Each onResume
 * starts LoadDetailTask. When the response has no data, the Msg text decides which hint is shown:
 * login, paid-member upgrade or VIP upgrade. Otherwise items is parsed and the content is
 * rendered. Tapping the collect icon runs CollectTask, whose "already collected" reply chains
 * CancelCollectTask. The fields status and items, set by the load task, gate collecting.
 */
package com.soldedor.fm086;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.beans.JishuxinxiXQ;
import com.soldedor.fm086.utils.PostUtils;
import com.soldedor.fm086.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JishuxinxiActivity extends Activity {
	/**
	 * Empty until a load completes so the equals check in the collect handler works; set to
	 * "error" only when the fetch returns null.
	 */
	private String status = "";
	private String data = "";
	private String msg = "";
	public ProgressDialog progressDialog; 
	private String isCollect;
	private String articleId;
	
	private TextView titleView;
	private TextView dateView;
	private TextView seeView;
	private TextView hintView;
	private TextView headerView;
	private WebView webView;
	private ImageView collectIcon;
	private ImageView callIcon;
	private LinearLayout hintLayout;
	private LinearLayout upgradeLayout;
	/**
	 * Null until a response with data arrives; readers use only element 0.
	 */
	private List<JishuxinxiXQ> items;
	
	/**
	 * Same round trip as in the cooperation detail, here bound to JishuxinxiXQ.
	 */
	public static List<JishuxinxiXQ> parseItems(String source) {
		JSONArray jsonArray = JSON.parseArray(source);
		return JSON.parseArray(jsonArray.toJSONString(), JishuxinxiXQ.class);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jishuxinxi);
		Intent it =getIntent();
		articleId=it.getStringExtra("id");

		// Tapping the call icon opens the dialog from MineActivity.showCallDialog.
		callIcon = (ImageView) findViewById(R.id.boda);
		callIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				System.out.println(1111111);
				MineActivity.showCallDialog(JishuxinxiActivity.this);
			}
		});
		hintLayout=(LinearLayout) findViewById(R.id.HintLayout);		
		upgradeLayout=(LinearLayout) findViewById(R.id.HintLayout2);
		hintView=(TextView) findViewById(R.id.Hint);
		// Always opens LoginActivity, whichever text the hint currently shows.
		hintView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(JishuxinxiActivity.this, LoginActivity.class));
			}
		});
		titleView =(TextView) findViewById(R.id.title);
		headerView = (TextView) findViewById(R.id.tit);
		headerView.setText("技术信息");
		dateView =(TextView) findViewById(R.id.time);
		seeView =(TextView) findViewById(R.id.see);
		collectIcon=(ImageView) findViewById(R.id.collect);
		webView=(WebView) findViewById(R.id.webView1);
		
		findViewById(R.id.back_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		
		collectIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(BaseApplication.loggedIn)
				{
					// Requires a login, a last load that did not return null, and parsed items.
					if(!status.equals("error") && items != null){					new CollectTask().execute("");}
					else{
						Toast.makeText(JishuxinxiActivity.this, "无法收藏", Toast.LENGTH_SHORT).show();
					}
					
				}else {
					Toast.makeText(JishuxinxiActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
				}				
			}
		});
	}
	
	@Override
	protected void onResume() {
		// tp=5 is fixed. Logged-in users add compid, rcode and srcVal; anonymous requests send
		// only the id.
		if(BaseApplication.loggedIn){
			new LoadDetailTask().execute("https://www.catalog.example/App/Article"+"?tp=5&id="+articleId+"&compid="+BaseApplication.userId+"&rcode="+BaseApplication.userRcode+"&srcVal=ANDROID");
		}else{
			new LoadDetailTask().execute("https://www.catalog.example/App/Article"+"?tp=5&id="+articleId);
		}
		super.onResume();
	}
	class LoadDetailTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			System.out.println(params[0]);
			return InformationActivity.fetchText(params[0]);
		}
		@Override
		protected void onPostExecute(String result1) {
			if (result1 != null) {
				System.out.println(result1);
				data = JSON.parseObject(result1).getString("data");
				status = JSON.parseObject(result1).getString("status");
				msg = JSON.parseObject(result1).getString("Msg");
				// With no data, the hint layout is shown and Msg is checked by substring in a
				// fixed order: login, then paid upgrade, then VIP upgrade, and the first match
				// wins. The login case hides upgradeLayout, while both upgrade cases show it. If
				// nothing matches, the hint stays visible with its previous text.
				if (data == null) {
					
					System.out.println("Msg:"+msg);
					hintLayout.setVisibility(View.VISIBLE);
					if(msg.indexOf("请先登录")!=-1){
						upgradeLayout.setVisibility(View.GONE);
						hintView.setText("登录");
					}
					else if(msg.indexOf("请先升级付费会员")!=-1){
						upgradeLayout.setVisibility(View.VISIBLE);
						hintView.setText("升级付费会员");
					}
					else if(msg.indexOf("请先升级为VIP会员")!=-1){
						upgradeLayout.setVisibility(View.VISIBLE);
						hintView.setText("升级为VIP会员");
					}					
				}
				else
				{
					// A reply with data hides the hint. The title comes from getName, not a title
					// field.
					hintLayout.setVisibility(View.GONE);
					items = parseItems(data);					
					titleView.setText(items.get(0).getName());
					dateView.setText("发布时间："+items.get(0).getDate());
					seeView.setText("浏览量："+items.get(0).getSee());
					isCollect=items.get(0).getIsCollect();
					
					// "0" shows the collect icon; any other value shows the collected icon.
					if (isCollect.equals("0")) {
						collectIcon
								.setBackgroundResource(R.drawable.collect);
					}else{
						collectIcon
								.setBackgroundResource(R.drawable.collected);
					}
					// JavaScript is enabled so the imageScaleScript appended to the content can
					// run; zoom controls are enabled as well.
					webView.getSettings().setJavaScriptEnabled(true);
					webView.getSettings().setSupportZoom(true);
					webView.getSettings().setBuiltInZoomControls(true);
					// The body and script are concatenated and loaded with an empty base URL and
					// an empty history URL.
					webView.loadDataWithBaseURL("", items.get(0).getContent() + JishubiaozhunActivity.imageScaleScript, "text/html", "UTF-8","");
				}			
			}
			else
			{
				status="error";
			}
			// Runs on both branches, closing the dialog opened in onPreExecute.
			progressDialog.dismiss();
			super.onPostExecute(result1);
		}
		@Override
		protected void onPreExecute() {
			// Cancelling only closes the dialog; the task still finishes and updates the views.
			progressDialog = ProgressDialog
					.show(JishuxinxiActivity.this, "", "正在加载", false,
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
			Map<String, String> param = new HashMap<String, String>();
			param.put("compid", "" + BaseApplication.userId);
			param.put("rcode", BaseApplication.userRcode);
			param.put("srcVal", "ANDROID");
			// "5" matches the tp=5 used in the load URL. The title here is the plain name, with no
			// way prefix.
			param.put("categoryVal", "5");
			param.put("articleID", articleId);
			param.put("articleTitle", items.get(0).getName());
			System.out.println(items.get(0).getName());
			param.put("addTime", Utils.getCurrentTime2());
			return PostUtils.submitPostData(
					"https://www.catalog.example/App/MaterialCollect", param, "utf-8");
		}
		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				System.out.println(result);
				// Substring matching, as in the cooperation detail: success marks the icon as
				// collected, text containing "已收藏" sends a removal, and anything else is ignored.
				if (result.indexOf("收藏成功") != -1) {
					collectIcon.setBackgroundResource(R.drawable.collected);
					Toast.makeText(JishuxinxiActivity.this, "收藏成功",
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
			param.put("categoryVal", "5");
			param.put("articleID", articleId);
			param.put("articleTitle", items.get(0).getName());
			param.put("op", "remove");
			param.put("addTime", Utils.getCurrentTime2());
			return PostUtils.submitPostData(
					"https://www.catalog.example/App/MaterialCollect", param, "utf-8");
		}
		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				System.out.println(result);
				// Msg must equal "取消收藏" exactly before the icon returns to the uncollected state.
				if ("取消收藏".equals(JSON.parseObject(result).getString("Msg"))) {
					collectIcon.setBackgroundResource(R.drawable.collect);
					Toast.makeText(JishuxinxiActivity.this, "取消收藏",
							Toast.LENGTH_SHORT).show();
				}
			}
			super.onPostExecute(result);
		}
	}
}
