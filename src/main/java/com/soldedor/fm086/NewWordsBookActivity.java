/*
 * Screen that hosts the new-words fragment and turns taps on the edit button into broadcasts.
 */
package com.soldedor.fm086;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.soldedor.fm086.base.BaseActivity;
import com.soldedor.fm086.fragment.NewWordsFragment;

/**
 * 生词本：承载 NewWordsFragment。标题栏的“编辑”按钮发广播开始或结束编辑，
 * 编辑状态和按钮文字由 fragment 通过这里的静态成员改写。
 */
public class NewWordsBookActivity extends BaseActivity {

	/** 是否处于编辑状态 */
	public static boolean isEditing;
	/** 标题栏的编辑按钮 */
	public static TextView editButton;
	/** 开始编辑的广播 */
	public static String editStartAction = "shengciben_bianji";
	/** 结束编辑的广播 */
	public static String editEndAction = "shengciben_quxiao";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_words_book);
		initViews();
		titleView.setText(R.string.new_words_title);
		// 上次离开时可能还在编辑
		isEditing = false;
		// editButton and isEditing are static so the fragment can reach them. This activity only
		// resets isEditing to false and never sets it to true, so each tap sends the start action
		// until the fragment flips it.
		editButton = (TextView) findViewById(R.id.new_words_edit);
		editButton.setOnClickListener(this);
		getFragmentManager().beginTransaction()
				.add(R.id.new_words_container, new NewWordsFragment())
				.commit();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_words_edit) {
			sendBroadcast(new Intent(isEditing ? editEndAction : editStartAction));
		} else {
			// Other views, such as the back button wired by initViews, fall through to the base
			// handler.
			super.onClick(v);
		}
	}
}
