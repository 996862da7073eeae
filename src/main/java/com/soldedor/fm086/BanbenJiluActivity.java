/*
 * Shows the version history web page in a WebView under a title bar whose back button finishes the
 * activity. No WebViewClient is set, so link navigation is left to the WebView's default handling.
 */
package com.soldedor.fm086;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

public class BanbenJiluActivity extends Activity {

	private TextView titleView;
	private ImageView backButton;

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_banben_jilu);
		
		titleView = (TextView)findViewById(R.id.title);
		backButton = (ImageView) findViewById(R.id.back_button);
		webView = (WebView) findViewById(R.id.webview);
		titleView.setText("版本记录");
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
        webView.loadUrl("http://www.portal.example/App/AppVersion");	
	}
}
