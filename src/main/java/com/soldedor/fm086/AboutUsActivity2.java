/*
 * Reuses the about-us layout to show a single web page in an embedded WebView, with JavaScript and
 * zoom controls enabled and the tab strip hidden. Links clicked inside the page keep loading in
 * the same WebView.
 */
package com.soldedor.fm086;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class AboutUsActivity2 extends Activity{

	private WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		System.out.println("111");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		
		TextView titleView = (TextView) findViewById(R.id.title);
		
		webView = (WebView) findViewById(R.id.webview);
		// the layout is shared with AboutUsActivity, whose tab strip has no pager here
		findViewById(R.id.indicator).setVisibility(View.GONE);
		//设置支持JavaScript脚本 
		webView.getSettings().setJavaScriptEnabled(true);
		//设置可以支持缩放 
		webView.getSettings().setSupportZoom(true);
		//设置出现缩放工具
		webView.getSettings().setBuiltInZoomControls(true);
		webView.loadUrl("http://www.portal.example/upload/app/about.html");
		//如果不设置WebViewClient，请求会跳转系统浏览器
		webView.setWebViewClient(new WebViewClient(){ 
			
            @Override 
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                // Returning false lets this WebView load the clicked URL itself instead of handing
                // it to another app.
                return false; 

            }
        }); 
		
		titleView.setText("关于我们");
	}
	
}
