/*
 * A menu of six favourite categories. Each tile opens FavoritesActivity after setting the static
 * FavoritesActivity.currentType to a number from 1 to 6. Other screens can hide a category row by
 * broadcasting one of the six public action strings. Each string has its own receiver, registered
 * in onCreate and unregistered in onDestroy. Every time the screen comes back into view, onResume
 * resets the static edit flags of the six category fragments.
 */
package com.soldedor.fm086;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldedor.fm086.base.CustomLayoutAnimationController;
import com.soldedor.fm086.fragment.F_JishubiaozhunFragment;
import com.soldedor.fm086.fragment.F_JishuhezuoFragment;
import com.soldedor.fm086.fragment.F_RencaiqiuzhiFragment;
import com.soldedor.fm086.fragment.F_RencaizhaopinFragment;
import com.soldedor.fm086.fragment.F_ZhuanlichaxunFragment;
import com.soldedor.fm086.fragment.F_zhuanyezhishiFragment;

/**
 * Nothing here overrides fragment behaviour; FragmentActivity is only the base class, and all
 * state shared with other screens goes through static fields.
 */
public class NewFavoritesActivity extends FragmentActivity {
	private LinearLayout techCooperationLayout;
	private LinearLayout talentRecruitLinearLayout;
	private LinearLayout professionalLinearLayout;
	private LinearLayout patentQueryLinearLayout;
	/**
	 * These strings are public so that a sender can build its Intent from the same constant. Each
	 * action is matched by exactly one IntentFilter in onCreate.
	 */
	public static String clearJsInfoAction="qingkong1";
	public static String clearJsStandardAction="qingkong2";
	public static String clearJsCooperationAction="qingkong3";
	public static String clearTalentRecruitAction="qingkong4";
	public static String clearProfessionalAction="qingkong5";
	public static String clearPatentQueryAction="qingkong6";
	private TextView jsInfoCount;
	
