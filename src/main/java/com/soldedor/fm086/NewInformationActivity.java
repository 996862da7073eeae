/*
 * The library's entry menu: six tiles each set the static InformationActivity.type to a value from
 * 1 to 6 and then open InformationActivity. The back button is hidden, and the tile layout replays
 * its zoom-in animation each time the screen resumes.
 */
package com.soldedor.fm086;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldedor.fm086.base.CustomLayoutAnimationController;

public class NewInformationActivity extends Activity {
	private LinearLayout talentDemandLayout;
	private LinearLayout techStandardLayout;
	private LinearLayout techCooperationLayout;
    private LinearLayout talentRecruitLayout;
    private LinearLayout professionalLayout;
    private LinearLayout patentQueryLayout;
    private LinearLayout dataBankLayout ;
	private LinearLayout dataBankLayout1 ;
	private LinearLayout dataBankLayout2 ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newinformation);
		talentDemandLayout=(LinearLayout) findViewById(R.id.rencaiqiuzhi);
		techStandardLayout=(LinearLayout) findViewById(R.id.jishubiaozhun);
		techCooperationLayout=(LinearLayout) findViewById(R.id.jishuhezuo);
		talentRecruitLayout=(LinearLayout) findViewById(R.id.rencaizhaopin);
		professionalLayout=(LinearLayout) findViewById(R.id.zhuanyezhishi);
		patentQueryLayout=(LinearLayout) findViewById(R.id.zhuanlichaxun);
		dataBankLayout = (LinearLayout) findViewById(R.id.ll_dataBank);
		dataBankLayout1 = (LinearLayout) findViewById(R.id.ll_dataBank1);
		dataBankLayout2 = (LinearLayout) findViewById(R.id.ll_dataBank2);
		// The back button is hidden and no listener is set on it, so this screen can only be left
		// by the system back key or by navigating elsewhere.
		findViewById(R.id.back_button).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title)).setText("资料库");
		
		//点击事件
		talentDemandLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The type is set before startActivity because InformationActivity reads this
				// static field rather than an Intent extra. The six tiles map, in order, to values
				// 1 through 6.
				InformationActivity.type=1;
				startActivity(new Intent(NewInformationActivity.this, InformationActivity.class));
			}
		});
		techStandardLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InformationActivity.type=2;
				startActivity(new Intent(NewInformationActivity.this, InformationActivity.class));
			}
		});
		techCooperationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InformationActivity.type=3;
				startActivity(new Intent(NewInformationActivity.this, InformationActivity.class));
			}
		});
		talentRecruitLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InformationActivity.type=4;
				startActivity(new Intent(NewInformationActivity.this, InformationActivity.class));
			}
		});
		professionalLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InformationActivity.type=5;
				startActivity(new Intent(NewInformationActivity.this, InformationActivity.class));
			}
		});
		patentQueryLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InformationActivity.type=6;
				startActivity(new Intent(NewInformationActivity.this, InformationActivity.class));
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		  // Building the controllers in onResume replays the animation every time the user returns
		  // from InformationActivity, not only on first creation.
		  Animation zoomIn = AnimationUtils.loadAnimation(this, R.anim.zoomin);
	        LayoutAnimationController lac = new CustomLayoutAnimationController(zoomIn);
			LayoutAnimationController lac2 = new CustomLayoutAnimationController(zoomIn);
	        lac.setOrder(7);
	        lac.setDelay(0.5f);
			lac2.setOrder(7);
			lac2.setDelay(0.3f);
	        // lac2 is the controller attached, so each child's start is staggered by 0.3 of the
	        // animation's duration; lac is configured but never attached.
	        dataBankLayout.setLayoutAnimation(lac2);
	        dataBankLayout.startLayoutAnimation();
	}

}
