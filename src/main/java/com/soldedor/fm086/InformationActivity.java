/*
 * Hosts one list fragment chosen by the static type and covers it with a matching search-result
 * fragment when the user searches. Callers set type before starting the activity, and onCreate
 * reads it to pick the title and the first fragment, tagged with a "1" suffix. The search button
 * stores the cleaned text in the static keyword and sends a broadcast whose action matches the
 * type. On the first search it also adds the search fragment under the "2" tag and hides the list
 * one. Static fields make type, keyword, the search box and fragmentChanged reachable from other
 * classes without an instance.
 */
package com.soldedor.fm086;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.soldedor.fm086.fragment.JishubiaozhunFragment;
import com.soldedor.fm086.fragment.JishuhezuoFragment;
import com.soldedor.fm086.fragment.RencaiqiuzhiFragment;
import com.soldedor.fm086.fragment.RencaizhaopinFragment;
import com.soldedor.fm086.fragment.S_JishubiaozhunFragment;
import com.soldedor.fm086.fragment.S_JishuhezuoFragment;
import com.soldedor.fm086.fragment.S_RencaiqiuzhiFragment;
import com.soldedor.fm086.fragment.S_RencaizhaopinFragment;
import com.soldedor.fm086.fragment.S_ZhuanlichaxunFragment;
import com.soldedor.fm086.fragment.S_ZhuanyezhishiFragment;
import com.soldedor.fm086.fragment.ZhuanlichaxunFragment;
import com.soldedor.fm086.fragment.ZhuanyezhishiFragment;
import com.soldedor.fm086.widgets.ClearEditText;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class InformationActivity extends FragmentActivity {
	/**
	 * These strings serve as the actions of the broadcasts sent on search; type 1 uses
	 * techInfoAction.
	 */
	static public String techInfoAction = "jishuxinxi";
	static public String techStandardAction = "jishubiaozhun";
	static public String recruitAction = "rencaizhaopin";
	static public String professionalAction = "zhuanyezhishi";
	static public String techCooperationAction = "jishuhezuo";
	static public String patentQueryAction = "zhuanlichaxun";
	/**
	 * Handled values are 1 to 6; any other value leaves the fragment container empty and makes
	 * searches do nothing.
	 */
	static public int type;
	static public String keyword;
	static public ClearEditText searchEditText;
	/**
	 * Set to true here whenever a search fragment is first added.
	 */
	static public boolean fragmentChanged = false;
	
	private FragmentTransaction transaction;
	private TextView titleView;
	private JishubiaozhunFragment techStandardFragment;
	private JishuhezuoFragment techCooperationFragment;
	private ZhuanlichaxunFragment patentQueryFragment;
 	private ZhuanyezhishiFragment professionalFragment;
 	private RencaizhaopinFragment recruitFragment;
 	private RencaiqiuzhiFragment jobSeekingFragment;
 	
 	private S_JishubiaozhunFragment sTechStandardFragment;
 	private S_JishuhezuoFragment sTechCooperationFragment;
 	private S_RencaiqiuzhiFragment sJobSeekingFragment;
 	private S_ZhuanlichaxunFragment sPatentQueryFragment;
 	private S_ZhuanyezhishiFragment sProfessionalFragment;
 	private S_RencaizhaopinFragment sRecruitFragment;
	/**
	 * Runs a blocking GET and returns the body only on status 200; any other status, or an I/O or
	 * protocol error, gives null. Because it blocks, it must run off the main thread, where
	 * Android refuses network calls.
	 */
	static public String fetchText(String url) {
		HttpGet get = new HttpGet(url);
		DefaultHttpClient client = new DefaultHttpClient();
		HttpResponse response;
		String backString = null;
		try {
			response = client.execute(get);
			if (response.getStatusLine().getStatusCode() == 200) {
				backString = EntityUtils.toString(response.getEntity());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return backString;
 	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information);
		titleView = (TextView) findViewById(R.id.title);
		searchEditText = (ClearEditText) findViewById(R.id.editText1);
		// This transaction is committed only in the branch matching type, so nothing is committed
		// when type is out of range.
		transaction = getSupportFragmentManager().beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// All twelve fragments are created up front, though onCreate adds only one list fragment
		// and a search adds only the matching search fragment.
		techStandardFragment = new JishubiaozhunFragment();
		techCooperationFragment = new JishuhezuoFragment();
		patentQueryFragment = new ZhuanlichaxunFragment();
		professionalFragment = new ZhuanyezhishiFragment();
		recruitFragment = new RencaizhaopinFragment();
		jobSeekingFragment = new RencaiqiuzhiFragment();
		
		sTechStandardFragment = new S_JishubiaozhunFragment();
		sTechCooperationFragment = new S_JishuhezuoFragment();
		sJobSeekingFragment = new S_RencaiqiuzhiFragment();
		sPatentQueryFragment = new S_ZhuanlichaxunFragment();
		sProfessionalFragment = new S_ZhuanyezhishiFragment();
		sRecruitFragment = new S_RencaizhaopinFragment();
		
		if (type == 1) {
			titleView.setText("人才求职");
			transaction.add(R.id.changefragment, jobSeekingFragment, "jsxx1");
			transaction.commit();
		} else if (type == 2) {
			titleView.setText("技术标准");
			transaction.add(R.id.changefragment, techStandardFragment, "jsbz1");
			transaction.commit();
		} else if (type == 3) {
			titleView.setText("技术合作");
			transaction.add(R.id.changefragment, techCooperationFragment, "jshz1");
			transaction.commit();
		} else if (type == 4) {
			titleView.setText("企业招聘");
			transaction.add(R.id.changefragment, recruitFragment, "rczp1");
			transaction.commit();
		} else if (type == 5) {
			titleView.setText("专业知识");
			transaction.add(R.id.changefragment, professionalFragment, "zyzs1");
			transaction.commit();
		} else if (type == 6) {
			titleView.setText("专利查询");
			transaction.add(R.id.changefragment, patentQueryFragment, "zlcx1");
			transaction.commit();
		}
		
		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Trims the text and removes every single quote, so " it's " becomes "its".
				// toString does not give null here, so only the empty check below matters.
				keyword = searchEditText.getText().toString().trim().replaceAll("'", "");
				FragmentTransaction transaction =getSupportFragmentManager().beginTransaction();
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				Intent intent;
				if (!(keyword == null || keyword.equals(""))) {
					if (type == 1) {
						intent = new Intent(techInfoAction);
						// The broadcast goes out on every search, before the tag check, so repeat
						// searches still notify receivers even though no transaction follows.
						InformationActivity.this.sendBroadcast(intent);
						// A search fragment already added under this tag means results are
						// showing, so the method returns without committing.
						if (getSupportFragmentManager().findFragmentByTag("jsxx2") != null) {
							return;
						}
						fragmentChanged = true;
						transaction.add(R.id.changefragment, sJobSeekingFragment, "jsxx2");
						// Hiding rather than removing keeps the list fragment and its state, ready
						// to be shown again when the back stack pops.
						transaction.hide(getSupportFragmentManager().findFragmentByTag("jsxx1"));
					} else if (type == 2) {
						intent = new Intent(techStandardAction);
						InformationActivity.this.sendBroadcast(intent);
						if (getSupportFragmentManager().findFragmentByTag("jsbz2") != null) {
							return;
						}
						fragmentChanged = true;
						transaction.add(R.id.changefragment, sTechStandardFragment, "jsbz2");
						transaction.hide(getSupportFragmentManager().findFragmentByTag("jsbz1"));
					} else if (type == 3) {
						intent = new Intent(techCooperationAction);
						InformationActivity.this.sendBroadcast(intent);
						if (getSupportFragmentManager().findFragmentByTag("jshz2") != null) {
							return;
						}
						fragmentChanged = true;
						transaction.add(R.id.changefragment, sTechCooperationFragment, "jshz2");
						transaction.hide(getSupportFragmentManager().findFragmentByTag("jshz1"));
					} else if (type == 4) {
						intent = new Intent(recruitAction);
						InformationActivity.this.sendBroadcast(intent);
						if (getSupportFragmentManager().findFragmentByTag("rczp2") != null) {
							return;
						}
						fragmentChanged = true;
						transaction.add(R.id.changefragment, sRecruitFragment, "rczp2");
						transaction.hide(getSupportFragmentManager().findFragmentByTag("rczp1"));
					} else if (type == 5) {
						intent = new Intent(professionalAction);
						InformationActivity.this.sendBroadcast(intent);
						if (getSupportFragmentManager().findFragmentByTag("zyzs2") != null) {
							return;
						}
						fragmentChanged = true;
						transaction.add(R.id.changefragment, sProfessionalFragment, "zyzs2");
						transaction.hide(getSupportFragmentManager().findFragmentByTag("zyzs1"));
					} else if (type == 6) {
						intent = new Intent(patentQueryAction);
						InformationActivity.this.sendBroadcast(intent);
						if (getSupportFragmentManager().findFragmentByTag("zlcx2") != null) {
							return;
						}
						fragmentChanged = true;
						transaction.add(R.id.changefragment, sPatentQueryFragment, "zlcx2");
						transaction.hide(getSupportFragmentManager().findFragmentByTag("zlcx1"));
					} else {
						// Any other type sends nothing and leaves the transaction uncommitted.
						return;
					}
					// Putting the swap on the back stack makes Back remove the search fragment and
					// show the list again before it leaves the activity.
					transaction.addToBackStack(null);
					transaction.commit();
				} else {
					Toast.makeText(InformationActivity.this, "请输入搜索内容...", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		

	}

}