	private TextView jsStandardCount;
	private TextView jsCooperationCount;
	private TextView talentRecruitCount;
	private TextView professionalCount;
	private TextView patentQueryCount;
	private RelativeLayout jsInfoLayout;
	private RelativeLayout jsStandardLayout;
	private RelativeLayout jsCooperationLayout;
	private RelativeLayout talentRecruitLayout;
	private RelativeLayout professionalLayout;
	private RelativeLayout patentQueryLayout;
	private LinearLayout techInfoLayout;
	private LinearLayout techStandardLayout;
	//广播部分
	BroadcastReceiver jsInfoReceiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Rows are hidden with GONE rather than INVISIBLE, so the rows below move up to fill
			// the space. Nothing in this class makes a row visible again; a hidden row reappears
			// only when the activity is created again.
			jsInfoLayout.setVisibility(View.GONE);
		}
	};
	BroadcastReceiver jsStandardReceiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			jsStandardLayout.setVisibility(View.GONE);
		}
	};
	BroadcastReceiver jsCooperationReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			jsCooperationLayout.setVisibility(View.GONE);
		}
	};
	BroadcastReceiver talentRecruitReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			talentRecruitLayout.setVisibility(View.GONE);
		}
	};
	BroadcastReceiver professionalReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			professionalLayout.setVisibility(View.GONE);
		}
	};
	BroadcastReceiver patentQueryReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			patentQueryLayout.setVisibility(View.GONE);
		}
	};
	private LinearLayout dataBankLayout ;
	private LinearLayout dataBankLayout1 ;
	private LinearLayout dataBankLayout2 ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newfavorites);
		//注册广播
		IntentFilter jsInfoFilter=new IntentFilter(clearJsInfoAction);
		// The receivers are registered before the row fields are assigned. Broadcasts registered
		// without a handler are delivered on the main thread, which is busy running onCreate, so
		// no onReceive can run before the assignments below are done.
		registerReceiver(jsInfoReceiver, jsInfoFilter);
		IntentFilter jsStandardFilter=new IntentFilter(clearJsStandardAction);
		registerReceiver(jsStandardReceiver, jsStandardFilter);
		IntentFilter jsCooperationFilter=new IntentFilter(clearJsCooperationAction);
		registerReceiver(jsCooperationReceiver, jsCooperationFilter);
		IntentFilter talentRecruitFilter=new IntentFilter(clearTalentRecruitAction);
		registerReceiver(talentRecruitReceiver, talentRecruitFilter);
		IntentFilter professionalFilter=new IntentFilter(clearProfessionalAction);
		registerReceiver(professionalReceiver, professionalFilter);
		IntentFilter patentQueryFilter=new IntentFilter(clearPatentQueryAction);
		registerReceiver(patentQueryReceiver, patentQueryFilter);
		// These count views are looked up but never given a value here.
		jsInfoCount=(TextView) findViewById(R.id.jsxxnummber);
		jsStandardCount=(TextView) findViewById(R.id.jsbznumber);
		jsCooperationCount=(TextView) findViewById(R.id.jshznumber);
		talentRecruitCount=(TextView) findViewById(R.id.rczpnumber);
		professionalCount=(TextView) findViewById(R.id.zyzsnumber);
		patentQueryCount=(TextView) findViewById(R.id.zlcxnumber);
		
		jsInfoLayout=(RelativeLayout) findViewById(R.id.r_jsxx);
		jsStandardLayout=(RelativeLayout) findViewById(R.id.r_jsbz);
		jsCooperationLayout=(RelativeLayout) findViewById(R.id.r_jshz);
		talentRecruitLayout=(RelativeLayout) findViewById(R.id.r_rczp);
		professionalLayout=(RelativeLayout) findViewById(R.id.r_zyzs);
		patentQueryLayout=(RelativeLayout) findViewById(R.id.r_zlcx);
		
		techInfoLayout=(LinearLayout) findViewById(R.id.jishuxinxi);
		techStandardLayout=(LinearLayout) findViewById(R.id.jishubiaozhun);
		techCooperationLayout=(LinearLayout) findViewById(R.id.jishuhezuo);
		talentRecruitLinearLayout=(LinearLayout) findViewById(R.id.rencaizhaopin);
		professionalLinearLayout=(LinearLayout) findViewById(R.id.zhuanyezhishi);
		patentQueryLinearLayout=(LinearLayout) findViewById(R.id.zhuanlichaxun);
		dataBankLayout = (LinearLayout) findViewById(R.id.ll_dataBank);
		dataBankLayout1 = (LinearLayout) findViewById(R.id.ll_dataBank1);
		dataBankLayout2 = (LinearLayout) findViewById(R.id.ll_dataBank2);
		
		//动画
		Animation zoomIn = AnimationUtils.loadAnimation(this, R.anim.zoomin);
        // Both controllers share one zoomIn Animation instance, but only lac is attached to a
        // layout.
        LayoutAnimationController lac = new CustomLayoutAnimationController(zoomIn);
		LayoutAnimationController lac2 = new CustomLayoutAnimationController(zoomIn);
		// Order 7 is passed to CustomLayoutAnimationController as it stands. The delay of 0.8 is a
		// fraction of the animation's duration, used to stagger the start of each child.
		lac.setOrder(7);
		lac.setDelay(0.8f);
		lac2.setOrder(7);
		lac2.setDelay(0.3f);
		// The animation runs only on creation, not when the user comes back from
		// FavoritesActivity, because this code sits in onCreate and not in onResume.
		dataBankLayout.setLayoutAnimation(lac);
		dataBankLayout.startLayoutAnimation();
		
		//设置标题
        TextView  titleText=(TextView) findViewById(R.id.title);
        titleText.setText("资料收藏");
        //返回按钮
        ImageView backButton=(ImageView) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
        //跳转
		techInfoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The type must be set before startActivity, because FavoritesActivity reads this
				// static value rather than an Intent extra. The six tiles map, in order, to the
				// values 1 through 6.
				FavoritesActivity.currentType=1;
				startActivity(new Intent(NewFavoritesActivity.this, FavoritesActivity.class));
			}
		});
		techStandardLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FavoritesActivity.currentType=2;
				startActivity(new Intent(NewFavoritesActivity.this, FavoritesActivity.class));
			}
		});
		techCooperationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FavoritesActivity.currentType=3;
				startActivity(new Intent(NewFavoritesActivity.this, FavoritesActivity.class));
			}
		});
		talentRecruitLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FavoritesActivity.currentType=4;
				startActivity(new Intent(NewFavoritesActivity.this, FavoritesActivity.class));
			}
		});
		professionalLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FavoritesActivity.currentType=5;
				startActivity(new Intent(NewFavoritesActivity.this, FavoritesActivity.class));
			}
		});
		patentQueryLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FavoritesActivity.currentType=6;
				startActivity(new Intent(NewFavoritesActivity.this, FavoritesActivity.class));
			}
		});
		System.out.println("oncreate");
	}
	
	/**
	 * Each of the six receivers registered in onCreate is unregistered here exactly once. Adding a
	 * receiver means adding it in both places, and calling unregisterReceiver on a receiver that
	 * was never registered throws IllegalArgumentException.
	 */
	@Override
	protected void onDestroy() {
		//解除绑定
		unregisterReceiver(jsInfoReceiver);
		unregisterReceiver(jsStandardReceiver);
		unregisterReceiver(jsCooperationReceiver);
		unregisterReceiver(talentRecruitReceiver);
		unregisterReceiver(professionalReceiver);
		unregisterReceiver(patentQueryReceiver);
		// super.onDestroy is called last, after all receivers are released, so none can fire into
		// a destroyed activity.
		super.onDestroy();
	}
	/**
	 * The edit flags are static on the fragment classes and so outlive those screens. Resetting
	 * them here means that coming back from a category, or opening one again, starts in normal
	 * mode rather than edit mode. One fragment uses selectionMode instead of editMode.
	 */
	@Override
	protected void onResume() {
		//设置编辑模式为false
		F_RencaiqiuzhiFragment.selectionMode=false;
		F_JishubiaozhunFragment.editMode=false;
		F_zhuanyezhishiFragment.editMode=false;
		F_JishuhezuoFragment.editMode=false;
		F_ZhuanlichaxunFragment.editMode=false;
		F_RencaizhaopinFragment.editMode=false;
		super.onResume();
		System.out.println("onresume");
	}
	
}
