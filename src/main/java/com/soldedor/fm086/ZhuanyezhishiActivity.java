/*
 * Shows one category-6 article whose id arrives in the intent, and lets a logged-in user toggle it
 * as a favourite or share it. Every onResume starts ArticleLoadTask, whose onPostExecute fills the
 * title, date, view count, favourite icon and WebView, or shows a hint panel when the server sends
 * no data. The fields status, data, msg and articles are written only by that task and read by the
 * click listeners, so favouriting and sharing wait for a successful load. CollectTask posts an add
 * request, and when the server answers that the article is already saved it chains
 * CancelCollectTask, so one button toggles both ways.
 */
package com.soldedor.fm086;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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

public class ZhuanyezhishiActivity extends Activity{
	private TextView headerTitle;
	private String articleId;
	public ProgressDialog progressDialog;
	private TextView titleView;
	private TextView timeView;
	private TextView seeView;
	private ImageView collectImage;
	private WebView webView;
	/**
	 * Set to "error" when the fetch returns null, otherwise to the server's status value; the
	 * favourite button refuses while it is "error".
	 */
	private String status = ""; // 文章加载状态
	private String data = ""; // 文章内容
	private String msg = ""; // 无内容时的提示消息
	private LinearLayout hintLayout;
	private LinearLayout hintLayout2;
	private TextView hintButton;
	private ImageView bodaImage;
	private String isCollect; // 用于判断是否已收藏
	private LinearLayout collectLayout;  // 收藏
	private LinearLayout shareLayout; // 分享
	private TextView collectText;  // 收藏文字

