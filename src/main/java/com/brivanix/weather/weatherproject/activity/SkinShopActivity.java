/*
 * Pages three fragments in a ViewPager linked to a TabLayout and opens on the tab named by the
 * intent extra.
 */
package com.brivanix.weather.weatherproject.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.brivanix.weather.weatherproject.R;
import com.brivanix.weather.weatherproject.fragment.LockScreenFragment;
import com.brivanix.weather.weatherproject.fragment.NotificationSkinFragment;
import com.brivanix.weather.weatherproject.fragment.WidgetFragment;

import java.util.Arrays;

/**
 * Skin shop: one tab each for lock screen skins, notification skins and widget styles. The
 * "tablename" extra ("lockscreen", "notification" or "widget") picks the tab shown first.
 */
public class SkinShopActivity extends AppCompatActivity {

    private static final String TABLENAME = "tablename";
    /**
     * TABS, TITLES and the branches of getItem share one order: lock screen, notification, widget.
     * TABS also sets the page count, so a tab added to one must be added to all.
     */
    private static final String[] TABS = new String[]{"lockscreen", "notification", "widget"};
    private static final int[] TITLES = new int[]{R.string.skin_shop_lockscreen, R.string.skin_shop_notification, R.string.skin_shop_widget};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skin_shop);
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_skin_shop);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tl_skin_shop);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only when no fragment exists yet for a
                // position, so each page's fragment is created here once and then reused.
                if (position == 0) {
                    return new LockScreenFragment();
                } else if (position == 1) {
                    return new NotificationSkinFragment();
                }
                return new WidgetFragment();
            }

            @Override
            public int getCount() {
                return TABS.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TITLES[position]);
            }
        });
        // The tabs take their labels from getPageTitle once the adapter is set.
        tabLayout.setupWithViewPager(viewPager);
        // indexOf gives -1 for a missing or unknown extra, which opens the first tab; "widget"
        // gives 2.
        int tab = Arrays.asList(TABS).indexOf(getIntent().getStringExtra(TABLENAME));
        viewPager.setCurrentItem(tab < 0 ? 0 : tab);
    }
}
