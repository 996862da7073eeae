/*
 * Shows a bottom-anchored wheel picker of business modes and returns the chosen one to the caller
 * as an activity result. onCreate sizes the window to the full screen width and 28% of the screen
 * height. initViews then sets the root layout to a fifth of the screen height, fills the wheel
 * through initWheelAdapter and starts it at the first entry. Tapping the finish text uses the
 * wheel position as an index into two parallel arrays, sends the name and id back, stores the
 * index in shared preferences and closes the screen.
 */
package com.soldedor.fm086;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.three.ArrayWheelAdapter;
import com.soldedor.fm086.three.WheelAdapter;
import com.soldedor.fm086.three.WheelView;
import com.soldedor.fm086.utils.DisplayUtils;

public class SelectModeAvtivity extends Activity {
	private WheelView modeWheel;
	private TextView finishView;
	private LinearLayout rootLayout;
	/**
	 * Index i of modeNames pairs with index i of modeIds, and the wheel position is used directly
	 * as that index, so both arrays must keep the same order.
	 */
	public static String[] modeNames = new String[] { "不限", "生产加工", "经商贸易",
			"商业服务", "政府或其他机构" };
	private static String[] modeIds = new String[] { "0", "1", "2", "3", "4" };

	private String selectedMode;
	private String selectedModeId = "";
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_mode_avtivity);
		BaseApplication.instance.addActivity(this);
		// This preferences file is also written by SelectTypeActivity; this screen writes only the
		// modelid key.
		prefs = getSharedPreferences("AddressID", MODE_PRIVATE);
		prefsEditor = prefs.edit();

		// 获取屏幕的像素
		Display d = getWindowManager().getDefaultDisplay();
		// 设置布局尺寸
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// 高度
		lp.height = (int) (d.getHeight() * 0.28);
		// 宽度
		lp.width = (int) (d.getWidth() * 1.0);
		// Example: on a 1920-pixel-tall display the window gets 537 pixels (1920 * 0.28,
		// truncated) and the full display width.
		getWindow().setAttributes(lp);

		getWindow().setGravity(Gravity.BOTTOM);

		initViews();
	}

	private void initViews() {
		finishView = (TextView) findViewById(R.id.txtFinishMode);
		modeWheel = (WheelView) findViewById(R.id.wvMode);
		rootLayout = (LinearLayout) findViewById(R.id.activity_select_mode);

		ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
		int screenHeight = DisplayUtils.getScreenHeightPixels(this);
		params.height = screenHeight / 5;
		rootLayout.setLayoutParams(params);

		initWheelAdapter();
		modeWheel.setCurrentItem(0);
		modeWheel.setVisibleItems(7);

		finishView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedMode = modeNames[modeWheel.getCurrentItem()];
				selectedModeId = modeIds[modeWheel.getCurrentItem()];
				// The first entry means no restriction, so it returns an empty name but keeps the
				// id 0, which is the same id modeIds already holds at index 0.
				if ("不限".equals(selectedMode)) {
					selectedMode = "";
					selectedModeId = "0";
				}
				Intent intent = new Intent(SelectModeAvtivity.this,
						BasicInfoComActivity.class);
				intent.putExtra("model", selectedMode);
				intent.putExtra("modelid", selectedModeId);
				// The Intent only carries result data back to whichever activity started this one
				// for a result; the result must be set before finish for it to be delivered.
				setResult(Activity.RESULT_OK, intent);

				// Stores the wheel index rather than the id string; commit writes synchronously,
				// so the value is saved before the screen closes.
				prefsEditor.putInt("modelid", modeWheel.getCurrentItem());
				prefsEditor.commit();
				finish();
			}
		});
	}

	private void initWheelAdapter() {
		WheelAdapter adapter = new ArrayWheelAdapter<String>(this, modeNames);

		adapter.setTextColor(Color.GRAY);
		modeWheel.setViewAdapter(adapter);
	}
}
