/*
 * Shows a grid of six lock-screen wallpaper drawables below a header view that holds an ad
 * container. Tapping a cell stores an index under "bg_count" in the "lock_screen_bg" preferences
 * and redraws the grid, and getView reads that same key for every cell to decide where the check
 * mark appears. The preferences therefore hold the selection, and no field keeps a copy of it.
 * playAdAnimation reveals an ad view stored as the container's tag, using a scale then a flip. It
 * does this only once, and only when the container lies between the top of the screen and
 * adBottomLine.
 */
package com.brivanix.weather.weatherproject.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brivanix.weather.weatherproject.R;
import com.brivanix.weather.weatherproject.utils.Analytics;
import com.brivanix.weather.weatherproject.utils.Firebase;
import com.brivanix.weather.weatherproject.view.HeaderGridView;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

public class LockScreenFragment extends Fragment {

    private HeaderGridView mGrideView;
    /**
     * The array order sets each cell's adapter position and so the index compared against
     * "bg_count".
     */
    private int[] mSkins = new int[]{
            R.drawable.wallpager1,
            R.drawable.wallpager2,
            R.drawable.wallpager3,
            R.drawable.wallpager4,
            R.drawable.wallpager5,
            R.drawable.wallpager6,
    };
    private SkinAdapter mAdapter;

    private View view;
    private FrameLayout mAdView1;
    private SharedPreferences sharedPreferences;
    private View headView;
    /**
     * Set once the ad reveal has started, so playAdAnimation does not play it a second time.
     */
    private boolean playAdAnim1 = false;
    /**
     * The lowest screen y the ad container may reach and still count as shown: screen height minus
     * 100 dp, for example 1920 - 300 = 1620 px at density 3.0.
     */
    private int adBottomLine = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.lock_screen_shop, null);
        sharedPreferences = getActivity().getSharedPreferences("lock_screen_bg", Context.MODE_PRIVATE);

        mGrideView = (HeaderGridView) view.findViewById(R.id.lv_skin_list);
        headView = View.inflate(getActivity(), R.layout.head_view, null);
        mAdView1 = (FrameLayout) headView.findViewById(R.id.adview4);
        adBottomLine = getResources().getDisplayMetrics().heightPixels - (int) (100 * getResources().getDisplayMetrics().density);
        mGrideView.addHeaderView(headView);
        mAdapter = new SkinAdapter();
        mGrideView.setAdapter(mAdapter);
        mGrideView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Analytics.getInstance(getActivity()).sendEvent("商城锁屏皮肤点击", "" + position);
                Firebase.getInstance(getActivity()).logEvent("商城锁屏皮肤点击", "" + position);
                // item positions are offset by the header row
                sharedPreferences.edit().putInt("bg_count", position - 2).commit();
                // Redrawing makes every visible cell read "bg_count" again, which moves the check
                // mark.
                mAdapter.notifyDataSetChanged();
            }
        });
        displayAd();
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void playAdAnimation() {
        FrameLayout frameLayout = (FrameLayout) headView.findViewById(R.id.adview4);
        Rect rect = new Rect();
        // getGlobalVisibleRect returns false when no part of the container is on screen, and then
        // nothing happens.
        if (frameLayout.getGlobalVisibleRect(rect)) {
            // With adBottomLine at 1620, a container spanning 400 to 900 passes, while one whose
            // bottom is at 1700 waits for a later call.
            if (!playAdAnim1 && rect.top > 0 && rect.bottom < adBottomLine) {
                Firebase.getInstance(getActivity()).logEvent("skinshop", "显示native广告位3");
                // The ad view is handed over through the container's tag, and clearing the tag
                // means the same ad is not animated twice.
                final View ad = (View) frameLayout.getTag();
                if (null != ad) {
                    frameLayout.setTag(null);
                    ad.setVisibility(View.INVISIBLE);
                    // Scales y from 0 to full height while x stays fixed, about the default
                    // top-left pivot, over 300 ms. The ad stays invisible until the grow finishes.
                    ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);
                    scaleAnimation.setDuration(300);
                    scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            ad.setVisibility(View.VISIBLE);
                            YoYo.with(Techniques.FlipInX)
                                    .duration(300)
                                    .interpolate(new AccelerateDecelerateInterpolator())
                                    .playOn(mAdView1);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    frameLayout.startAnimation(scaleAnimation);
                    // The flag is set only when a tagged ad existed, so a call made before an ad
                    // arrives leaves a later call free to play it.
                    playAdAnim1 = true;
                }

            }
        }
    }

    public void displayAd() {
    }


    private class SkinAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mSkins.length;
        }

        @Override
        public Object getItem(int position) {
            return mSkins[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflated cells are reused, and the holder saves the findViewById lookups on each
            // rebind.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.item_lock_skin, null);
                holder.skin = (ImageView) convertView.findViewById(R.id.skin);
                holder.check = (ImageView) convertView.findViewById(R.id.check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.skin.setImageResource(mSkins[position]);
            // With nothing stored the default is 0, so the first skin is checked.
            int bg_count = sharedPreferences.getInt("bg_count", 0);
            // The value read is written back, so the default 0 becomes stored after the first cell
            // is drawn.
            sharedPreferences.edit().putInt("bg_count", bg_count).apply();
            if (bg_count == position) {
                holder.check.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the check's space, so cells stay the same size
                // whether or not they are selected.
                holder.check.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }

    class ViewHolder {
        ImageView skin;
        ImageView check;
    }
}
