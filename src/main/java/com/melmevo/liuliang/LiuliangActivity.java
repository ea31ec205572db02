/*
 * Shows a three-page swipeable screen whose title strip fades out when idle, and starts the
 * background service a second after the screen is created. initView builds the pages and binds the
 * title indicator to the pager. Each scroll calls showViewBar, which makes the strip visible and
 * restarts a 1.5 s hide timer on a shared Handler.
 */
package com.melmevo.liuliang;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class LiuliangActivity extends AppCompatActivity {

    ViewPager viewPager;
    TitlePageIndicator viewBar;
    /**
     * Index into the page list built in initView, where 0 is Record_App, 1 is Record_Total and 2
     * is OtherSetting, so the screen opens on Record_Total.
     */
    int selectTab = 1;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.melmevo.liulianglib.R.layout.liuliang_main);
        // Must run before setCurrentItem, because it is what assigns viewPager.
        initView();
        //导航到页面元素
        viewPager.setCurrentItem(selectTab, true);

        //启动服务
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Posted on a Handler with a 1000 ms delay, so the service is started after the
                // screen has been laid out.
                startService(new Intent(LiuliangActivity.this, LiuliangService.class));
            }
        }, 1000);

    }

    public void initView() {
        final List<Fragment> viewList = new ArrayList<>();
        final List<String> viewTitle = new ArrayList<>();

        // Fragments and titles are parallel lists, so the adapter pairs the fragment at index i
        // with the title at index i. Adding a page means adding to both lists in the same
        // position.
        viewList.add(new Record_App());
        viewList.add(new Record_Total());
        viewList.add(new OtherSetting());
        viewTitle.add("分类");
        viewTitle.add("详情");
        viewTitle.add("设置");

        viewPager = (ViewPager) findViewById(com.melmevo.liulianglib.R.id.pages);
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), viewList, viewTitle));
        viewBar = (TitlePageIndicator) findViewById(com.melmevo.liulianglib.R.id.titles);

        // setAlpha only exists from API 11, so on older devices the strip stays fully opaque.
        if (Build.VERSION.SDK_INT >= 11) {
            viewBar.setAlpha(0.6f);
        }

        viewBar.setTextColor(Color.GRAY);
        viewBar.setBackgroundColor(Color.WHITE);
        viewBar.setSelectedColor(Color.rgb(50, 180, 230));
        viewBar.setViewPager(viewPager);

        // The listener is given to the indicator, which receives the pager's page events once
        // setViewPager has bound them.
        viewBar.setOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrollStateChanged(int position) {

                    }

                    // Fires on every scroll frame, so the hide timer keeps restarting while the
                    // user swipes, and the strip stays visible until 1.5 s after the last
                    // movement.
                    @Override
                    public void onPageScrolled(int position, float positionOffset,
                                               int positionOffsetPixels) {
//显示或隐藏viewBar
                        showViewBar();
                    }

                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    @Override
                    public void onPageSelected(int position) {
                        viewPager.setCurrentItem(position, true);
                    }
                });

        // Shows the strip once on start, so it is visible first and then hides after 1.5 s if
        // nothing scrolls.
        showViewBar();

    }

    public void onLayoutClick(View v) {
        v.setVisibility(View.GONE);
    }

    Handler viewHandler = new Handler();
    /**
     * A single shared instance, because removeCallbacks cancels only that same Runnable object.
     * INVISIBLE keeps the strip's layout space, so the pages below do not jump.
     */
    Runnable dismissViewBar = new Runnable() {
        @Override
        public void run() {
            if (viewBar.isShown()) {
                viewBar.setVisibility(View.INVISIBLE);
            }
        }
    };

    void showViewBar() {
        if (!viewBar.isShown()) {
            viewBar.setVisibility(View.VISIBLE);
        }
        // Cancelling before re-posting leaves at most one pending hide. For example, calls at 0 ms
        // and 1000 ms hide the strip at 2500 ms, not at 1500 ms.
        viewHandler.removeCallbacks(dismissViewBar);
        viewHandler.postDelayed(dismissViewBar, 1500L);
    }

    /**
     * Serves pages from lists that were built in advance. The count comes from the fragment list,
     * so the title list must be at least as long.
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        List<Fragment> fragmentList;
        List<String> viewTitle;

        public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragmentList, List<String> viewTitle) {
            super(fm);
            this.fragmentList = fragmentList;
            this.viewTitle = viewTitle;
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return viewTitle.get(position);
        }
    }
}
