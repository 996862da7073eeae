/*
 * Shows one technical-standard article (category 12) in a WebView and lets the user collect,
 * uncollect and share it. onResume starts ArticleDetailTask each time the screen returns, sending
 * credentials when logged in, so coming back from the login screen reloads the article with the
 * user's access. The task's result fills articles, status and the header views, and those fields
 * gate the collect and share buttons. Collecting posts to the server; when the reply says the
 * article is already collected, it chains a CancelCollectTask, which makes the button a toggle.
 * Sharing goes through ShareSDK and reports a completed share for integral points.
 */
package com.soldedor.fm086;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.beans.JishuxinxiXQ;
import com.soldedor.fm086.utils.PostUtils;
import com.soldedor.fm086.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JishubiaozhunActivity extends Activity {
	/**
	 * Null until a detail load succeeds. The share and collect handlers check it, and element 0 is
	 * the article shown.
	 */
	private List<JishuxinxiXQ> articles;
	private String articleId;
	private WebView webView;
	private TextView titleView, timeView, seeView, titleTextView;
	private ImageView collectIcon;
	private LinearLayout collectLayout,shareLayout;
	private TextView collectText;
	/**
	 * "0" means not collected; any other value shows the collected state.
	 */
	private String isCollect;

	/**
	 * Appended after the article HTML so it runs once the images exist. It widens each img to the
	 * page width and clears the text indent on the image and its parent; it needs JavaScript
	 * enabled on the WebView.
	 */
	public static String imageScaleScript = "<script>\n"
			+ "    var img = document.getElementsByTagName(\"img\");\n"
			+ "    for (var i = 0; i < img.length; i++) {\n"
			+ "        img[i].style.width = \"100%\";\n"
			+ "        img[i].style.textIndent = \"0\";\n"
			+ "        img[i].parentNode.style.textIndent = \"0\";\n"
			+ "    }\n"
			+ "\n"
			+ "\n" + "</script>\n";

	private ImageView bodaIcon;
	private TextView hintView;
	private LinearLayout hintLayout,hintLayout2;
	/**
	 * Holds the server status of the last detail load, or "error" when the fetch returned nothing.
	 * Collecting is refused while it is "error".
	 */
	private String status = "";
	private String articleJson = "";
	private String message = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jishuxinxi);
		Intent intent = getIntent();
		articleId = intent.getStringExtra("id");
		bodaIcon = (ImageView) findViewById(R.id.boda);
		bodaIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MineActivity.showCallDialog(JishubiaozhunActivity.this);
			}
		});
		hintLayout = (LinearLayout) findViewById(R.id.HintLayout);
		hintLayout2 = (LinearLayout) findViewById(R.id.HintLayout2);
		hintView = (TextView) findViewById(R.id.Hint);
		hintView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens login; onResume then reloads the article with credentials when the user
				// comes back.
				startActivity(new Intent(JishubiaozhunActivity.this, LoginActivity.class));
			}
		});
		collectText = (TextView) findViewById(R.id.is);
		collectLayout = (LinearLayout) findViewById(R.id.shoucang);
		shareLayout = (LinearLayout) findViewById(R.id.fenxiang);
		titleView = (TextView) findViewById(R.id.title);
		titleTextView = (TextView) findViewById(R.id.tit);
		titleTextView.setText("技术标准");
		timeView = (TextView) findViewById(R.id.time);
		seeView = (TextView) findViewById(R.id.see);
		collectIcon = (ImageView) findViewById(R.id.collect);
		webView = (WebView) findViewById(R.id.webView1);
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		collectLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String Msg = "";
				if (BaseApplication.loggedIn) {
					// Collecting needs a login and a loaded article; otherwise a toast tells the
					// user which one is missing.
					if (!status.equals("error") && articles != null) {
						new CollectTask().execute("");
						return;
					} else
						Msg = "无法收藏";
				} else Msg = "请先登录";
				Toast.makeText(JishubiaozhunActivity.this, Msg, Toast.LENGTH_SHORT).show();
			}
		});
		shareLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sharing does nothing until an article has loaded, since the title comes from it.
				if (articles == null) return;
				String url = "http://m.dictapp.example/Article/" + articleId + "?tp=12";
				String title = articles.get(0).getName();
				share(url, title, JishubiaozhunActivity.this, articleId,12);
			}
		});
	}

	@Override
	protected void onResume() {
		// Runs on every resume, not just on creation, so returning from login or an upgrade screen
		// refreshes both access and the collected state.
		if (BaseApplication.loggedIn) {
			new ArticleDetailTask().execute("https://www.dictapp.example/App/Article?tp=12&id=" + articleId + "&compid=" + BaseApplication.userId + "&rcode=" + BaseApplication.userRcode + "&srcVal=ANDROID");
		} else {
			new ArticleDetailTask().execute("https://www.dictapp.example/App/Article?tp=12&id=" + articleId);
		}
		super.onResume();
	}

	public ProgressDialog progressDialog;

	/**
	 * Copies the bundled logo.png asset to path in 1024-byte chunks until read reports no more
	 * bytes. Any existing file at path is overwritten, and a failure is thrown as IOException.
	 */
	public static void copyLogoFromAssets(String path, Context context) throws IOException {
		FileOutputStream os = new FileOutputStream(path);
		InputStream is = context.getAssets().open("logo.png");
		int len;
		byte[] buffer = new byte[1024];
		while ((len = is.read(buffer)) > 0)
			os.write(buffer, 0, len);
		os.flush();
		is.close();
		os.close();
	}

	public static void share(final String url, String title, final Context context, final String articleId, final int tp) {
		try {
			// The share sheet takes an image path, so the logo is first written to a file. A copy
			// failure is only logged, and sharing goes on.
			copyLogoFromAssets("/sdcard/logo.png", context);
		} catch (IOException e) {
			e.printStackTrace();
		}
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setTitle(title);
		oks.setTitleUrl(url);
		oks.setText("耐材词典掌中握，专业翻译随身带！");
		oks.setImagePath("/sdcard/logo.png");
		oks.setUrl(url);
		oks.setComment("我在使用国际上第一款最为专业的耐火材料词汇辞典！快来一起使用吧~");
		oks.setSite(context.getString(R.string.app_name));
		oks.setSiteUrl(url);
		// Only a completed share reports integral points; errors and cancels are ignored.
		oks.setCallback(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
				reportShareIntegral(context, articleId, tp);
			}

			@Override
			public void onError(Platform platform, int i, Throwable throwable) {
			}

			@Override
			public void onCancel(Platform platform, int i) {
			}
		});
		oks.show(context);
	}

	/**
	 * Posts the user credentials together with the shared article's id and category. When the
	 * reply's status is not "error", the server's IntegralMsg is shown as a toast; network
	 * failures are silent.
	 */
	public static void reportShareIntegral(final Context context, String infoID, int categoryID) {
		HttpUtils requester = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("compid", "" + BaseApplication.userId);
		params.addBodyParameter("rcode", "" + BaseApplication.userRcode);
		params.addBodyParameter("infoID", "" + infoID);
		params.addBodyParameter("categoryID", "" + categoryID);
		requester.send(HttpRequest.HttpMethod.POST, "https://www.dictapp.example/App/ShareIntegral", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println("responseInfo:" + responseInfo.result);
						JSONObject res = JSON.parseObject(responseInfo.result);
						String status = res.getString("status");
						String IntegralMsg = res.getString("IntegralMsg");
						if (!status.equals("error")) {
							Toast.makeText(context, IntegralMsg, Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	class ArticleDetailTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... url) {
			// Runs off the main thread; onPostExecute treats a null result as a failed fetch.
			return InformationActivity.fetchText(url[0]);
		}

		@Override
		protected void onPostExecute(String string) {
			if (string != null) {
				articleJson = JSON.parseObject(string).getString("data");
				status = JSON.parseObject(string).getString("status");
				message = JSON.parseObject(string).getString("Msg");
				// No data means access was refused, so the hint panel is shown and its button
				// label follows the Msg text. A login prompt hides the second panel, while either
				// upgrade prompt shows it; a message matching none of these leaves the previous
				// label.
				if (articleJson == null) {
					hintLayout.setVisibility(View.VISIBLE);
					if (message.indexOf("请先登录") != -1) {
						hintLayout2.setVisibility(View.GONE);
						hintView.setText("登录");
					} else if (message.indexOf("请先升级付费会员") != -1) {
						hintLayout2.setVisibility(View.VISIBLE);
						hintView.setText("升级付费会员");
					} else if (message.indexOf("请先升级为VIP会员") != -1) {
						hintLayout2.setVisibility(View.VISIBLE);
						hintView.setText("升级为VIP会员");
					}
				} else {
					hintLayout.setVisibility(View.GONE);
					articles = parseArticles(articleJson);
					titleView.setText(articles.get(0).getName());
					timeView.setText("发布时间：" + articles.get(0).getDate());
					seeView.setText("浏览量：" + articles.get(0).getSee());
					isCollect = articles.get(0).getIsCollect();
					if (isCollect.equals("0")) {
						collectIcon.setBackgroundResource(R.drawable.shoucang);
						collectText.setText("收藏");
					} else {
						collectIcon.setBackgroundResource(R.drawable.yishoucang);
						collectText.setText("已收藏");
					}
					// JavaScript is enabled before loading so that imageScaleScript can run.
					webView.getSettings().setJavaScriptEnabled(true);
					webView.getSettings().setSupportZoom(true);
					webView.getSettings().setBuiltInZoomControls(true);
					webView.loadDataWithBaseURL("", articles.get(0).getContent() + imageScaleScript, "text/html", "UTF-8", "");
					webView.setWebViewClient(new WebViewClient() {
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							return false;
						}
					});
				}
			} else {
				status = "error";
			}
			// Dismisses the dialog shown in onPreExecute on every outcome, including a failed
			// fetch.
			progressDialog.dismiss();
			super.onPostExecute(string);
		}

		@Override
		protected void onPreExecute() {
			// The dialog can be canceled, but canceling only hides it; the task keeps running and
			// still updates the views.
			progressDialog = ProgressDialog.show(JishubiaozhunActivity.this, "", "正在加载",
					false, true, new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
						}
					});
			super.onPreExecute();
		}

	}

	/**
	 * Parses the data string as a JSON array, serializes it again and maps each element to
	 * JishuxinxiXQ, keeping the server's order.
	 */
	public static List<JishuxinxiXQ> parseArticles(String data) {
		JSONArray array = JSON.parseArray(data);
		String dataJSON = array.toJSONString();
		return JSON.parseArray(dataJSON, JishuxinxiXQ.class);
	}

	class CollectTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// articles is non-null here, since the click handler starts this task only after a
			// successful load.
			Map<String, String> paramsMap = new HashMap<>();
			paramsMap.put("compid", "" + BaseApplication.userId);
			paramsMap.put("rcode", BaseApplication.userRcode);
			paramsMap.put("srcVal", "ANDROID");
			paramsMap.put("categoryVal", "12");
			paramsMap.put("articleID", articleId);
			paramsMap.put("articleTitle", articles.get(0).getName());
			paramsMap.put("addTime", Utils.getCurrentTime2());
			return PostUtils.submitPostData("https://www.dictapp.example/App/MaterialCollect", paramsMap, "utf-8");
		}

		@Override
		protected void onPostExecute(String string) {
			if (string != null) {
				// Replies are matched by substring. "收藏成功" marks the article collected, while
				// "已收藏" means it already was, so a removal request follows and the button acts as
				// a toggle.
				if (string.indexOf("收藏成功") != -1) {
					collectIcon.setBackgroundResource(R.drawable.yishoucang);
					collectText.setText("已收藏");
					Toast.makeText(JishubiaozhunActivity.this, "收藏成功",
							Toast.LENGTH_SHORT).show();
				} else
				if (string.indexOf("已收藏") != -1) {
					new CancelCollectTask().execute("");
				}
			}
			super.onPostExecute(string);
		}
	}

	class CancelCollectTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> paramsMap = new HashMap<>();
			paramsMap.put("compid", "" + BaseApplication.userId);
			paramsMap.put("rcode", BaseApplication.userRcode);
			paramsMap.put("srcVal", "ANDROID");
			paramsMap.put("categoryVal", "12");
			paramsMap.put("articleID", articleId);
			paramsMap.put("articleTitle", articles.get(0).getName());
			// Same request as CollectTask plus op=remove, which asks the server to remove the
			// article from the user's collection.
			paramsMap.put("op", "remove");
			paramsMap.put("addTime", Utils.getCurrentTime2());
			return PostUtils.submitPostData("https://www.dictapp.example/App/MaterialCollect", paramsMap, "utf-8");
		}

		@Override
		protected void onPostExecute(String string) {
			if (string != null) {
				// Only a Msg of exactly "取消收藏" resets the icon and label; any other reply leaves
				// them as they were.
				if ("取消收藏".equals(JSON.parseObject(string).getString("Msg"))) {
					collectIcon.setBackgroundResource(R.drawable.shoucang);
					collectText.setText("收藏");
					Toast.makeText(JishubiaozhunActivity.this, "取消收藏",
							Toast.LENGTH_SHORT).show();
				}
			}
			super.onPostExecute(string);
		}
	}

}
