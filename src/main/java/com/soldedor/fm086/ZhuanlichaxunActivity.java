/*
 * Patent detail screen. Each onResume starts LoadDetailTask, which fetches the detail JSON off the
 * main thread, fills the field views and the collect icon, and stores the response status. The
 * collect button starts CollectTask, which posts an add request. If the reply says the item is
 * already collected, CollectTask chains CancelCollectTask, so one tap toggles the state. Sharing
 * hands the patent link and title to JishubiaozhunActivity.share.
 */
package com.soldedor.fm086;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.beans.ZhuanlichaxunXQ;
import com.soldedor.fm086.utils.PostUtils;
import com.soldedor.fm086.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 专利详情：显示一件专利的著录项目，可收藏（分类 102，需登录）和分享。
 * Intent 参数："id" 专利ID，"articleTitle" 发明名称（收藏和分享的标题）。
 */
public class ZhuanlichaxunActivity extends Activity {
	private String articleId;
	private String articleTitle;
	/**
	 * Starts empty. It becomes the server's status, or "error" when the fetch returned nothing.
	 * Only "error" blocks collecting, so a tap before the first load finishes is still allowed.
	 */
	private String status = "";
	/**
	 * Created in onPreExecute and dismissed in onPostExecute of each detail load.
	 */
	public ProgressDialog progressDialog;
	private LinearLayout shareButton;
	private LinearLayout collectButton;
	private TextView collectText;
	private ImageView collectIcon;
	private TextView titleView;//发明名称

	/**
	 * Turns the data array text into beans with fastjson; the detail load uses only the first
	 * element.
	 */
	public static List<ZhuanlichaxunXQ> parsePatents(String data) {
		return JSON.parseArray(data, ZhuanlichaxunXQ.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhuanlichaxun);

		Intent intent = getIntent();
		articleId = intent.getStringExtra("id");
		articleTitle = intent.getStringExtra("articleTitle");
		collectText = (TextView) findViewById(R.id.is);
		collectIcon = (ImageView) findViewById(R.id.collect);
		collectButton = (LinearLayout) findViewById(R.id.shoucang);
		shareButton = (LinearLayout) findViewById(R.id.fenxiang);
		titleView = (TextView) findViewById(R.id.title);
		// The title from the intent shows at once and is replaced by the fetched invention name
		// when data arrives.
		titleView.setText(articleTitle);

		collectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login is checked first, so a guest gets the login prompt even when the load
				// failed.
				if (BaseApplication.loggedIn) {
					if (!"error".equals(status)) {
						new CollectTask().execute("");
					} else {
						Toast.makeText(ZhuanlichaxunActivity.this, "无法收藏", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(ZhuanlichaxunActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
				}
			}
		});
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shared link is the mobile patent page with articleId appended; 102 is the
				// same category used for collecting.
				String url = "http://m.dictapp.example/Patent/" + articleId;
				JishubiaozhunActivity.share(url, articleTitle, ZhuanlichaxunActivity.this, articleId, 102);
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
		// 登录后带上 compid 和 rcode，用于判断是否已收藏
		if (BaseApplication.loggedIn) {
			// Runs on every resume, not only on create, so the collect state is refreshed after
			// the user comes back from the login screen.
			new LoadDetailTask().execute("https://www.dictionary-service.example/App/PatentDetail?id=" + articleId
					+ "&compid=" + BaseApplication.userId + "&rcode=" + BaseApplication.userRcode + "&srcVal=ANDROID");
		} else {
			new LoadDetailTask().execute("https://www.dictionary-service.example/App/PatentDetail?id=" + articleId);
		}
		super.onResume();
	}

	/**
	 * Every id passed in must belong to a TextView in this layout.
	 */
	private void setField(int id, String value) {
		((TextView) findViewById(id)).setText(value);
	}

	private void showCollected(boolean collected) {
		if (collected) {
			collectIcon.setBackgroundResource(R.drawable.yishoucang);
			collectText.setText("已收藏");
		} else {
			collectIcon.setBackgroundResource(R.drawable.shoucang);
			collectText.setText("收藏");
		}
	}

