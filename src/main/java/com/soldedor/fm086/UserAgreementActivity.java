/*
 * Shows a static user-agreement page. The layout is inflated, the two header views are bound, the
 * title is set and the back button closes the screen. The views must be bound before initListeners
 * uses them.
 */
package com.soldedor.fm086;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldedor.fm086.base.BaseActivity;

public class UserAgreementActivity extends BaseActivity {

	private TextView titleView;
	private ImageView backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_agreement);
		initViews();
		initListeners();
	}
	
	@Override
	protected void initListeners() {
		titleView.setText("用户协议");
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserAgreementActivity.this.finish();
			}

		});
	}

	
	/**
	 * onCreate calls this before initListeners so titleView and backButton are not null.
	 */
	protected void initViews() {
		titleView = (TextView) findViewById(R.id.title);
		backButton = (ImageView) findViewById(R.id.back_button);
	}
	
	@Override
	public void onClick(View v) {

	}
}
