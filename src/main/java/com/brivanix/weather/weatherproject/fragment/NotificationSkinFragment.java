/*
 * Shows a list of six notification-bar skin previews below a header view, marks the one whose
 * index is saved under "notification" in the "lock_screen_bg" preferences, and saves a new index
 * when a row is tapped. A tap writes the index, broadcasts "shop_skin_change", logs the tap to
 * both analytics helpers and makes the adapter redraw so the check mark moves. The adapter reads
 * the same preference for every row it draws, so that preference is the only selection state the
 * list and the click handler share. A separate helper animates an ad view kept in the tag of a
 * container inside the header, once that container scrolls into a screen band.
 */
package com.brivanix.weather.weatherproject.fragment;

import android.content.Context;
import android.content.Intent;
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
import android.widget.ListView;

import com.brivanix.weather.weatherproject.R;
import com.brivanix.weather.weatherproject.utils.Analytics;
import com.brivanix.weather.weatherproject.utils.Firebase;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

public class NotificationSkinFragment extends Fragment {
    private ListView mlvNotification;
    /**
     * Adapter position i shows mNotificationSkins[i], and that same i is the value stored as the
     * selected skin.
     */
    private int[] mNotificationSkins = new int[]{R.drawable.no_skin1, R.drawable.no_skin4, R.drawable.no_skin6,R.drawable.no_skin2, R.drawable.no_skin5,R.drawable.no_skin3};
    private SharedPreferences sharedPreferences;
    private View headView;
    private FrameLayout mAdView1;
    /**
     * Set once the ad animation has started, so it plays at most once per fragment instance.
     */
    private boolean playAdAnim1 = false;
    /**
     * Lower pixel edge that the header ad container's bottom must stay above before its animation
     * plays; set in onCreateView.
     */
    private int adBottomLine = 0;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notification_shop, null);
        sharedPreferences = getActivity().getSharedPreferences("lock_screen_bg", Context.MODE_PRIVATE);
        mlvNotification = (ListView) view.findViewById(R.id.lv_notification_list);
        headView = View.inflate(getActivity(), R.layout.head_view2, null);
        // Adding the header shifts ListView click positions by one: the header is position 0 and
        // skin i arrives as i + 1, which the click handler undoes.
        mlvNotification.addHeaderView(headView);
        // Screen height minus 100dp; for example 1920 px at density 3 gives 1920 - 300 = 1620.
        adBottomLine = getResources().getDisplayMetrics().heightPixels - (int) (100 * getResources().getDisplayMetrics().density);
        final NotificationAdapter mAdapter = new NotificationAdapter();
        mlvNotification.setAdapter(mAdapter);
        mlvNotification.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getActivity().sendBroadcast(new Intent("shop_skin_change"));
                Analytics.getInstance(getActivity()).sendEvent("商城通知栏皮肤点击", position + "");
                Firebase.getInstance(getActivity()).logEvent("商城通知栏皮肤点击", position + "");
                // Converts the ListView position back to the skin index; tapping the header
                // (position 0) stores -1, which matches no row, so no check mark shows. commit
                // writes synchronously, before the redraw on the next line reads the value.
                sharedPreferences.edit().putInt("notification", position  - 1).commit();
                mAdapter.notifyDataSetChanged();
            }
        });
        return view;
    }
    /**
     * Plays the ad reveal only while the header's ad container is visible, with its top below the
     * screen's top edge and its bottom above adBottomLine. The ad view is taken from the
     * container's tag and the tag is cleared, so it is animated once; if the tag is empty the
     * event is still logged but playAdAnim1 stays false, so later calls check again.
     */
    private void playAdAnimation(){
        final FrameLayout mAdView1 = (FrameLayout) headView.findViewById(R.id.adview44);
        Rect outRect = new Rect();
        if (mAdView1.getGlobalVisibleRect(outRect) && !playAdAnim1 &&
                outRect.top > 0 && outRect.bottom < adBottomLine) {
            Firebase.getInstance(getActivity()).logEvent("skinshop","显示native广告位3");
            final View ad = (View) mAdView1.getTag();
            if (ad != null){
                mAdView1.setTag(null);
                // Hidden during the scale so only the growing container shows; it becomes visible
                // when the scale ends, then the container flips in.
                ad.setVisibility(View.INVISIBLE);
                // X scale stays 1 while Y grows from 0 to 1, pivoting on the top edge by default,
                // so the container unrolls downward over 300 ms.
                ScaleAnimation animation = new ScaleAnimation(1, 1, 0, 1);
                animation.setDuration(300);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ad.setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.FlipInX).duration(300).interpolate(new AccelerateDecelerateInterpolator()).playOn(mAdView1);
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mAdView1.startAnimation(animation);
                playAdAnim1 = true;
            }
        }
    }
    /**
     * Caches a row's skin image and check mark so recycled rows skip findViewById.
     */
    class ViewHolder{
        ImageView notificationBg;
        ImageView check;
    }
    private class NotificationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mNotificationSkins.length;
        }

        @Override
        public Object getItem(int position) {
            return mNotificationSkins[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View view = null;
            // A non-null convertView is a recycled row that already carries its ViewHolder in its
            // tag.
            if (convertView == null){
                holder = new ViewHolder();
                view = View.inflate(getActivity(), R.layout.item_notification_skin,null);
                holder.notificationBg = (ImageView) view.findViewById(R.id.skin);
                holder.check = (ImageView) view.findViewById(R.id.check);
                view.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            holder.notificationBg.setImageResource(mNotificationSkins[position]);
            // With nothing stored yet, the default 0 puts the check on the first skin.
            int selectedSkin = sharedPreferences.getInt("notification", 0);
            if (selectedSkin == position){
                holder.check.setVisibility(View.VISIBLE);
            } else {
                holder.check.setVisibility(View.GONE);
            }
            // Writes the read value back, so once any row is drawn the default 0 becomes a stored
            // value; apply saves asynchronously.
            sharedPreferences.edit().putInt("notification", selectedSkin).apply();
            return view;
        }
    }
}
