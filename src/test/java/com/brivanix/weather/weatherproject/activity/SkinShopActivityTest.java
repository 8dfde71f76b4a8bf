package com.brivanix.weather.weatherproject.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.brivanix.weather.weatherproject.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SkinShopActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private SkinShopActivity open(String tab) {
        Intent intent = new Intent(app, SkinShopActivity.class).putExtra("tablename", tab);
        SkinShopActivity activity = Robolectric.buildActivity(SkinShopActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void lockScreenSkinTapStoresTheSkinShown() {
        SkinShopActivity activity = open("lockscreen");
        GridView grid = (GridView) activity.findViewById(R.id.lv_skin_list);
        // header row takes positions 0-1; position 5 is the fourth wallpaper
        View item = grid.getChildAt(5 - grid.getFirstVisiblePosition());
        ImageView skin = (ImageView) item.findViewById(R.id.skin);
        assertEquals(R.drawable.wallpager4, shadowOf(skin.getDrawable()).getCreatedFromResId());
        grid.performItemClick(item, 5, grid.getItemIdAtPosition(5));
        assertEquals(3, app.getSharedPreferences("lock_screen_bg", Context.MODE_PRIVATE).getInt("bg_count", -1));
    }

    @Test
    public void notificationSkinTapSendsShopSkinChange() {
        SkinShopActivity activity = open("notification");
        ListView list = (ListView) activity.findViewById(R.id.lv_notification_list);
        list.performItemClick(list.getChildAt(3 - list.getFirstVisiblePosition()), 3, 0);
        assertEquals("shop_skin_change", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertEquals(2, app.getSharedPreferences("lock_screen_bg", Context.MODE_PRIVATE).getInt("notification", -1));
    }

    @Test
    public void widgetStyleOpensSheetWhoseIndex2ButtonOpensPlayStore() {
        SkinShopActivity activity = open("widget");
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.id_recyclerview);
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_download).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.vending", play.getPackage());
        assertTrue(play.getDataString().contains("id=com.brivanix.weather.widget.weatherwidget13"));
    }
}
