/*
 * Shows the user's correction history as three swipeable tabs whose titles carry counts fetched
 * from the server. onCreate sets no layout at first. loadCounts shows a progress dialog and posts
 * GetNum for C0, C1 and C2. Only after a parsed reply does it inflate the layout and call
 * setupTabs, so the counts are set before the tabs are built. On failure or malformed data the
 * screen stays without content and shows a toast.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;

import com.alibaba.fastjson.JSON;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.fragment.JiucuolishiFragment1;
import com.soldedor.fm086.fragment.JiucuolishiFragment2;
import com.soldedor.fm086.fragment.JiucuolishiFragment3;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class JiucuolishiActivity extends FragmentActivity {

    private TextView titleView;
    private ImageView backButton;
    private TabPageIndicator indicator;
    private ViewPager pager;
    private List<String> tabTitles = new ArrayList<>();
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private TabPagerAdapter tabAdapter;
    /**
     * This is set from the jiucuosuccess extra, which JiucuoActivity's success dialog puts as
     * true.
     */
    private boolean jiucuoSuccess;

    /**
     * Must run after setContentView, because it looks up views in activity_jiucuolishi. Fragments
     * and titles are appended in matching order, so index 0 is passed, 1 is not passed and 2 is
     * unreviewed.
     */
    private void setupTabs() {
        jiucuoSuccess = getIntent().getBooleanExtra("jiucuosuccess", false);
        backButton = (ImageView) findViewById(R.id.back_button);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText("纠错历史");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        pager = (ViewPager) findViewById(R.id.pager);

        fragments.add(new JiucuolishiFragment1());
        fragments.add(new JiucuolishiFragment2());
        fragments.add(new JiucuolishiFragment3());

        // Titles map C0 to passed, C2 to not passed and C1 to unreviewed. So a reply of C0 "0", C1
        // "4", C2 "2" gives 审核通过(0), 审核未通过(2) and 未审核(4).
        tabTitles.add("审核通过(" + passCount + ")");
        tabTitles.add("审核未通过(" + rejectedCount + ")");
        tabTitles.add("未审核(" + unreviewedCount + ")");

        tabAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabTitles);
        pager.setAdapter(tabAdapter);
        indicator.setViewPager(pager);

        // After a new submission show the unreviewed tab, else the first tab that has entries
        if(jiucuoSuccess){
            indicator.setCurrentItem(2);
        }else{
            // Counts are compared as strings against "0". With passCount "0" and rejectedCount
            // "2", the second branch selects tab 1. If all counts are zero, the last branch falls
            // back to tab 0.
            if(!passCount.equals("0")){
                indicator.setCurrentItem(0);
            } else if(passCount.equals("0")&&!rejectedCount.equals("0")){
                indicator.setCurrentItem(1);
            } else if(passCount.equals("0")&&rejectedCount.equals("0")&&!unreviewedCount.equals("0")){
                indicator.setCurrentItem(2);
            } else{
                indicator.setCurrentItem(0);
            }
        }

    }

    /**
     * These keep "0" until loadCounts replaces them with the server's strings. If a key is missing
     * from data, the value becomes null.
     */
    private String passCount = "0";
    private String unreviewedCount = "0";
    private String rejectedCount = "0";

    private void loadCounts() {
        final ProgressDialog progressDialog = new ProgressDialog(JiucuolishiActivity.this);
        progressDialog.setMessage("正在加载...");
        // The dialog can be cancelled with back while the request carries on. For that reason both
        // callbacks check isShowing before dismissing it.
        progressDialog.setCancelable(true);
        progressDialog.show();

        RequestParams params = new RequestParams();
        params.addBodyParameter("compid", "" + BaseApplication.userId);
        params.addBodyParameter("rcode", BaseApplication.userRcode);
        params.addBodyParameter("srcVal", "ANDROID");
        params.addBodyParameter("typeArray", "C0,C1,C2");
        HttpUtils requester = new HttpUtils();
        requester.send(
                HttpRequest.HttpMethod.POST, "https://www.dictionary.example/App/GetNum", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException e, String s) {
                        Toast.makeText(JiucuolishiActivity.this, "加载失败...", Toast.LENGTH_SHORT).show();
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        System.out.println(response.result);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        try {
                            String data = JSON.parseObject(response.result).getString("data");

                            passCount = JSON.parseObject(data).getString("C0");
                            unreviewedCount = JSON.parseObject(data).getString("C1");
                            rejectedCount = JSON.parseObject(data).getString("C2");

                            // The layout is set only here, once the counts are known, because
                            // setupTabs reads them when building the titles. Any exception from
                            // parsing through tab setup lands in the catch below.
                            setContentView(R.layout.activity_jiucuolishi);
                            setupTabs();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(JiucuolishiActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadCounts();
    }

    /**
     * Pages and titles come straight from the outer fragments and tabTitles lists, so the pager
     * shows one page per title, three here.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm, List<String> tabTitles) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabTitles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
