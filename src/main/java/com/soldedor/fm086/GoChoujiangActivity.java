/*
 * Shows an activities page in a WebView whose URL is built from the stored user id and rcode, and
 * back navigation walks the WebView history before closing the screen. The page is loaded, but the
 * WebView is then hidden and a toast says there is no current activity, so the user sees only that
 * message.
 */
package com.soldedor.fm086;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldedor.fm086.base.BaseApplication;

public class GoChoujiangActivity extends Activity {
	private ImageView backButton;
	private WebView webView;
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_go_choujiang);
		backButton = (ImageView) findViewById(R.id.back_button);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText("最新活动");
		webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true); // 支持缩放
		webView.getSettings().setBuiltInZoomControls(true); // 设置出现缩放工具
		webView.getSettings().setUseWideViewPort(true); // 扩大比例的缩放
		webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 自适应屏幕
		webView.getSettings().setLoadWithOverviewMode(true);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
			}
		});
		// Returning true after loadUrl keeps tapped links inside this WebView instead of handing
		// them to another app.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

		});
		// userId and userRcode are read from static BaseApplication fields when the screen is
		// created and appended to the query as they are.
		webView.loadUrl("https://www.dict-service.example/DictIntegral/Activities?compid="
				+ BaseApplication.userId + "&rcode="
				+ BaseApplication.userRcode);
		webView.setVisibility(View.GONE);
		Toast.makeText(this, "活动已截止,暂无最新活动", Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the page history while there is any; any other key, or Back with no
		// history left, finishes the screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			// 覆写此方法实现加载网页前进后退
			webView.goBack();
			return true;
		}
		finish();
		return super.onKeyDown(keyCode, event);
	}
}
