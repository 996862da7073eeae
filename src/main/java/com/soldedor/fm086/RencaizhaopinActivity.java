/*
 * Shows one recruitment article in a WebView and lets a logged-in user add it to or remove it from
 * their collection. onCreate reads the article id, title and subtitle from the launching intent
 * and wires the share, collect and back controls. For a logged-in user it first asks the server
 * for the current collect state, then loads the detail page with the user's id and rcode appended;
 * a guest gets the page with only the id. A collect tap runs CollectTask, which chains into
 * CancelCollectTask when the server says the item is already collected.
 */
package com.soldedor.fm086;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;

import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.utils.PostUtils;
import com.soldedor.fm086.utils.Utils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.Map;

public class RencaizhaopinActivity extends Activity {

	private WebView webView;
	private String articleId;
	private String articleTitle;
	private String subtitle;
	private ImageView collectIcon;
	/**
	 * Holds the last isCollect value read by loadCollectStatus: 0 means not collected, any other
	 * value counts as collected. The collect and cancel tasks update the icon and label directly
	 * and never change this field.
	 */
	private int isCollect = 0;
	private LinearLayout collectLayout, shareLayout;
	private TextView collectText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rencaizhaopin);

		shareLayout = (LinearLayout) findViewById(R.id.fenxiang);
		collectLayout = (LinearLayout) findViewById(R.id.shoucang);
		collectText = (TextView) findViewById(R.id.is);

		articleId = getIntent().getStringExtra("id");
		articleTitle = getIntent().getStringExtra("articleTitle");
		subtitle = getIntent().getStringExtra("subtitle");

		webView = (WebView) findViewById(R.id.webView1);

		WebSettings webSettings = webView.getSettings();
		// JavaScript is on, and wide viewport plus overview mode zoom a wide page out to fit the
		// screen. Single-column layout and the built-in zoom controls keep it readable.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLoadWithOverviewMode(true);

		collectIcon = (ImageView) findViewById(R.id.collect);
		collectLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Collecting needs userId and rcode, so a guest only sees the toast and no request
				// is sent.
				if(BaseApplication.loggedIn)
				new CollectTask().execute("");
				else {
					Toast.makeText(RencaizhaopinActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
				}
			}
		});
		shareLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = "http://m.trade-site.example/Invite/" + articleId ;
				String title = articleTitle + "招聘信息";
				// The share opens a separate invite page for the same id, and the title gets a
				// recruitment suffix. The value 110 is the same one the collect tasks send as
				// categoryVal.
				JishubiaozhunActivity.share(url, title, RencaizhaopinActivity.this, articleId, 110);
			}
		});
		if (BaseApplication.loggedIn) {
			// The status request and the page load below start together; neither waits for the
			// other.
			loadCollectStatus("https://www.trade-site.example/App/RecruitmentCollec?id=" + articleId + "&compid="
					+ BaseApplication.userId + "&rcode=" + BaseApplication.userRcode + "&srcVal=ANDROID");
			System.out.println("https://www.trade-site.example/App/RecruitmentDetail?id="+ articleId + "&compid="
					+ BaseApplication.userId + "&rcode=" + BaseApplication.userRcode + "&srcVal=ANDROID");
			webView.loadUrl("https://www.trade-site.example/App/RecruitmentDetail?id="+ articleId + "&compid="
					+ BaseApplication.userId + "&rcode=" + BaseApplication.userRcode + "&srcVal=ANDROID");
		} else
			webView.loadUrl("https://www.trade-site.example/App/RecruitmentDetail?id=" + articleId);
		
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				RencaizhaopinActivity.this.finish();
			}
			
		});

	}

	/**
	 * Posts to the given URL with no body and sets the collect icon and label from the JSON reply.
	 * The reply needs a "status" field and a "data" field that holds isCollect.
	 */
	private void loadCollectStatus(String url) {
		System.out.println(url);
		// 显示进度框
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在加载...");
		// The dialog is cancelable, but dismissing it does not stop the request, and its callbacks
		// still update the views afterwards.
		progressDialog.setCancelable(true);
		progressDialog.show();

		HttpUtils httpRequester = new HttpUtils();
		httpRequester.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// The dialog is checked first because the user may already have dismissed it.
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(RencaizhaopinActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println(responseInfo.result);
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// A null body returns early and leaves the icon and label as they were.
				if (responseInfo.result == null) {
					return;
				}
				com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSON
						.parseObject(responseInfo.result);
				String status = jsonObject.getString("status");
				// Any status other than "success" leaves the views unchanged.
				if(status.equals("success")) {
					// The data field is read as a string and parsed again, so it works whether the
					// server nests it as an object or as JSON text.
					String data = com.alibaba.fastjson.JSON.parseObject(responseInfo.result).getString("data");
					isCollect = com.alibaba.fastjson.JSON.parseObject(data).getIntValue("isCollect");
					// Example: isCollect 0 shows the shoucang drawable with "收藏"; 1 (or any
					// non-zero value) shows yishoucang with "已收藏".
					if(isCollect == 0) {
						collectIcon.setBackgroundResource(R.drawable.shoucang);
						collectText.setText("收藏");
					} else {
						collectIcon.setBackgroundResource(R.drawable.yishoucang);
						collectText.setText("已收藏");
					}
				}
			}
		});
	}

	/**
	 * Adds the current article to the user's collection. doInBackground runs off the main thread
	 * and posts the user's credentials, the article fields and a timestamp as UTF-8 form data.
	 * onPostExecute then runs on the main thread and checks the reply text.
	 */
	class CollectTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> postParams = new HashMap<String, String>();
			postParams.put("compid", "" + BaseApplication.userId);
			postParams.put("rcode", BaseApplication.userRcode);
			postParams.put("srcVal", "ANDROID");
			postParams.put("categoryVal", "110");
			postParams.put("articleID", articleId);
			postParams.put("articleTitle", articleTitle);
			postParams.put("subtitle", subtitle);
			postParams.put("addTime", Utils.getCurrentTime2());
			String result = PostUtils.submitPostData(
					"https://www.trade-site.example/App/MaterialCollect", postParams, "utf-8");
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				System.out.println(result);
				// The reply is matched by substring, not parsed. "收藏成功" marks a new collection and
				// "已收藏" marks an existing one. Any other text, or a null result, changes nothing.
				if (result.indexOf("收藏成功") != -1) {
					collectIcon.setBackgroundResource(R.drawable.yishoucang);
					collectText.setText("已收藏");
					Toast.makeText(RencaizhaopinActivity.this, "收藏成功", Toast.LENGTH_SHORT)
							.show();
				} else if (result.indexOf("已收藏") != -1) {
					// Already collected, so this tap removes it
					new CancelCollectTask().execute("");
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Sends the same request as CollectTask plus op=remove, which asks the server to drop the item
	 * instead of adding it.
	 */
	class CancelCollectTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> postParams = new HashMap<String, String>();
			postParams.put("compid", "" + BaseApplication.userId);
			postParams.put("rcode", BaseApplication.userRcode);
			postParams.put("srcVal", "ANDROID");
			postParams.put("categoryVal", "110");
			postParams.put("articleID", articleId);
			postParams.put("articleTitle", articleTitle);
			postParams.put("op", "remove");
			postParams.put("subtitle", subtitle);
			postParams.put("addTime", Utils.getCurrentTime2());
			String result = PostUtils.submitPostData(
					"https://www.trade-site.example/App/MaterialCollect", postParams, "utf-8");
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				System.out.println(result);
				// Unlike CollectTask, this reply is parsed as JSON. Only a Msg of exactly "取消收藏"
				// resets the icon and label to the uncollected state.
				String m = com.alibaba.fastjson.JSON.parseObject(result).getString(
						"Msg");
				if (m.equals("取消收藏")) {
					collectIcon.setBackgroundResource(R.drawable.shoucang);
					collectText.setText("收藏");
					Toast.makeText(RencaizhaopinActivity.this, "取消收藏", Toast.LENGTH_SHORT)
							.show();
				}
			}
			super.onPostExecute(result);
		}
	}

}
