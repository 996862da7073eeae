/*
 * Title-bar screen that shows the committee list fragment; its own back arrow closes the activity.
 */
package com.soldedor.fm086;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldedor.fm086.fragment.AboutUsFragment2;

/**
 * 评审委员会：显示 AboutUsFragment2 中的委员名单。
 */
public class PingShenWeiYuanHuiActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ping_shen_wei_yuan_hui);
		((TextView) findViewById(R.id.title)).setText(R.string.pingshenweiyuanhui_title);
		ImageView back = (ImageView) findViewById(R.id.back_button);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// Uses the support fragment manager because the activity extends FragmentActivity, so
		// AboutUsFragment2 must be a support-library fragment.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.pingshenweiyuanhui_container, new AboutUsFragment2())
				.commit();
	}
}
