/*
 * Hosts one of six list fragments, chosen by the static currentType, which the caller sets before
 * starting this screen. The header edit button toggles that fragment's edit or selection mode. It
 * broadcasts an enter or cancel action string and flips the fragment's static flag. Because
 * currentType and the flags are static, they carry over to later instances of this screen. A
 * currentType outside 1–6 leaves the container empty and makes the edit button do nothing.
 */
package com.soldedor.fm086;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldedor.fm086.fragment.F_JishubiaozhunFragment;
import com.soldedor.fm086.fragment.F_JishuhezuoFragment;
import com.soldedor.fm086.fragment.F_RencaiqiuzhiFragment;
import com.soldedor.fm086.fragment.F_RencaizhaopinFragment;
import com.soldedor.fm086.fragment.F_ZhuanlichaxunFragment;
import com.soldedor.fm086.fragment.F_zhuanyezhishiFragment;

/**
 * 我的关注 招聘、人才
 * 
 */
public class FavoritesActivity extends FragmentActivity {

	
	/**
	 * Selects the fragment and title: 1 through 6 each map to one fragment class in the branches
	 * of onCreate. It keeps its last value between launches unless the caller resets it.
	 */
	public static int currentType=0;
	/**
	 * Static, so it holds the button of the most recently created instance of this screen.
	 */
	public static Button editButton;
	
	// 技术信息.
	public static String techInfoAction="jishuxinxi";
	public static String cancelTechInfoAction="quxiaojishuxinxi";
	// 技术标准.
	public static String techStandardAction="jishubiaozhun";
	public static String cancelTechStandardAction="quxiaojishubiaozhun";
	// 专业知识.
	public static String expertiseAction="zhuanyezhishi";
	public static String cancelExpertiseAction="quxiaozhuanyezhishi";
	// 技术合作.
	public static String techCooperationAction="jishuhezuo";
	public static String cancelTechCooperationAction="quxiaojishuhezuo";
	// 专利查询.
	public static String patentQueryAction="zhuanlichaxun";
	public static String cancelPatentQueryAction="quxiaozhuanlichaxun";
	// 招聘人才.
	public static String recruitmentAction="rencaizhaopin";
	public static String cancelRecruitmentAction="quxiaorencaizhaopin";
	
	Context context = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorites);
		TextView title=(TextView) findViewById(R.id.title);
		editButton=(Button) findViewById(R.id.edit);
		editButton.setVisibility(View.VISIBLE);
		ImageView backButton=(ImageView) findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// One transaction is built here, but add and commit happen only in the branch matching
		// currentType. Each onCreate adds a new fragment to changefragment rather than replacing
		// one.
		FragmentTransaction ft =getSupportFragmentManager().beginTransaction();
		// fragment open transition
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		if(currentType==1){
			title.setText("人才求职");
			F_RencaiqiuzhiFragment frag =new F_RencaiqiuzhiFragment();
			ft.add(R.id.changefragment, frag);
			ft.commit();
		}else if(currentType==2){
			title.setText("技术标准");
			F_JishubiaozhunFragment frag =new F_JishubiaozhunFragment();
			ft.add(R.id.changefragment, frag);
			ft.commit();
		}else if(currentType==3){
			title.setText("技术合作");
			F_JishuhezuoFragment frag =new F_JishuhezuoFragment();
			ft.add(R.id.changefragment, frag);
			ft.commit();
		}else if(currentType==4){
			title.setText("企业招聘");
			F_RencaizhaopinFragment frag =new F_RencaizhaopinFragment();
			ft.add(R.id.changefragment, frag);
			ft.commit();
		}else if(currentType==5){
			title.setText("专业知识");
			F_zhuanyezhishiFragment frag =new F_zhuanyezhishiFragment();
			ft.add(R.id.changefragment, frag);
			ft.commit();
		}else if(currentType==6){
			title.setText("专利查询");
			F_ZhuanlichaxunFragment frag =new F_ZhuanlichaxunFragment();
			ft.add(R.id.changefragment, frag);
			ft.commit();
		}
		
		editButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each branch reads the fragment's static flag, sends the opposite action, then
				// flips the flag. For example, with editMode false, a first click sends the enter
				// action and sets it true, and a second click sends the cancel action and sets it
				// false. This keeps the flag matched to the last broadcast sent.
				if(currentType==1){
					if(F_RencaiqiuzhiFragment.selectionMode){
						// 关闭选择模式
						Intent intent=new Intent(cancelTechInfoAction);
						sendBroadcast(intent);
						F_RencaiqiuzhiFragment.selectionMode=false;
					}else{
						Intent intent=new Intent(techInfoAction);
						sendBroadcast(intent);
						F_RencaiqiuzhiFragment.selectionMode=true;
					}
				}else if(currentType==2){
					if(F_JishubiaozhunFragment.editMode){
						Intent intent=new Intent(cancelTechStandardAction);
						sendBroadcast(intent);
						F_JishubiaozhunFragment.editMode=false;
					}else{
						Intent intent=new Intent(techStandardAction);
						sendBroadcast(intent);
						F_JishubiaozhunFragment.editMode=true;
					}
				}else if(currentType==3){
					if(F_JishuhezuoFragment.editMode){
						Intent intent=new Intent(cancelTechCooperationAction);
						sendBroadcast(intent);
						F_JishuhezuoFragment.editMode=false;
					}else{
						Intent intent=new Intent(techCooperationAction);
						sendBroadcast(intent);
						F_JishuhezuoFragment.editMode=true;
					}
				}else if(currentType==4){
					if(F_RencaizhaopinFragment.editMode){
						Intent intent=new Intent(cancelRecruitmentAction);
						sendBroadcast(intent);
						F_RencaizhaopinFragment.editMode=false;
					}else{
						Intent intent=new Intent(recruitmentAction);
						sendBroadcast(intent);
						F_RencaizhaopinFragment.editMode=true;
					}
				}else if(currentType==5){
					if(F_zhuanyezhishiFragment.editMode){
						Intent intent=new Intent(cancelExpertiseAction);
						sendBroadcast(intent);
						F_zhuanyezhishiFragment.editMode=false;
					}else{
						Intent intent=new Intent(expertiseAction);
						sendBroadcast(intent);
						F_zhuanyezhishiFragment.editMode=true;
					}
				}else if(currentType==6){
					if(F_ZhuanlichaxunFragment.editMode){
						Intent intent=new Intent(cancelPatentQueryAction);
						sendBroadcast(intent);
						F_ZhuanlichaxunFragment.editMode=false;
					}else{
						Intent intent=new Intent(patentQueryAction);
						sendBroadcast(intent);
						F_ZhuanlichaxunFragment.editMode=true;
					}
				}
			}
		});
	}
	
}
