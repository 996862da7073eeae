/*
 * Shows the credit shop page in a WebView, passing the user's compid and rcode in the URL, with
 * zoom and overview layout turned on. Both the on-screen back button and the hardware Back key
 * step back through the page history and close the screen only when there is none.
 */
package com.soldedor.fm086;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldedor.fm086.base.BaseActivity;
import com.soldedor.fm086.base.BaseApplication;

public class JiFenGuanLiActivity extends BaseActivity{
	
	private ImageView backButton;
	private TextView titleView;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_go_choujiang);
		
		backButton = (ImageView) findViewById(R.id.back_button);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText("积分商城");
		webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);	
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
		
		webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
		
		Log.d(BaseActivity.TAG, "shouldOverrideUrlLoading: http://www.termdict.example/App/CreditShop?compid="
				+ BaseApplication.userId);
		webView.loadUrl("https://www.termdict.example/App/CreditShop?compid=" + BaseApplication.userId
				+ "&rcode=" + BaseApplication.userRcode);
		
		// This client replaces the one set above. Before each link is followed it copies the
		// current page's title into the title bar, and the default result lets the WebView load
		// the link itself.
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				titleView.setText(view.getTitle());
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed when there is page history; otherwise finish runs and the event still
		// goes on to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
