/*
 * Shows a bottom-anchored wheel picker of enterprise types and returns the chosen one to the
 * caller, following the same flow as SelectModeAvtivity. onCreate sizes the window to the full
 * width and 28% of the screen height. initViews then sets the root layout to a fifth of the screen
 * height, fills the wheel through initWheelAdapter and selects the first entry. The finish tap
 * maps the wheel position to a name and an id and returns both as the activity result. It then
 * saves the position under typeid in the AddressID preferences and closes the screen.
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

public class SelectTypeActivity extends Activity {
	private WheelView typeWheel;
	private TextView finishView;
	private LinearLayout rootLayout;
	/**
	 * The wheel position indexes typeNames and typeIds alike, and the id at that position is
	 * returned as it stands, so entries must stay aligned by position.
	 */
	public static String[] typeNames = new String[] { "不限", "原料企业", "制品企业",
			"辅料企业", "设备企业", "钢铁企业", "铸造企业", "水泥企业", "玻璃企业",
			"陶瓷企业", "有色企业", "化工企业", "电力企业", "焦化企业", "工程承包企业", "其他下游企业", "科研院所" };
	private static String[] typeIds = new String[] { "0", "1", "2", "3", "4", "5",
			"6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16","17" };

	private String selectedType;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_type);
		BaseApplication.instance.addActivity(this);
		// The mode picker writes to this same preferences file; this screen writes only the typeid
		// key.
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
		getWindow().setAttributes(lp);

		getWindow().setGravity(Gravity.BOTTOM);

		initViews();
	}

	private void initViews() {
		finishView = (TextView) findViewById(R.id.txtFinishType);
		typeWheel = (WheelView) findViewById(R.id.wvType);
		rootLayout = (LinearLayout) findViewById(R.id.activity_select_type);

		ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
		int screenHeight = DisplayUtils.getScreenHeightPixels(this);
		// Example: with a 1920-pixel screen height the root layout is set to 384 pixels, which is
		// smaller than the 537-pixel window set in onCreate.
		params.height = screenHeight / 5;
		rootLayout.setLayoutParams(params);

		initWheelAdapter();
		typeWheel.setCurrentItem(0);
		typeWheel.setVisibleItems(7);

		finishView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedType = typeNames[typeWheel.getCurrentItem()];
				// Unlike the mode picker, only the name is blanked for the first entry; the id
				// still comes from typeIds, which gives 0 at index 0.
				if ("不限".equals(selectedType)) {
					selectedType = "";
				}
				Intent intent = new Intent(SelectTypeActivity.this, BasicInfoComActivity.class);
				intent.putExtra("type", selectedType);
				intent.putExtra("typeid", typeIds[typeWheel.getCurrentItem()]);
				setResult(Activity.RESULT_OK, intent);
				// Saves the wheel position rather than the id string; commit is synchronous, so
				// the value is stored before the screen closes.
				prefsEditor.putInt("typeid", typeWheel.getCurrentItem());
				prefsEditor.commit();
				finish();
			}
		});
	}

	private void initWheelAdapter() {
		WheelAdapter adapter = new ArrayWheelAdapter<String>(this, typeNames);

		adapter.setTextColor(Color.GRAY);
		typeWheel.setViewAdapter(adapter);
	}
}
