/*
 * Shows a static translation-instructions screen with a title bar whose back button closes it.
 */
package com.soldedor.fm086;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldedor.fm086.base.BaseActivity;

public class FanYiShuoMingActivity extends BaseActivity{

	private ImageView backButton;
	private TextView title;

	@Override
	protected void setupTitleAndBack() {
		title.setText("翻译说明");
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fan_yi_shuo_ming);
		bindViews();
		// bindViews must run first, because setupTitleAndBack uses the title and backButton fields
		// that it assigns.
		setupTitleAndBack();
	}

	protected void bindViews() {
		backButton = (ImageView) findViewById(R.id.back_button);
		title = (TextView) findViewById(R.id.title);
	}

	@Override
	public void onClick(View view) {

	}
}
