/*
 * Shows one help request passed in by the caller: onCreate reads a serialized WordHelpListItem
 * from the bean extra, then binds views and fills them with the item's content and, under a fixed
 * label, its perfected content.
 */
package com.soldedor.fm086;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldedor.fm086.base.BaseActivity;
import com.soldedor.fm086.beans.WordHelpListItem;

import com.lidroid.xutils.HttpUtils;

public class WordHelpDetailActivity extends BaseActivity {
	private TextView titleView, contentView, perfectContentView;
	private ImageView backButton;
	private WordHelpListItem item;
	public WordHelpDetailActivity() {
		new HttpUtils();
	}
	@Override
	public void onClick(View v) {
		
	}
	@Override
	protected void setupViews() {
		titleView.setText("生词求助");
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Only the perfected content gets the label prefix; the main content is shown as stored.
		contentView.setText(item.getContent());
		perfectContentView.setText("完善内容："+item.getPerfectContent());
	}
	protected void bindViews() {
		titleView = (TextView)findViewById(R.id.title);
		backButton = (ImageView)findViewById(R.id.back_button);
		contentView = (TextView)findViewById(R.id.tv_translate_detail1);
		perfectContentView = (TextView)findViewById(R.id.tv_translate_detail2);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_word_help_detail);
		// The item must be read before setupViews, which dereferences it.
		item = (WordHelpListItem)getIntent().getSerializableExtra("bean");
		bindViews();
		setupViews();
	}
}
