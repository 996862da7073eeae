/*
 * Root screen of the translation tab: a pick button, an instructions link and an orders link, all
 * handled by the one onClick switch.
 */
package com.soldedor.fm086;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soldedor.fm086.base.BaseActivity;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.selecepic.ImgFileListActivity;

/**
 * 专业翻译：HomeActivity 的第三个标签页。选择图片提交翻译资料（需要登录，选好后进入
 * TiJiaoZiLiaoActivity），查看翻译说明，登录后查看翻译订单。
 */
public class ZhuanYeFanYiActivity extends BaseActivity {

	private Button pickButton;
	private TextView instructionsLink;
	private TextView ordersLink;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhuan_ye_fan_yi);
		initViews();
		// Listeners are attached after initViews because they need the fields it fills.
		initListeners();
	}

	@Override
	protected void initViews() {
		super.initViews();
		titleView.setText(R.string.zhuanyefanyi_title);
		// 标签页的根页面，不需要返回按钮
		findViewById(R.id.back_button).setVisibility(View.GONE);
		pickButton = (Button) findViewById(R.id.zhuanyefanyi_pick);
		instructionsLink = (TextView) findViewById(R.id.zhuanyefanyi_shuoming);
		ordersLink = (TextView) findViewById(R.id.zhuanyefanyi_dingdan);
	}

	@Override
	protected void initListeners() {
		pickButton.setOnClickListener(this);
		instructionsLink.setOnClickListener(this);
		ordersLink.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 登录状态可能在别的页面改变，回到本页时刷新订单入口
		ordersLink.setVisibility(BaseApplication.loggedIn ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zhuanyefanyi_pick:
			// Picking images requires login. A guest is sent to the login screen instead and must
			// tap again afterwards, since nothing here resumes the pick.
			if (BaseApplication.loggedIn) {
				openActivity(ImgFileListActivity.class);
			} else {
				openActivity(LoginActivity.class);
			}
			break;
		case R.id.zhuanyefanyi_shuoming:
			openActivity(FanYiShuoMingActivity.class);
			break;
		// No login check is needed here because onResume hides this link from guests.
		case R.id.zhuanyefanyi_dingdan:
			openActivity(FanyidingdanActivity.class);
			break;
		}
	}
}
