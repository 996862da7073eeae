/*
 * Hosts the translation order list as four tabs in a ViewPager with a TabPageIndicator strip.
 * onCreate sets the layout and title, then setupTabs finds the views, creates one fragment per
 * order state and hands them to the adapter. The adapter reads the activity's fragments and titles
 * lists by position, so both must be filled in the same order.
 */
package com.soldedor.fm086;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldedor.fm086.fragment.DaifanyiFragment;
import com.soldedor.fm086.fragment.DaifukuanFragment;
import com.soldedor.fm086.fragment.DaiquerenFragment;
import com.soldedor.fm086.fragment.YifanyiFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * <h1>FanyidingdanActivity.java</h1>
 *
 * <p>功能：翻译订单</p><br>
 */
public class FanyidingdanActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * 承载子fragment的ViewPager
     **/
    private ViewPager viewPager;
    /**
     * 待翻译fragment
     **/
    private DaifanyiFragment toTranslateFragment;
    /**
     * 待付款fragment
     **/
    private DaifukuanFragment toPayFragment;
    /**
     * 待确认fragment
     **/
    private DaiquerenFragment toConfirmFragment;
    /**
     * 已翻译fragment
     **/
    private YifanyiFragment translatedFragment;
    /**
     * 容纳子项的容器
     **/
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * 每个Tab的名称
     **/
    private List<String> titles = new ArrayList<>();
    /**
     * 适配器
     **/
    private FragmentPagerAdapter adapter;
    /**描述：指示器*/
    private TabPageIndicator m_indicator;
    /**描述：左侧返回*/
    private ImageView backButton;


    private void setupTabs() {
        m_indicator = (TabPageIndicator) findViewById(R.id.indicator);
        viewPager = (ViewPager) findViewById(R.id.pager);
        backButton= (ImageView) findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        // Any fragment left from an earlier setupTabs call is queued for removal before a new one
        // replaces it; on the first call from onCreate all four are null, so nothing is queued.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (null != toTranslateFragment) ft.remove(toTranslateFragment);
        toTranslateFragment = new DaifanyiFragment();

        if (null != toPayFragment) ft.remove(toPayFragment);
        toPayFragment = new DaifukuanFragment();

        if (null != toConfirmFragment) ft.remove(toConfirmFragment);
        toConfirmFragment = new DaiquerenFragment();

        if (null != translatedFragment) ft.remove(translatedFragment);
        translatedFragment = new YifanyiFragment();
        // Page order is confirm, pay, translate, translated; the titles below must keep the same
        // order, because position i in both lists names the same page.
        fragments.add(toConfirmFragment);
        fragments.add(toPayFragment);
        fragments.add(toTranslateFragment);
        fragments.add(translatedFragment);

        titles.add("待确认");
        titles.add("待付款");
        titles.add("待翻译");
        titles.add("已翻译");

        adapter = new OrderPagerAdapter(getSupportFragmentManager(), titles);
        // A limit of 4 with four pages keeps every page alive off screen, so each fragment is
        // built once and keeps its state while the user swipes.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(adapter);
        m_indicator.setViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_button:
                finish();
                break;
        }
    }

    class OrderPagerAdapter extends FragmentPagerAdapter {
        /**
         * The titles argument is not kept; getCount and getPageTitle use the outer list.
         */
        public OrderPagerAdapter(FragmentManager fm, List<String> titles) {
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupTabs looks up views from this layout, so setContentView must come before it.
        setContentView(R.layout.activity_fanyidingdan);
        ((TextView) findViewById(R.id.title)).setText("翻译订单");
        setupTabs();
    }

}
