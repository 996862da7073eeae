/*
 * Shows a swipeable guide of four inflated pages in a ViewPager, with a row of dot indicators that
 * follows the selected page. initViews must run before initDots, because the dot array is sized
 * from pages. Page changes arrive through onPageSelected, which moves the single enabled dot.
 */
package com.soldedor.fm086;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soldedor.fm086.ui.GuidePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 */
public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;//对应的viewPager

    private List<View> pages;//滑动页面对应的数组

    private GuidePagerAdapter pagerAdapter;

    /**
     * Indexed like pages; exactly one entry is enabled at a time, the one at currentPage.
     */
    private ImageView[] dots;   //小圆点对应的数组

    private int currentPage;//当前页面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initViews();
        initDots();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the page list and drops the adapter reference when the screen is destroyed.
        pages.clear();
        pagerAdapter = null;
    }

    /**
     * 初始化小圆点
     */
    private void initDots() {
        LinearLayout dotsLayout = (LinearLayout) findViewById(R.id.ll);

        dots = new ImageView[pages.size()];

        // 循环取出dot并置为未选中
        for (int i = 0; i < pages.size(); i++) {
            // Needs the dot layout to have at least as many children as there are pages; child i
            // becomes the dot for page i.
            dots[i] = (ImageView) dotsLayout.getChildAt(i);
            dots[i].setEnabled(false);
        }

        currentPage = 0;
        dots[currentPage].setEnabled(true);
    }

    /**
     * 初始化滑动页面
     */
    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(this);
        pages = new ArrayList<>();
        pages.add(inflater.inflate(R.layout.what_new_one, null));
        pages.add(inflater.inflate(R.layout.what_new_two, null));
        pages.add(inflater.inflate(R.layout.what_new_three, null));
        pages.add(inflater.inflate(R.layout.what_new_five, null));
        //初始化adapter
        pagerAdapter = new GuidePagerAdapter(pages, this);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);

        // This activity receives the page events; only onPageSelected acts on them.
        viewPager.setOnPageChangeListener(this);
    }

    private void selectDot(int position) {
        // Out-of-range positions and reselecting the current page are ignored; for example, moving
        // from page 0 to page 2 enables dot 2, disables dot 0 and sets currentPage to 2.
        if (position < 0 || position > pages.size() - 1 || currentPage == position) {
            return;
        }
        dots[position].setEnabled(true);
        dots[currentPage].setEnabled(false);

        currentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        selectDot(position);
    }

}
