/*
 * Shows one image, whose address comes in the "url" extra, full screen through Glide with a
 * loading placeholder, and closes on any touch.
 */
package com.soldedor.fm086;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

public class ImageShower extends Activity{
	private ImageView imageView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageshower);
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		imageView = (ImageView) findViewById(R.id.img);
		final LoadingDialog loadingDialog = new LoadingDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();

		// The loading dialog closes after a fixed second, whether or not Glide has finished.
		new Handler().postDelayed(new Runnable(){
			public void run() {
				loadingDialog.dismiss();
			}
		}, 1000);
		DrawableTypeRequest<String> load = Glide.with(this).load(url);
		load.placeholder(R.drawable.loading);
		load.into(imageView);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
}
