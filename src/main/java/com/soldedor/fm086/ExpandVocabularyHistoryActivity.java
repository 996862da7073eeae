/*
 * Shows the user's dictionary-expansion history as three swipeable tabs whose titles carry
 * per-status counts. onCreate only starts loadData. The layout is set and setupViews runs inside
 * the success callback once the counts E0, E1 and E2 arrive, because setupViews builds the tab
 * titles from them and finds views that exist only after setContentView. On a failed request or a
 * non-success status a toast appears and the screen stays without content. The "success" boolean
 * extra, which ExpandVocabularyActivity sets after a submit, makes the pending tab open first.
 */
package com.soldedor.fm086;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.fragment.ExpandVocabularyHistoryFragment1;
import com.soldedor.fm086.fragment.ExpandVocabularyHistoryFragment2;
import com.soldedor.fm086.fragment.ExpandVocabularyHistoryFragment3;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class ExpandVocabularyHistoryActivity extends FragmentActivity {
	private List<String> titles = new ArrayList<String>();
	private ArrayList<Fragment> fragments = new ArrayList<>();
	private TabPageIndicator indicator;
	private ViewPager viewPager;
	private FragmentPagerAdapter adapter;
	/**
	 * Counts are strings taken from the server's data object (pass is E0, shenhe E1, passno E2)
	 * and are compared with "0" as text.
	 */
	private String pass;
	private String shenhe;
	private String passno;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadData();

	}

	private void loadData() {
		final ProgressDialog dialog = new ProgressDialog( ExpandVocabularyHistoryActivity.this );
		dialog.setMessage( "正在加载..." );
		dialog.setCancelable( true );
		// The dialog is cancelable, so the user can close it while the request runs; both
		// callbacks dismiss it only if it is still showing.
		dialog.show();

		RequestParams params = new RequestParams();
		params.addBodyParameter( "compid", "" + BaseApplication.userId);
		params.addBodyParameter( "rcode", BaseApplication.userRcode);
		params.addBodyParameter( "srcVal", "ANDROID");
		params.addBodyParameter( "typeArray", "E0,E1,E2");
		HttpUtils helper = new HttpUtils();
		helper.send( HttpRequest.HttpMethod.POST, "https://www.vocab.example/App/GetNum", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText( ExpandVocabularyHistoryActivity.this, "加载失败...", Toast.LENGTH_SHORT ).show();
				if ( dialog != null && dialog.isShowing() )
					dialog.dismiss();

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if ( dialog != null && dialog.isShowing() )
					dialog.dismiss();
				String status = com.alibaba.fastjson.JSON.parseObject( responseInfo.result ).getString( "status" );
				if(status.equals("success")){
					String data = com.alibaba.fastjson.JSON.parseObject( responseInfo.result ).getString( "data" );
					pass = com.alibaba.fastjson.JSON.parseObject( data ).getString("E0" );
					shenhe = com.alibaba.fastjson.JSON.parseObject( data ).getString("E1" );
					passno = com.alibaba.fastjson.JSON.parseObject( data ).getString("E2" );
					// The layout is set here and not in onCreate, so setupViews must run after
					// this line.
					setContentView(R.layout.activity_kuochongciku_history);
					setupViews();
				}else{
					Toast.makeText( ExpandVocabularyHistoryActivity.this,  com.alibaba.fastjson.JSON.parseObject( responseInfo.result ).getString( "Msg" ), Toast.LENGTH_SHORT ).show();
					return;

				}


			}
		});
	}

	private void setupViews() {
		((TextView)findViewById( R.id.title )).setText("扩充历史");
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		viewPager = (ViewPager) findViewById(R.id.pager);

		fragments.add(new ExpandVocabularyHistoryFragment1());
		fragments.add(new ExpandVocabularyHistoryFragment2());
		fragments.add(new ExpandVocabularyHistoryFragment3());
		// Title order must match the fragment order above, because the adapter maps the same
		// position in both lists; passno (E2) is tab 1 and shenhe (E1) is tab 2.
		titles.add("审核通过(" + pass + ")");
		titles.add("审核未通过(" + passno + ")");
		titles.add("未审核(" + shenhe + ")");
		adapter = new HistoryPagerAdapter(getSupportFragmentManager(),titles);
		viewPager.setAdapter(adapter);
		indicator.setViewPager(viewPager);
		// Without the extra, the approved tab (0) opens unless E0 is "0". In that case the
		// rejected tab (1) opens if E2 is non-zero, else the pending tab (2) if E1 is non-zero,
		// else tab 0. Example: E0 "0", E2 "0", E1 "3" gives tab 2.
		if(!getIntent().getBooleanExtra("success", false)){
			if(pass.equals("0")){
				if(pass.equals("0") && !passno.equals("0")){
					indicator.setCurrentItem(1);
				}else if(pass.equals("0") && passno.equals("0")){
					if(!shenhe.equals("0")){
						indicator.setCurrentItem(2);
					}else{
						indicator.setCurrentItem(0);
					}
				}else{
					indicator.setCurrentItem(0);
				}
			}else{
				indicator.setCurrentItem(0);
			}
		}else{

			indicator.setCurrentItem(2);
		}
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Serves the outer titles and fragments lists by position; getCount and getPageTitle read the
	 * outer field rather than the constructor argument, so both lists must be filled before
	 * setAdapter.
	 */
	class HistoryPagerAdapter extends FragmentPagerAdapter {


		public HistoryPagerAdapter(FragmentManager fm, List<String> titles) {
			super(fm);
		}

		@Override
		public int getCount() {
			return titles.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
	}

}