	class LoadDetailTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// Runs on a worker thread; only onPostExecute touches views.
			System.out.println(params[0]);
			return InformationActivity.fetchText(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				JSONObject response = JSON.parseObject(result);
				// status is stored even when data is missing, so such a reply leaves collecting
				// enabled unless its status is "error".
				status = response.getString("status");
				String data = response.getString("data");
				if (data != null) {
					ZhuanlichaxunXQ patent = parsePatents(data).get(0);
					titleView.setText(patent.getInventname());
					setField(R.id.applyid, patent.getApplyid());
					setField(R.id.applydate, patent.getApplydate());
					setField(R.id.publicationnumber, patent.getPublicationnumber());
					setField(R.id.openday, patent.getOpenday());
					setField(R.id.afficheid, patent.getAfficheid());
					setField(R.id.affichedate, patent.getAffichedate());
					setField(R.id.announcementday, patent.getAnnouncementday());
					setField(R.id.authorizationday, patent.getAuthorizationday());
					setField(R.id.applyman, patent.getApplyman());
					setField(R.id.address, patent.getAddress());
					setField(R.id.postalcode, patent.getPostalcode());
					setField(R.id.countryprovince, patent.getCountryprovince());
					setField(R.id.inventman, patent.getInventman());
					setField(R.id.agency, patent.getAgency());
					setField(R.id.agencyaddress, patent.getAgencyaddress());
					setField(R.id.agent, patent.getAgent());
					setField(R.id.priority, patent.getPriority());
					setField(R.id.explainbookpage, patent.getExplainbookpage());
					setField(R.id.add_onspicpage, patent.getAdd_onspicpage());
					setField(R.id.tabloid, patent.getTabloid());
					setField(R.id.droitrequest, patent.getDroitrequest());
					setField(R.id.approvalhistory, patent.getApprovalhistory());
					// A null isCollect counts as not collected. Any value other than "0", for
					// example "1", shows the collected icon.
					String isCollect = patent.getIsCollect();
					// "0" 为未收藏
					showCollected(isCollect != null && !isCollect.equals("0"));
				}
			} else {
				// A failed fetch sets "error", which makes later collect taps show the
				// cannot-collect toast instead of posting.
				status = "error";
			}
			// Dismissed on both paths. If the user already cancelled the dialog, dismissing it
			// again does nothing.
			progressDialog.dismiss();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// Cancelable: backing out only closes the dialog, and the task still runs and fills
			// the views when it finishes.
			progressDialog = ProgressDialog.show(ZhuanlichaxunActivity.this, "", "正在加载", false,
					true, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
						}
					});
			super.onPreExecute();
		}
	}

	/**
	 * 收藏参数；remove 为 true 时取消收藏。
	 */
	private Map<String, String> collectParams(boolean remove) {
		// Add and remove use this same form; only op=remove tells them apart. userId becomes a
		// string by concatenation, and addTime is the current time from Utils.
		Map<String, String> param = new HashMap<String, String>();
		param.put("compid", "" + BaseApplication.userId);
		param.put("rcode", BaseApplication.userRcode);
		param.put("srcVal", "ANDROID");
		param.put("categoryVal", "102");
		param.put("articleID", articleId);
		param.put("articleTitle", articleTitle);
		if (remove) {
			param.put("op", "remove");
		}
		param.put("addTime", Utils.getCurrentTime2());
		return param;
	}

	class CollectTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// Sends the add form; the reply is checked as plain text, not parsed.
			return PostUtils.submitPostData(
					"https://www.dictionary-service.example/App/MaterialCollect", collectParams(false), "utf-8");
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				System.out.println(result);
				// A reply that contains the success phrase marks the item collected. One that
				// contains the already-collected phrase starts the removal. Any other reply, or
				// null, changes nothing.
				if (result.indexOf("收藏成功") != -1) {
					showCollected(true);
					Toast.makeText(ZhuanlichaxunActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
				} else if (result.indexOf("已收藏") != -1) {
					// 已收藏：再点一次即取消收藏
					new CancelCollectTask().execute("");
				}
			}
			super.onPostExecute(result);
		}
	}

	class CancelCollectTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return PostUtils.submitPostData(
					"https://www.dictionary-service.example/App/MaterialCollect", collectParams(true), "utf-8");
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				System.out.println(result);
				// Unlike the add reply, this one is parsed as JSON, and only an exact match on Msg
				// counts as success.
				if ("取消收藏".equals(JSON.parseObject(result).getString("Msg"))) {
					showCollected(false);
					Toast.makeText(ZhuanlichaxunActivity.this, "取消收藏", Toast.LENGTH_SHORT).show();
				}
			}
			super.onPostExecute(result);
		}
	}
}