	/**
	 * Stays null until a response with data is parsed; only element 0 is ever read, and a later
	 * load without data leaves the previous list in place.
	 */
	private List<JishuxinxiXQ> articles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jishuxinxi);

		Intent intent = getIntent();
		articleId = intent.getStringExtra("id");
		collectText = (TextView)findViewById(R.id.is);  // 收藏文字
		collectLayout = (LinearLayout)findViewById(R.id.shoucang); // 收藏
		shareLayout = (LinearLayout)findViewById(R.id.fenxiang); // 分享

		// 点击拨打电话
		bodaImage = (ImageView)findViewById(R.id.boda);
		bodaImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println(1111111);
				MineActivity.showCallDialog(ZhuanyezhishiActivity.this);
			}
		});

		hintLayout = (LinearLayout)findViewById(R.id.HintLayout);
		hintLayout2 = (LinearLayout)findViewById(R.id.HintLayout2);
		hintButton = (TextView)findViewById(R.id.Hint);
		hintButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ZhuanyezhishiActivity.this, LoginActivity.class);
				startActivity(intent);
			}
		});
		titleView = (TextView)findViewById(R.id.title);
		headerTitle = (TextView) findViewById(R.id.tit);
		headerTitle.setText("专业知识");
		timeView = (TextView)findViewById(R.id.time);
		seeView = (TextView)findViewById(R.id.see);
		collectImage = (ImageView)findViewById(R.id.collect);
		webView = (WebView)findViewById(R.id.webView1);
		findViewById(R.id.back_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 收藏按钮监听
		collectLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (BaseApplication.loggedIn) {
					// A non-null list proves a load succeeded, which CollectTask needs for the
					// article title.
					if (!status.equals("error") && articles != null) {
						//已登录且文章已加载
						CollectTask task = new CollectTask();  // 调用收藏任务
						task.execute("");
					} else {
						Toast.makeText(ZhuanyezhishiActivity.this, "无法收藏", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(ZhuanyezhishiActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// 分享
		shareLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sharing needs the loaded title, so taps before the first successful load are
				// ignored.
				if (articles == null) return;
				// tp=6 matches the category used in the load URL, in categoryVal and in the 6
				// passed to share.
				String url = "http://m.portal.example/Article/" + articleId + "?tp=6";
				String title = articles.get(0).getName();
				JishubiaozhunActivity.share(url, title, ZhuanyezhishiActivity.this, articleId, 6);
			}
		});
	}
	@Override
	protected void onResume() {
		// 若已登录，则发送用户id及rcode，用于判断该文章是否被收藏
		if (BaseApplication.loggedIn) {
			// Running on every resume means returning from LoginActivity reloads with compid and
			// rcode, so the server can send the content and this user's isCollect value.
			new ArticleLoadTask().execute("https://www.portal.example/App/Article?tp=6&id=" + articleId + "&compid=" + BaseApplication.userId + "&rcode=" + BaseApplication.userRcode + "&srcVal=ANDROID");
		} else {
			new ArticleLoadTask().execute("https://www.portal.example/App/Article?tp=6&id=" + articleId);
		}
		super.onResume();
	}

	/**
	 * Parses the text as a JSON array, serialises it again and binds each element to JishuxinxiXQ.
	 */
	public static List<JishuxinxiXQ> parseArticles(String articlesJson) {
		JSONArray jArray = JSON.parseArray(articlesJson);
		String articlesString = jArray.toJSONString();
		return JSON.parseArray(articlesString, JishuxinxiXQ.class);
	}

	// 加载文章
	class ArticleLoadTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			// The dialog is kept in a field so onPostExecute can close it; cancelling only closes
			// the dialog and leaves the task running.
			progressDialog = ProgressDialog.show(ZhuanyezhishiActivity.this, "", "正在加载", false, true, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// A null result is treated in onPostExecute as a failed load.
			return InformationActivity.fetchText(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				System.out.println(result);
				// The response is parsed once per key; "Msg" explains why "data" is absent.
				data = JSON.parseObject(result).getString("data");
				status = JSON.parseObject(result).getString("status");
				msg = JSON.parseObject(result).getString("Msg");
				// No data means the content was withheld; the text of msg picks the prompt, e.g. a
				// msg containing "请先登录" hides the second hint and labels the button 登录, though the
				// button always opens LoginActivity.
				if (data == null) {
					System.out.println("Msg:" + msg);
					// 无内容时显示提示
					hintLayout.setVisibility(View.VISIBLE);
					if (msg.indexOf("请先登录") != -1) {
						System.out.println("欲阅读全文,请先登录");
						hintLayout2.setVisibility(View.GONE);
						hintButton.setText("登录");
					} else if (msg.indexOf("请先升级付费会员") != -1) {
						hintLayout2.setVisibility(View.VISIBLE);
						hintButton.setText("升级付费会员");
					} else if (msg.indexOf("请先升级为VIP会员") != -1) {
						hintLayout2.setVisibility(View.VISIBLE);
						hintButton.setText("升级为VIP会员");
					}
				} else {
					// Success path: the hint panel is hidden, which clears it after a later load
					// succeeds.
					hintLayout.setVisibility(View.GONE);
					articles = parseArticles(data);
					titleView.setText(articles.get(0).getName());
					timeView.setText("发布时间：" + articles.get(0).getDate());
					seeView.setText("浏览量：" + articles.get(0).getSee());

					isCollect = articles.get(0).getIsCollect();
					// "0" means not yet saved; any other value shows the saved icon and text.
					if (isCollect.equals("0")) {
						collectImage.setBackgroundResource(R.drawable.shoucang);
						collectText.setText("收藏");
					} else {
						collectImage.setBackgroundResource(R.drawable.yishoucang);
						collectText.setText("已收藏");
					}

					// 配置webView
					webView.getSettings().setJavaScriptEnabled(true);
					// JavaScript is enabled so the imageScaleScript appended to the article HTML
					// below can run.
					webView.getSettings().setSupportZoom(true);
					webView.getSettings().setBuiltInZoomControls(true);
					// 加载文章内容
					webView.loadDataWithBaseURL("", articles.get(0).getContent() + JishubiaozhunActivity.imageScaleScript, "text/html", "UTF-8", "");
				}
			} else {
				// Views keep whatever they showed before; only the favourite button reacts to this
				// flag.
				status = "error";
			}
			// Runs on both the success and the failure path so the dialog never stays open.
			progressDialog.dismiss();
			super.onPostExecute(result);
		}
	}

	// 收藏任务
	class CollectTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// articles is non-null here because the click listener checks it before starting the
			// task.
			Map<String, String> postData = new HashMap<String, String>();
			postData.put("compid", "" + BaseApplication.userId);
			postData.put("rcode", BaseApplication.userRcode);
			postData.put("srcVal", "ANDROID");
			postData.put("categoryVal", "6");
			postData.put("articleID", articleId);
			postData.put("articleTitle", articles.get(0).getName());
			System.out.println(articles.get(0).getName());
			postData.put("addTime", Utils.getCurrentTime2());
			return PostUtils.submitPostData("https://www.portal.example/App/MaterialCollect", postData, "utf-8");
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				System.out.println(result);
				// The reply is matched by substring, not parsed; "收藏成功" marks the article as
				// added, "已收藏" means it was already saved and triggers removal, and any other
				// reply changes nothing.
				if (result.indexOf("收藏成功") != -1) {
					collectImage.setBackgroundResource(R.drawable.yishoucang);
					collectText.setText("已收藏");
					Toast.makeText(ZhuanyezhishiActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
				} else if (result.indexOf("已收藏") != -1) {
					new CancelCollectTask().execute("");
				}
			}
			super.onPostExecute(result);
		}

	}

	// 取消收藏
	class CancelCollectTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... strings) {
			Map<String, String> postData = new HashMap<String, String>();
			postData.put("compid", "" + BaseApplication.userId);
			postData.put("rcode", BaseApplication.userRcode);
			postData.put("srcVal", "ANDROID");
			postData.put("categoryVal", "6");
			postData.put("articleID", articleId);
			postData.put("articleTitle", articles.get(0).getName());
			// Same fields as the add request; op=remove turns it into a removal.
			postData.put("op", "remove");
			postData.put("addTime", Utils.getCurrentTime2());
			return PostUtils.submitPostData("https://www.portal.example/App/MaterialCollect", postData, "utf-8");
		}

		@Override
		protected void onPostExecute(String s) {
			if (s != null) {
				System.out.println(s);
				// Unlike CollectTask, the reply is parsed as JSON, and only an exact Msg of "取消收藏"
				// resets the icon and text.
				if ("取消收藏".equals(JSON.parseObject(s).getString("Msg"))) {
					collectImage.setBackgroundResource(R.drawable.shoucang);
					collectText.setText("收藏");
					Toast.makeText(ZhuanyezhishiActivity.this, "取消收藏", Toast.LENGTH_SHORT).show();
				}
			}
			super.onPostExecute(s);
		}
	}
}
